/*
 * Places a marker for each venue with a location from the application object's list and frames the
 * camera around them. A marker-to-venue table lets an info-window click open the venue's details
 * or, in select mode, return it to the caller. The list button opens VenuesActivity, started for a
 * result in select mode; onActivityResult passes a venue chosen there on to this screen's caller.
 */
package com.alsania;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alsania.model.Venue;

import java.util.ArrayList;
import java.util.Hashtable;

public class VenuesMapActivity extends AlsaniaVenuesBaseActivity implements GoogleMap.OnInfoWindowClickListener{
	public static final String SELECT_VENUE = "select_venue";
	public static final String VENUE_OBJECT = "venue_object";
	public static final int SELECT_VENUE_REQUEST = 3452;
	private GoogleMap mMap;
	/**
	 * Filled by setVenues and read by onInfoWindowClick to find the venue behind a tapped marker.
	 */
	private Hashtable<Marker, Venue> mVenues = new Hashtable<Marker, Venue>();
	/**
	 * Only set when at least two venues have a location; the camera listener uses it to refit the
	 * view.
	 */
	private LatLngBounds bounds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venues_map);
		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();		
		mMap.setOnInfoWindowClickListener(this);
		
		AlsaniaApplication alsaniaApplication = (AlsaniaApplication) getApplication();
		setVenues(alsaniaApplication.getVenues());
		// fit the bounds once the map has been laid out, then stop listening
		mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			
			@Override
			public void onCameraChange(CameraPosition arg0) {
				if(bounds!=null) {
					// Padding is 10 pixels; removing the listener makes this refit happen once.
					mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10)); 
					mMap.setOnCameraChangeListener(null);
				}
				
			}
		});
	}
		
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 
	}


	public void onStop() {
		super.onStop(); 
		EasyTracker.getInstance(this).activityStop(this); 
	}

	

	private void setVenues(ArrayList<Venue> venues) {
		mVenues.clear();
		mMap.clear();
		if(venues!=null) {
			// Start values lie outside every valid latitude and longitude, so the first venue
			// replaces all four; one venue at 48.1, 11.6 leaves min and max both equal to it.
			double maxLat = -360;
			double minLat = 360;
			double maxLon = -360;
			double minLon =360;
			for(Venue venue: venues){
				// Venues without a location get no marker and do not widen the bounds.
				if(venue.getLocation()!=null) {
					LatLng latLng = venue.getLocation().getLatLng();
					Marker marker = mMap.addMarker(new MarkerOptions().position(latLng));
					marker.setTitle(venue.getName());
					mVenues.put(marker, venue);
					if(minLat > latLng.latitude) {
						minLat = latLng.latitude;
					}
					if(maxLat<latLng.latitude) {
						maxLat = latLng.latitude;
					}
					if(minLon>latLng.longitude) {
						minLon = latLng.longitude;
					}
					if(maxLon<latLng.longitude) {
						maxLon = latLng.longitude;
					}
				}
			}
			// The table's size counts venues that got a marker; with one venue its min values are
			// its own position, centred at zoom 1.
			if(mVenues.size() == 1) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(minLat, minLon), 1));
			} else if(mVenues.size() > 1) {
				// The south-west corner takes the minimum values and the north-east corner the
				// maximum.
				bounds = new LatLngBounds(new LatLng(minLat, minLon),
                    new LatLng(maxLat, maxLon));
				// Uses a 20 by 20 pixel area with 2 pixels of padding, which fits before the map
				// has its real size; the camera listener refits with the true layout.
				mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20, 20, 2));
				
			}
			
		}
	}


	@Override
	public void onInfoWindowClick(Marker marker) {
		Venue venue = mVenues.get(marker);
		// The venue is handed over only while this marker's info window is open.
		if(venue!=null && marker.isInfoWindowShown()){
			if(getIntent().getBooleanExtra(SELECT_VENUE, false)) {
				Intent intent = new Intent();
				intent.putExtra(VENUE_OBJECT, venue);
				setResult(RESULT_OK, intent);
				finish();
			} else {
			Intent intent = new Intent(this, VenueDetailActivity.class);
			intent.putExtra(VenueDetailActivity.VENUE_OBJECT, venue);
			startActivity(intent);
			}
		}
	}


	@Override
	public void onVenuesListAction(View v) {
		Intent intent = new Intent(this, VenuesActivity.class);
		if(getIntent().getBooleanExtra(SELECT_VENUE, false)) {
			intent.putExtra(SELECT_VENUE, true);
			startActivityForResult(intent, SELECT_VENUE_REQUEST);
		} else {
			intent.putExtra(VenuesActivity.HYDE_HOME_BTN, true);
			startActivity(intent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled list screen leaves this screen open; only a select request with a result is
		// forwarded.
		if(resultCode!=RESULT_CANCELED) {
			if(requestCode==SELECT_VENUE_REQUEST) {
				Venue venue = (Venue)data.getSerializableExtra(VENUE_OBJECT);
				// The list's result intent, with its venue, is returned as this screen's own
				// result, so the caller receives it the same way from either screen.
				data.putExtra(VENUE_OBJECT, venue);
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
