/*
 * Lists the authenticated user's venues, which are loaded in the background, and records one
 * chosen venue in the adapter, telling an optional OnVenueClickListener about the choice. When the
 * SHOW_SEARCH_BUTTON argument is true, a footer button passes control to the host
 * NewEventActivity's venue search. addVenue selects a venue supplied from outside the list and
 * appends it first when the list does not already hold it.
 */
package com.alsania.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.alsania.NewEventActivity;
import com.alsania.R;
import com.alsania.adapter.VenuesAdapter;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaPlayerVenues;
import com.alsania.model.Venue;

import java.util.List;

public class VenueSelectionFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	public static final String SHOW_SEARCH_BUTTON = "search_buton";
	public static final int SEARCH_VENUE_REQUEST = 7678;
	
	private boolean showSearchButton;
	private VenuesAdapter venuesAdapter;
	
	private View nextStep;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_venue_selection, null);
		
		ListView listView = ((ListView)v.findViewById(android.R.id.list));
		
		if(getArguments() != null) {
			this.showSearchButton = getArguments().getBoolean(SHOW_SEARCH_BUTTON, false);
			// The footer exists only when the argument is true. Its click casts the host to
			// NewEventActivity, so in that case the fragment must be hosted by that activity, or
			// the tap throws ClassCastException.
			if(this.showSearchButton) {
				View searchCell = inflater.inflate(R.layout.cell_blue_button, null);
				Button button = (Button)searchCell.findViewById(android.R.id.button1);
				button.setText(R.string.search_btn);
				listView.addFooterView(searchCell);
				button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((NewEventActivity)getActivity()).onSearchVenueAction(null);
					}
				});
			}
		}
		
		this.venuesAdapter = new VenuesAdapter(getActivity(), R.layout.cell_venue_compact);
		
		// The adapter is created before this call so that the callback can fill it. The list shows
		// empty until the request returns, and a null result leaves it empty. The thread-pool
		// executor lets this task run alongside other AsyncTasks instead of waiting in the serial
		// queue.
		new AlsaniaPlayerVenues(getActivity(), AlsaniaAuthentication.getAuthenticatedUser().getId()) {
			
			@Override
			protected void onPostExecute(List<Venue> result) {
				if(result != null) {
					venuesAdapter.setVenues(result);
				}
			}
			
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		listView.setAdapter(venuesAdapter);
		
		listView.setOnItemClickListener(this);
		
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long objectId) {
		Object object = adapter.getItemAtPosition(position);
		// The search footer was added without a data item, so tapping its row yields null here and
		// is ignored; the footer's own button handles its click.
		if(object instanceof Venue) {
			Venue venue = (Venue)object;
			this.venuesAdapter.setSelectedVenue(venue.getResourceUri());
			
			if(this.nextStep != null) {
				nextStep.setVisibility(View.VISIBLE);
			}
			
			if(venueClickListener != null) {
				venueClickListener.onClickOnVenue(venue);
			}
		}
	}
	
	public interface OnVenueClickListener {
		
		public void onClickOnVenue(Venue venue);
		
	}
	
	private OnVenueClickListener venueClickListener;

	
	public OnVenueClickListener getVenueClickListener() {
		return venueClickListener;
	}

	public void setVenueClickListener(OnVenueClickListener venueClickListener) {
		this.venueClickListener = venueClickListener;
	}
	
	/**
	 * Must run after onCreateView, because venuesAdapter is created there; a null venue is
	 * ignored.
	 */
	public void addVenue(Venue venue) {
		if(venue != null) {
			
			if(this.nextStep != null) {
				nextStep.setVisibility(View.VISIBLE);
			}
			
			// Matching is by resource URI. If the venue is already listed, the existing entry is
			// selected and the method returns without appending it or calling the listener; for
			// example, a venue whose URI equals row 2's only selects row 2.
			for (int i = 0; i < venuesAdapter.getCount(); i++) {
				Venue v = venuesAdapter.getItem(i);
				if(v.getResourceUri().equals(venue.getResourceUri())) {
					venuesAdapter.setSelectedVenue(v.getResourceUri());
					return;
				}
			}
			// A new venue is appended at the end, selected and reported to the listener, the same
			// way a tap would be.
			this.venuesAdapter.add(venue);
			venuesAdapter.setSelectedVenue(venue.getResourceUri());
			
			if(venueClickListener != null) {
				venueClickListener.onClickOnVenue(venue);
			}
		}
	}
}
