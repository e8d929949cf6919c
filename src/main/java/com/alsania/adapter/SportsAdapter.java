/*
 * Lists sports with an icon, a localized name and a check mark shown when the sport's resource URI
 * is in the selected list. Selection can be toggled per sport, set to a single sport, or replaced
 * from a URI list; each change notifies the list so check marks redraw.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.R;
import com.alsania.model.Sport;

import java.util.ArrayList;
import java.util.Collection;

public class SportsAdapter extends ArrayAdapter<Sport> {

	/**
	 * Resource URIs of selected sports; never null, since the constructor creates it and every
	 * later assignment creates a new list.
	 */
	private ArrayList<String> selectedSports;
	private int cellResource;
	
	public SportsAdapter(Context context, int resource) {
		super(context, resource);
		this.selectedSports = new ArrayList<String>();
		cellResource = resource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(cellResource, null);
		}
		Sport model = this.getItem(position);
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.sportIconIV);
		imageView.setImageResource(model.getIconDrawableId());
		
		TextView textView = (TextView) convertView.findViewById(R.id.sportNameTV);
		textView.setText(model.getLocalizedName());
		
		View checkBox = convertView.findViewById(R.id.checkIV);
		// The cell layout must contain checkIV.
		if (this.selectedSports.contains(model.getResourceUri())) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.INVISIBLE);
		}

		
		return convertView;
	}
	
	/**
	 * Replacing the sports also starts a new, empty selection; a null collection only clears the
	 * sports and keeps the old selection.
	 */
	@Override
	public void addAll(Collection<? extends Sport> models) {
		this.clear();
		if (models != null) {
			selectedSports = new ArrayList<String>(models.size());
			for (Sport sportModel : models) {
				this.add(sportModel);
			}
		}
	}


	/**
	 * Copies the URIs into the adapter's own list; null leaves the selection unchanged.
	 */
	public void setSportsUris(ArrayList<String> selectedSportUris) {
		if (selectedSportUris != null) {
			selectedSports.clear();
			for (String uri : selectedSportUris) {
				selectedSports.add(uri);
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Removes the URI if present, otherwise adds it.
	 */
	public void toggleSport(String resourceUri) {
		if (!selectedSports.remove(resourceUri)) {
			selectedSports.add(resourceUri);
		}
		this.notifyDataSetChanged();
	}


	/**
	 * Returns the adapter's own list, so changes made by the caller affect the check marks.
	 */
	public ArrayList<String> getSelectedSports() {
		return selectedSports;
	}


	/**
	 * Makes the given sport the only selection.
	 */
	public void setSportUri(String selectedURI) {
		selectedSports.clear();
		selectedSports.add(selectedURI);
		notifyDataSetChanged();
	}

}
