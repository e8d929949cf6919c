/*
 * Flattens a player list into one row list in which a String separator holding an initial letter
 * precedes each run of players sharing that initial, and serves it to a list view through a
 * hand-written ListAdapter. The initial comes from the first name, or from the last name when the
 * first is empty, passed through StringUtils.capitalizeAndDeAccent. The adapter keeps its own
 * observer list and notifies it after loading and when a missing avatar arrives. Separators are
 * disabled, so only player rows respond to clicks.
 */
package com.alsania.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alsania.R;
import com.alsania.client.AlsaniaImage;
import com.alsania.helper.ViewHelper;
import com.alsania.model.Player;
import com.alsania.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayersOrderedAdapter implements ListAdapter {
	
	private enum CellType { CellTypeSeparator, CellTypePlayer };
	private Context context;
	private int separatorLayout;
	private int playerCellLayout;
	
	/**
	 * Holds String separators and Player rows in display order; getView, getItemViewType and
	 * isEnabled tell them apart with instanceof.
	 */
	private ArrayList<Object> separatorsAndPlayersList;
	/**
	 * Kept across addPlayers calls so an appended page that continues the same letter adds no
	 * second separator; setPlayers resets it.
	 */
	private String previousInitial = "";
	
	private ArrayList<DataSetObserver> dataSetObservers;

	public PlayersOrderedAdapter(Context context, int playerCellLayout, int separatorLayout) {
		this.separatorsAndPlayersList = new ArrayList<Object>();
		this.dataSetObservers = new ArrayList<DataSetObserver>(); 
		this.context = context;
		this.playerCellLayout = playerCellLayout;
		this.separatorLayout = separatorLayout;
	}
	
	
	public void setPlayers(List<Player> players) {
		this.separatorsAndPlayersList.clear();
		this.previousInitial = "";
		this.addPlayers(players);
		this.notifyDataSetObservers();
	}
	

	public void addPlayers(List<Player> players) {
		if (players != null) {
			for (Player p : players) {
				String initial = "";
				// Players with the same initial must arrive next to each other, because a
				// separator is added whenever the initial differs from the previous one. For
				// initials A, A, B the rows become A, player, player, B, player. A player with
				// neither name gets an empty initial.
				if (p.getFirstName() != null && p.getFirstName().length() > 0) {
					initial = StringUtils.capitalizeAndDeAccent(p.getFirstName().substring(0, 1));
				} else if (p.getLastName() != null && p.getLastName().length() > 0) {
					initial = StringUtils.capitalizeAndDeAccent(p.getLastName().substring(0,1));
				}
				
				if (!initial.equals(previousInitial)) {
					separatorsAndPlayersList.add(initial);
					previousInitial = initial;
				}
				
				separatorsAndPlayersList.add(p);
			}
			this.notifyDataSetObservers();
		}
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Separator rows show the initial letter, player rows show the player cell
		
		Object obj = getItem(position);
		if (obj instanceof Player) {
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(this.playerCellLayout, null);
			}
			final Player player = (Player) obj;
			ViewHelper.updateViewWithPlayer(convertView, player);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.playerImageIV);
			if (player.getAvatarUri() == null) {
				imageView.setImageResource(R.drawable.user120);
			} else {
				// A bitmap from getImage is shown at once. Otherwise the placeholder is shown and
				// a fetch with no target view is started; on success it notifies observers, so the
				// list rebinds and this row asks getImage again.
				Bitmap bitmap = AlsaniaImage.getImage(player.getAvatarUri());
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else {
					imageView.setImageResource(R.drawable.user120);
					new AlsaniaImage(player.getAvatarUri(), null) {
						@Override
						protected void onPostExecute(Bitmap result) {
							if (result != null) {
								PlayersOrderedAdapter.this.notifyDataSetObservers();
							}
						}
					}.execute();
				}
			}
			
		} else {
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(this.separatorLayout, null);
			}
			TextView textView = (TextView)convertView.findViewById(android.R.id.text1);
			// The separator layout may lack text1, in which case the row is shown as inflated.
			if (textView != null) {
				textView.setText(obj.toString());
			}
		}

		return convertView;
	}
	 
	@Override
	public int getCount() {
		return separatorsAndPlayersList.size();
	}

	@Override
	public Object getItem(int position) {
		return separatorsAndPlayersList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; hasStableIds returns false, so the list does not rely on these
		// ids.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		Object o = getItem(position);
		
		return o instanceof Player ? CellType.CellTypePlayer.ordinal() : CellType.CellTypeSeparator.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return CellType.values().length;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return separatorsAndPlayersList == null || separatorsAndPlayersList.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservers.add(observer);
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservers.remove(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Separator rows are disabled; only player rows are enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object o = getItem(position);
		return o instanceof Player;
	}

	/**
	 * Called after each load and after an avatar fetch succeeds; the observers are those the list
	 * registered.
	 */
	private void notifyDataSetObservers() {
		for(DataSetObserver observer : dataSetObservers) {
			observer.onChanged();
		}
	}

}
