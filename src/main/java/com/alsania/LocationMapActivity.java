/*
 * Lets the user pick a place on a Google map and returns it to the caller under LOCATION_OBJECT. A
 * place comes from one of four sources: a location passed in the intent, a map tap, a submitted
 * search, or the device's position. Taps, searches and device fixes are turned into a location by
 * GeocoderAsyncTask, and each result goes through setLocation, which moves the single marker and
 * the camera. setLocation uses the map fetched in onStart, so it needs onStart to have run first.
 * okAction returns the chosen place or cancels, and onNoLocationClick returns success with no
 * place.
 */
package com.alsania;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alsania.helper.GeocoderAsyncTask;

public class LocationMapActivity extends AlsaniaPlainActivity implements GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, SearchView.OnQueryTextListener {
	
	/**
	 * Intent extra; when true, the "no location" control is shown so the caller can accept an
	 * empty result.
	 */
	static final String ALLOW_NO_LOCATION = "allow_no_location";
	/**
	 * Same key for the preset location passed in and for the location returned in the result
	 * intent.
	 */
	static final String LOCATION_OBJECT = "location_object";
	private GoogleMap mMap;
	private SearchView searchView;
	/**
	 * Chosen place; it stays null until a preset or a non-null geocoder result arrives, and
	 * okAction cancels while it is null.
	 */
	private com.alsania.model.Location location;
	/**
	 * The one marker on the map; it is created on first use and moved afterwards, so taps and
	 * searches never stack markers.
	 */
	private Marker currentMarker;
	/**
	 * Set only when no preset location was passed, which is why onStop checks it for null.
	 */
	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_map);
		searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(this);
		if (getIntent().getBooleanExtra(ALLOW_NO_LOCATION, false)) {
			findViewById(R.id.noLocation).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.noLocation).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
    	mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
    	mMap.setOnMapClickListener(this);
    	mMap.setOnInfoWindowClickListener(this);
        mMap.setMyLocationEnabled(true);
        
        // A preset location takes priority, and the device position is looked up only when none is
        // passed.
        com.alsania.model.Location l = (com.alsania.model.Location)getIntent().getSerializableExtra(LOCATION_OBJECT);
        if (l != null) {
        	setLocation(l);
        } else {
        	locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            
            Location lastLocation = null;
            boolean foundGPSLoc = false;
            
            // Check the last location
            if (locationManager.getProvider(LocationManager.PASSIVE_PROVIDER) != null) {
	            // The passive provider returns a cached fix without starting any hardware; if one
	            // exists it is used directly and no updates are requested.
	            lastLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
	            foundGPSLoc = (lastLocation != null);
            }
            
            if (foundGPSLoc) {
            	setGPSLocation(lastLocation);
            } else {
            	// Network and GPS both feed the same listener with zero minimum time and distance;
            	// the first fix that reaches setGPSLocation unregisters it for both.
            	if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
	            	locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            	}
            	if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
	            	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            	}
            }
        }

        EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Updates asked for in onStart stop here; the next start asks again.
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	public com.alsania.model.Location getLocation() {
		return location;
	}
    
    /**
     * A null argument, such as a failed geocode, is ignored and keeps the previous choice and
     * marker. The title prefers a non-empty name, then the country, else an empty string; for
     * example, name "" with country "Spain" gives the title "Spain".
     */
    public void setLocation(com.alsania.model.Location location) {
    	if (location != null) {
	    	this.location = location;
	    	if (currentMarker == null) {
	        	currentMarker = mMap.addMarker(new MarkerOptions().position(location.getLatLng()));
	    	} else {
	    		currentMarker.setPosition(location.getLatLng());
	    	}
	    	if (location.getName() != null && location.getName().length() > 0) {
	    		currentMarker.setTitle(location.getName());
	    	} else if (location.getCountry() != null) {
	    		currentMarker.setTitle(location.getCountry());
	    	} else {
	    		currentMarker.setTitle("");
	    	}
	    	if (location.getAddress() != null) {
	    		currentMarker.setSnippet(location.getAddress());
	    	} else {
	    		currentMarker.setSnippet("");
	    	}
	    	mMap.animateCamera(CameraUpdateFactory.newLatLng(location.getLatLng()));
	    	currentMarker.showInfoWindow();
    	}
    }

	/**
	 * One listener is shared by the network and GPS requests; its three status callbacks do
	 * nothing.
	 */
	private LocationListener locationListener = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	setGPSLocation(location);
	    }

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@Override
	public void onMapClick(LatLng latLng) {
		// The marker jumps to the tap at once, but the location field changes only when the
		// geocoder later returns a non-null result.
		if (currentMarker == null) {
        	currentMarker = mMap.addMarker(new MarkerOptions().position(latLng));
    	} else {
    		currentMarker.setPosition(latLng);
    	}
    	new GeocoderAsyncTask(this, latLng) {
			@Override
			protected void onPostExecute(com.alsania.model.Location location) {
				setLocation(location);
			}
		}.execute();
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping the marker's info window confirms the current choice just like the OK button.
		okAction(null);
	}
	
	/**
	 * The view is not read, so onInfoWindowClick can pass null.
	 */
	public void okAction(View view) {
		if (location == null) {
			setResult(RESULT_CANCELED);
		} else {
			Intent data = new Intent();
			data.putExtra(LOCATION_OBJECT, location);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Queries shorter than two characters after trimming are not geocoded; "a " trims to "a",
		// which has length 1. True is still returned, so the submit counts as handled.
		String trimmedQuery = query.trim();
		if (trimmedQuery.length() > 1) {
			new GeocoderAsyncTask(this, trimmedQuery) {
				@Override
				protected void onPostExecute(com.alsania.model.Location location) {
					setLocation(location);
				}
			}.execute();
		}
		return true;
	}

	public void onNoLocationClick(View view) {
		// Success with no LOCATION_OBJECT extra, which the caller can tell apart from a cancel.
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Device fixes are used only while nothing is chosen yet, so they never override a preset or
	 * user choice. After the first fix, used or not, updates from all providers stop.
	 */
	private void setGPSLocation(Location location) {
    	if (location != null && this.location == null ) {
			new GeocoderAsyncTask(this, new LatLng(location.getLatitude(), location.getLongitude())) {
				@Override
				protected void onPostExecute(com.alsania.model.Location result) {
					setLocation(result);
				}
			}.execute();
    	}
		locationManager.removeUpdates(locationListener);
	}

}
