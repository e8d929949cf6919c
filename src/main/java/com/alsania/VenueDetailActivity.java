/*
 * Shows one venue: name, sport icons, a map marker, address, how many events it has, and a
 * favourite toggle. The venue comes as a serialized extra or, if that is absent, is fetched in the
 * background by URI. Either way setVenue fills the views and starts an event search for the venue.
 * The resulting list is kept so onEventsClicked can hand it to the application object before
 * opening the events screen. While a join or leave request runs, the favourite toggle stays
 * disabled.
 */
package com.alsania;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaSearchEvents;
import com.alsania.client.AlsaniaVenue;
import com.alsania.client.AlsaniaVenueJoin;
import com.alsania.client.AlsaniaVenueLeave;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.helper.ViewHelper;
import com.alsania.model.Coordinates;
import com.alsania.model.SportEvent;
import com.alsania.model.Venue;

import java.util.ArrayList;

public class VenueDetailActivity extends AlsaniaBaseActivity{
	public static final String VENUE_OBJECT = "venue_object";
	public static final String VENUE_URI = "venue_uri";

	private Venue venue;
	private GoogleMap mMap;
	private TextView venuNameTextView;
	private GenericDetailCell venueAddressDetailCell;
	private GenericDetailCell venueEventsDetailCell;
	private ToggleButton favouriteButton;

	protected ArrayList<SportEvent> events;
	protected String nextEventsUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_detail);
		venuNameTextView = (TextView) findViewById(R.id.venueNameTV);
		// setVenue calls mMap without a null check, so the map must be available from this point
		// on.
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
		venueAddressDetailCell = (GenericDetailCell) findViewById(R.id.venueAddressDetailCell);
		favouriteButton = (ToggleButton) findViewById(R.id.favouriteBtn);
		venueEventsDetailCell = (GenericDetailCell) findViewById(R.id.venueEventsDetailCell);
		// When this extra is absent, venue stays null until the fetch below returns, so the click
		// handlers check for null.
		venue = (Venue)getIntent().getSerializableExtra(VENUE_OBJECT);
		if (venue != null) {
			setVenue(venue);
		} else {
			String venueURI = getIntent().getStringExtra(VENUE_URI);
			// A failed fetch can deliver null, and setVenue ignores it, leaving the screen empty.
			new AlsaniaVenue(this, venueURI) {
				@Override
				protected void onPostExecute(Venue result) {
					// onPostExecute runs on the UI thread, so the views can be filled directly.
					VenueDetailActivity.this.setVenue(result);
				}		
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop() {
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this); 
	}

	/**
	 * Null is ignored so that an earlier venue and its views stay as they were; otherwise the
	 * field, views, map and event count are all refreshed from this venue.
	 */
	public void setVenue(Venue venue) {
		if(venue!=null) {
			this.venue = venue;
			venuNameTextView.setText(venue.getName());
			ViewHelper.updateViewSportsIcon(findViewById(android.R.id.content), venue
					.getSports());
			// Clearing first leaves only this venue's marker when setVenue runs more than once.
			mMap.clear();
			if (venue.getLocation() != null) {
				LatLng latLng = venue.getLocation().getLatLng();
				mMap.addMarker(new MarkerOptions().position(latLng).title(
						venue.getName()));
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
				// The address cell is only set when there is a location, so a venue without one
				// keeps the layout's default text.
				venueAddressDetailCell.setTitle(venue.getLocation().getName() + "\n"
						+ venue.getLocation().getAddress());
			}

			favouriteButton.setChecked(venue.isFavourite());
			
			// Searches events by this venue's id; all other arguments are null, zero or false.
			new AlsaniaSearchEvents(this, null, 0, venue.getId(), false, 0, 0, 0) {

				@Override
				protected void onPostExecute(ArrayList<SportEvent> result) {
					VenueDetailActivity.this.events = result;
					VenueDetailActivity.this.nextEventsUrl = nextEventsUrl;
					// A null result, such as from a failed search, shows a count of "0".
					if (VenueDetailActivity.this.events != null) {
						venueEventsDetailCell.setDetail(Integer
								.toString(VenueDetailActivity.this.events.size()));
					} else {
						venueEventsDetailCell.setDetail("0");
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void onDirectionsAction(View view) {
		// Only a fetched venue with coordinates gets directions. For 51.5, -0.12 the URI is
		// "google.navigation:q=51.5,-0.12".
		if ((this.venue != null) && (this.venue.getLocation() != null)
				&& (this.venue.getLocation().getCoordinates() != null)) {
			Coordinates coordinates = this.venue.getLocation()
					.getCoordinates();
			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("google.navigation:q=" + coordinates.getLatitude()
							+ "," + coordinates.getLongitude()));
			startActivity(i);
		}
	}

	public void onToggleFavouriteAction(View view) {
		// Before the venue is fetched, or when the fetch failed, there is nothing to mark.
		if (venue == null) {
			favouriteButton.setChecked(false);
			return;
		}
		// Disabled until the request ends, so a second tap cannot start a competing join or leave.
		favouriteButton.setEnabled(false);
		// The venue's stored flag, not the toggle's checked state, decides whether to leave or
		// join.
		if (venue.isFavourite()) {
			new AlsaniaVenueLeave(this, venue){

				@Override
				protected void onPostExecute(AlsaniaConnectionError result) {
					// A null error means success. Only then are the checked state and the venue's
					// favourite flag updated; a failure checks the toggle again.
					if (result == null) {
						favouriteButton.setChecked(false);
						VenueDetailActivity.this.venue.setFavourite(false);
					} else {
						favouriteButton.setChecked(true);
						Toast toast = Toast.makeText(VenueDetailActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT);
						toast.show();
					}
					favouriteButton.setEnabled(true);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Mirrors the leave branch: success marks the venue a favourite, and failure unchecks
			// the toggle and shows the error.
			new AlsaniaVenueJoin(this, venue) {
				@Override
				protected void onPostExecute(AlsaniaConnectionError result) {
					if (result == null) {
						favouriteButton.setChecked(true);
						VenueDetailActivity.this.venue.setFavourite(true);
					} else {
						favouriteButton.setChecked(false);
						Toast toast = Toast.makeText(VenueDetailActivity.this,
								result.getMessage(), Toast.LENGTH_SHORT);
						toast.show();
					}
					favouriteButton.setEnabled(true);
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void onNewEventAction(View v) {
		Intent intent = new Intent(this, NewEventActivity.class);
		// The field is still null when the URI fetch has not finished.
		intent.putExtra(VenueDetailActivity.VENUE_OBJECT, venue);
		startActivity(intent);
	}

	public void onEventsClicked(View view) {
		// Nothing opens before the search has returned or when it found no events.
		if (this.events == null || events.size()==0)
			return;
		AlsaniaApplication alsaniaApplication = ((AlsaniaApplication) this
				.getApplication());
		// The list and its next-page URL go through the application object rather than the intent.
		alsaniaApplication.setEvents(events,
				nextEventsUrl);
		Intent intent = new Intent(this, EventsActivity.class);
		this.startActivity(intent);
	}

}
