/*
 * Shows venues in a list and tracks which ones are selected by their resource URI rather than by
 * position, so a selection survives setVenues replacing the items. getView fills each row through
 * ViewHelper and then shows or hides the check mark for that venue. Every selection setter calls
 * notifyDataSetChanged so visible rows redraw, and getSelectedVenue maps the stored URIs back to a
 * loaded Venue.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.alsania.R;
import com.alsania.helper.ViewHelper;
import com.alsania.model.Venue;

import java.util.ArrayList;
import java.util.List;

public class VenuesAdapter extends ArrayAdapter<Venue> {
	
	/**
	 * Holds resource URIs, not Venue objects; setVenues never clears it, so old selections stay
	 * active across reloads.
	 */
	private ArrayList<String> selectedVenues = new ArrayList<String>();
	
	private int layoutResource;

	public VenuesAdapter(Context context, int resource) {
		super(context, resource);
		layoutResource = resource;
	}
	
	public VenuesAdapter(Context context, int resource, List<Venue> objects) {
		super(context, resource, objects);
		layoutResource = resource;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                   Context.LAYOUT_INFLATER_SERVICE);

               convertView = vi.inflate(layoutResource, null);
        }
        
        Venue venue = getItem(position);
        ViewHelper.updateViewWithVenue(convertView, venue, this);
        
        // Check if it is selected or not;
        View check = convertView.findViewById(R.id.checkIV);
        // INVISIBLE rather than GONE keeps the check mark's space, so rows keep the same width
        // whether selected or not.
        if (check != null) {
        	if (selectedVenues.contains(venue.getResourceUri())) {
        		check.setVisibility(View.VISIBLE);
        	} else {
        		check.setVisibility(View.INVISIBLE);
        	}
        }
        
        return convertView;
    }
    
    public void setVenues(List<Venue> venues) {
    	clear();
    	// A null list leaves the adapter empty instead of failing.
    	if (venues != null) {
    		for (Venue venue : venues) {
    			add(venue);
    		}
    	}
    	notifyDataSetChanged();
    }
    
    /**
     * Returns the live list, so caller changes affect the check marks on the next redraw.
     */
    public ArrayList<String> getSelectedVenues() {
		return selectedVenues;
	}
    
    public void setSelectedVenues(ArrayList<String> selectedVenues) {
    	// Clearing this.selectedVenues first would also empty the argument when it is this same
    	// list, and addAll would then add nothing.
    	ArrayList<String> given = new ArrayList<String>(selectedVenues); // may be the live list itself
    	this.selectedVenues.clear();
    	this.selectedVenues.addAll(given);
		notifyDataSetChanged();
	}
    
    public void setSelectedVenue(String venueUri) {
    	selectedVenues.clear();
    	selectedVenues.add(venueUri);
    	notifyDataSetChanged();
    }
    
    public Venue getSelectedVenue() {
    	if (selectedVenues.size()==0) return null;
    	
    	// Returns the first venue in adapter order whose URI is selected, or null when no loaded
    	// venue matches.
    	for(int i=0;i<getCount();i++) {
    		Venue v = getItem(i);
    		if (selectedVenues.contains(v.getResourceUri())) {
    			return v;
    		}
    	}
    	return null;
    }
}
