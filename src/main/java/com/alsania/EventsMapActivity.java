/*
 * Shows the application's events as map markers titled with each event's name and moves the camera
 * to take them all in. onCreate gets the map from the layout's fragment and then hands the
 * application's event list to setEvents, which rebuilds markers and camera in one pass.
 */
package com.alsania;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alsania.model.SportEvent;

import java.util.ArrayList;

public class EventsMapActivity extends AlsaniaBaseActivity
{
	private GoogleMap mMap;
	private ArrayList<SportEvent> mEvents = new ArrayList<SportEvent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_events_map);

		mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();

		AlsaniaApplication application = (AlsaniaApplication) getApplication();
		setEvents(application.getEvents());
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// GOOGLE Analytics.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// GOOGLE Analytics.
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Clears earlier markers and entries, adds one marker per event and tracks the smallest and
	 * largest latitude and longitude seen, which then set the camera.
	 */
	private void setEvents(final ArrayList<SportEvent> events)
	{
		mEvents.clear();
		mMap.clear();

		if (events != null)
		{
			// Starting values lie outside valid coordinates, so the first event overwrites all
			// four.
			double latMin = 360;
			double latMax = -360;
			double lonMin = 360;
			double lonMax = -360;

			for (SportEvent event : events)
			{
				mEvents.add(event);

				LatLng latLng = event.getLocation().getLatLng();
				Marker marker = mMap.addMarker(new MarkerOptions().position(latLng));
				marker.setTitle(event.getName());

				if (latMin > latLng.latitude)
					latMin = latLng.latitude;
				if (latMax < latLng.latitude)
					latMax = latLng.latitude;
				if (lonMin > latLng.longitude)
					lonMin = latLng.longitude;
				if (lonMax < latLng.longitude)
					lonMax = latLng.longitude;
			}

			// With one event min equals max, so the camera centers on that point at zoom level 1;
			// with no events the camera is left as it is.
			if (events.size() == 1)
			{
				LatLng latLng = new LatLng(latMin, lonMin);
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 1));
			}
			else if (events.size() > 1)
			{
				// Corners are southwest (latMin, lonMin) and northeast (latMax, lonMax): events at
				// (10, 20) and (30, -5) give (10, -5) and (30, 20); padding is 0.
				LatLngBounds bounds = new LatLngBounds(new LatLng(latMin, lonMin), new LatLng(latMax, lonMax));
				// The map has no size yet in onCreate, so the box is fitted to the screen's size.
				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 0));
			}
		}
	}

	
}
