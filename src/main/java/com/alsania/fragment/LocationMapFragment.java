/*
 * Lets the user pick a place on a Google map and hands it back either to an OnLocationListener or,
 * when none is set, as the hosting activity's result. A place comes from a location kept from an
 * earlier start, the LOCATION_OBJECT argument, a device position, a map tap or a submitted search.
 * The last three are turned into a Location by a GeocoderAsyncTask whose onPostExecute calls
 * setLocation. setLocation is the one place that stores the chosen location and moves the single
 * marker, so mMap must already be set by onStart. Device updates are requested only while no
 * location is chosen, and are removed on stop or on the first fix.
 */
package com.alsania.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alsania.R;
import com.alsania.helper.GeocoderAsyncTask;
import com.alsania.model.Location;

public class LocationMapFragment extends Fragment
    implements GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener, SearchView.OnQueryTextListener {
    
    /**
     * Key under which a Location is read from the arguments and written into the result intent.
     */
    static final String LOCATION_OBJECT = "location_object"; 
    
    /**
     * Obtained from the nested map fragment in onStart and null until then, so setLocation and
     * onMapClick depend on onStart having run.
     */
    private GoogleMap mMap;
    private SupportMapFragment mapFragment;
    private SearchView searchView;
    private Location location;
    /**
     * The only marker this fragment draws; it is created on first use and afterwards just moved,
     * and it is reset to null when the view is destroyed so the next map gets a marker of its own.
     */
    private Marker currentMarker;
    private OnLocationListener locationListener;
    private LocationManager locationManager;
    
    public interface OnLocationListener
    {
        public void onLocationSelected(Location location);
    }
    
    /**
     * Both provider requests in onStart share this listener, so one removeUpdates call with it
     * cancels both.
     */
    private LocationListener gpsLocationListener = new LocationListener() {
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        
        @Override
        public void onProviderEnabled(String provider) {
        }
        
        @Override
        public void onProviderDisabled(String provider) {
        }
        
        @Override
        public void onLocationChanged(android.location.Location gpsLocation) {
            setGPSLocation(gpsLocation);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_location_map, null);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        mapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapFragment));
        mMap = mapFragment.getMap();
        mMap.setOnMapClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setMyLocationEnabled(true);
        // A location kept in the field survives stop and start and takes priority over the
        // argument, so coming back to the screen shows the last pick rather than the initial one.
        if(this.location != null)
            this.setLocation(this.location);
        else if(this.getArguments() != null)
        {
            Location location = (Location)this.getArguments().getSerializable(LOCATION_OBJECT);
            if(location != null)
                this.setLocation(location);
        }
        if(this.location == null)
        {
            locationManager = (LocationManager)this.getActivity().getSystemService(Context.LOCATION_SERVICE);
            // The passive provider only reports fixes other apps already obtained, so no new fix
            // is requested here; a cached fix is geocoded right away.
            android.location.Location locLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if(locLocation != null)
            {
                setGPSLocation(locLocation);
            }
            else
            {
                // With a minimum time and distance of 0, both providers report as often as they
                // can; the first fix that reaches setGPSLocation removes the listener again.
                locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, gpsLocationListener);
                locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart asks for updates again while no location is chosen.
        if(locationManager != null)
            locationManager.removeUpdates(gpsLocationListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
        // The nested map fragment is removed along with this view, and the marker reference is
        // dropped because it belonged to that map. A commit after the activity saved its state
        // throws IllegalStateException, which is only logged so teardown goes on.
        SupportMapFragment f = (SupportMapFragment)this.getActivity().getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        if (f != null) { 
            this.getFragmentManager().beginTransaction().remove(f).commit();
                this.currentMarker = null;
        }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
      }
    
    public Location getLocation()
    {
        return this.location;
    }
    
    public void setLocation(Location location)
    {
        // A null argument leaves the current location, marker and camera unchanged.
        if(location == null)
            return;
        this.location = location;
        if(this.currentMarker == null)
            this.currentMarker = mMap.addMarker(new MarkerOptions().position(location.getLatLng()));
        else
            this.currentMarker.setPosition(location.getLatLng());
        // The title falls back from a non-empty name to the country, then to an empty string; with
        // a name of "" and a country of "Spain", the title is "Spain".
        if(location.getName() != null && location.getName().length() > 0)
            this.currentMarker.setTitle(location.getName());
        else if(location.getCountry() != null)
            this.currentMarker.setTitle(location.getCountry());
        else
            this.currentMarker.setTitle("");
        if(location.getAddress() != null)
            this.currentMarker.setSnippet(location.getAddress());
        else
            this.currentMarker.setSnippet("");
        // newLatLng pans to the point without changing the zoom level.
        mMap.animateCamera(CameraUpdateFactory.newLatLng(location.getLatLng()));
        this.currentMarker.showInfoWindow();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The marker moves to the tap at once, but location is only replaced when the geocoder
        // returns, so an OK in between still returns the previous place.
        if(this.currentMarker == null)
            this.currentMarker = mMap.addMarker(new MarkerOptions().position(latLng));
        else
            this.currentMarker.setPosition(latLng);
        new GeocoderAsyncTask(this.getActivity(), latLng) {
            @Override
            protected void onPostExecute(Location location) {
                setLocation(location);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        okAction(null);
    }
    
    public void okAction(View view)
    {
        // With a listener set, the location, which may be null, is passed on and the activity
        // stays open. Otherwise the activity ends with RESULT_CANCELED when nothing was chosen, or
        // with RESULT_OK carrying the location under LOCATION_OBJECT.
        if(this.locationListener != null)
            this.locationListener.onLocationSelected(this.location);
        else
        {
            if(this.location == null)
                this.getActivity().setResult(Activity.RESULT_CANCELED);
            else
            {
                Intent resultIntent = new Intent();
                resultIntent.putExtra(LOCATION_OBJECT, this.location);
                this.getActivity().setResult(Activity.RESULT_OK, resultIntent);
            }
            this.getActivity().finish();
        }
    }

    public OnLocationListener getLocationListener() {
        return locationListener;
    }

    public void setLocationListener(OnLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves live typing to the SearchView's default handling; only a submit
        // starts a lookup.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // After trimming, queries of zero or one character are ignored: "  a " becomes "a" and
        // starts no lookup, while "Oslo" is geocoded by name.
        query = query.trim();
        if(query.length() > 1)
        {
            new GeocoderAsyncTask(this.getActivity(), query) {
    
                @Override
                protected void onPostExecute(Location location) {
                    setLocation(location);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Returning true marks the submit as handled, so the SearchView does not run its own
        // search action for it.
        return true;
    }
    
    private void setGPSLocation(android.location.Location gpsLocation)
    {
        // Once a location has been chosen, from the argument, a tap or a search, later device
        // fixes are ignored and never overwrite it.
        if(gpsLocation != null && this.location == null)
        {
            new GeocoderAsyncTask(this.getActivity(), new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude())) {
                @Override
                protected void onPostExecute(Location location) {
                    setLocation(location);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Removing the shared listener stops updates from both providers at once, also when the
        // user picked a location before this fix.
        locationManager.removeUpdates(gpsLocationListener);
    }
}
