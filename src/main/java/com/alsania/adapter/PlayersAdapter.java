/*
 * Shows players in a caller-supplied cell layout, with an optional selection of player resource
 * URIs that drives a check mark in each row. Selection is off while the URI list is null;
 * togglePlayerSelection creates it on first use and notifies the list so visible rows redraw their
 * marks.
 */
package com.alsania.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.R;
import com.alsania.client.AlsaniaImage;
import com.alsania.model.Player;

import java.util.ArrayList;
import java.util.List;

public class PlayersAdapter extends ArrayAdapter<Player> {
	
	private int layoutResource;
	/**
	 * Player resource URIs; null means no selection mode, and getView then leaves any check mark
	 * view as the layout defines it.
	 */
	private ArrayList<String> selectedPlayers;

	public PlayersAdapter(Context context, int resource) {
		super(context, resource);
		this.layoutResource = resource;
		
	}
	
	public PlayersAdapter(Context context, int resource, List<Player> players) {
		super(context, resource, players);
		this.layoutResource = resource;
	}

	
	/**
	 * Replaces the contents; a null list leaves the adapter empty.
	 */
	public void setPlayers(List<Player> players) {
		this.clear();
		if (players != null) {
			for (Player p : players) {
				this.add(p);
			}
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(layoutResource, null);
		}
		
		Player player = this.getItem(position);
		updateViewWithPlayer(convertView, player);
		
		if (selectedPlayers != null) {
			View checkIV = convertView.findViewById(R.id.checkIV);
			if (checkIV != null) {
				if (selectedPlayers.contains(player.getResourceUri())) {
					checkIV.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the row's layout the same whether or not
					// the player is selected.
					checkIV.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		return convertView;
	}
	
	private void updateViewWithPlayer(View view, Player player) {
		if (player != null) {
			
			TextView playerName = (TextView) view.findViewById(R.id.playerNameTV);
			playerName.setText(player.getFirstName() + " " + player.getLastName());
			
			TextView playerLocation = (TextView) view.findViewById(R.id.locationTV);
			// Expects every player to have a location.
			playerLocation.setText(player.getLocation().getName());
			
			ImageView imageView = (ImageView) view.findViewById(R.id.playerImageIV);
			if (player.getAvatarUri() == null) {
				imageView.setImageResource(R.drawable.user120);
			} else {
				new AlsaniaImage(player.getAvatarUri(), imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
	
	
	public ArrayList<String> getSelectedPlayers() {
		return this.selectedPlayers;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later toggles change that list too.
	 */
	public void setSelectedPlayers(ArrayList<String> playerUris) {
		this.selectedPlayers = playerUris;
	}
	

	/**
	 * Returns true if the URI is now selected and false if it was removed or is null. For example,
	 * toggling the same URI twice first adds it and returns true, then removes it and returns
	 * false.
	 */
	public boolean togglePlayerSelection(String playerUri) {
		if (playerUri != null) {
			if (this.selectedPlayers == null) {
				selectedPlayers = new ArrayList<String>();
			}
			
			if (selectedPlayers.remove(playerUri)) {
				this.notifyDataSetChanged();
				return false;
			} else {				
				selectedPlayers.add(playerUri);
				this.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}

}
