/*
 * Last step of creating a venue: the user enters a name, an address and a country, sees the chosen
 * place on a small map, and sees the chosen sports as icons. Callers feed it through setSports and
 * setLocation. setLocation draws on the map and fills the views, so both onCreateView and onStart
 * must have run first. Create starts an AlsaniaVenueCreate task; on success an AlsaniaVenueJoin
 * task follows, and its completion opens InitialActivity with the new venue. The activity's wait
 * panel covers the screen while the venue is being created.
 */
package com.alsania.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alsania.InitialActivity;
import com.alsania.R;
import com.alsania.adapter.CountriesAdapter;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaSports;
import com.alsania.client.AlsaniaVenueCreate;
import com.alsania.client.AlsaniaVenueJoin;
import com.alsania.helper.ViewHelper;
import com.alsania.model.Location;
import com.alsania.model.Sport;
import com.alsania.model.Venue;

import java.util.ArrayList;

public class NewVenueSummaryFragment extends Fragment {
    
    /**
     * Holds only the sports that setSports resolved from the cache; the list is cleared and
     * refilled, never replaced.
     */
    private ArrayList<Sport> sports = new ArrayList<>();
    private GoogleMap mMap;
    private EditText venueNameText;
    private Location location;
    private EditText addressText;
    private Spinner countrySpinner;
    private CountriesAdapter countriesAdapter;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_venue_summary, null);
        this.venueNameText = (EditText)view.findViewById(R.id.venueNameET);
        this.addressText = (EditText)view.findViewById(R.id.venueAddressET);
        this.countrySpinner = (Spinner)view.findViewById(R.id.countrySpinner);
        this.countriesAdapter = new CountriesAdapter(this.getActivity(), R.layout.cell_country_dropdown, R.layout.cell_country);
        countrySpinner.setAdapter(countriesAdapter);
        Button createButton = (Button)view.findViewById(R.id.venueCreateBtn);
        createButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(final View v) {
                // The button is disabled first so a second tap cannot start a second create while
                // one is running; each failure path enables it again, and success leaves it
                // disabled.
                v.setClickable(false);
                if(venueNameText.getText().toString().trim().length() == 0)
                {
                    Toast.makeText(NewVenueSummaryFragment.this.getActivity(), R.string.venue_create_name_required_lbl, Toast.LENGTH_SHORT).show();
                    v.setClickable(true);
                }
                else
                {
                    // Only the URIs of resolved sports are sent; sports dropped in setSports are
                    // not part of the request.
                    final ArrayList<String> sportsURIS = new ArrayList<>();
                    for (Sport sport : sports)
                        sportsURIS.add(sport.getResourceUri());
                    NewVenueSummaryFragment.this.getActivity().findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);
                    // location is sent as set, with the address the field holds, and may still be null.
                    if(location != null)
                        location.setAddress(addressText.getText().toString());
                    new AlsaniaVenueCreate(NewVenueSummaryFragment.this.getActivity(), venueNameText.getText().toString(), sportsURIS, location) {
                        @Override
                        protected void onPostExecute(final Venue venue) {
                            // The wait panel is hidden as soon as creation ends, before the join
                            // starts.
                            NewVenueSummaryFragment.this.getActivity().findViewById(R.id.waitPanel).setVisibility(View.GONE);
                            // A null venue is the failure case: a message is shown and the button
                            // becomes clickable again.
                            if(venue == null)
                            {
                                Toast.makeText(NewVenueSummaryFragment.this.getActivity(), R.string.failed_to_create_venue_msg, Toast.LENGTH_SHORT).show(); 
                                v.setClickable(true);
                            }
                            else
                            {
                                Toast.makeText(NewVenueSummaryFragment.this.getActivity(), R.string.venue_created_msg, Toast.LENGTH_SHORT).show(); 
                                // InitialActivity is opened with the venue under "venue_object"
                                // once the join task ends, whatever error that task reports.
                                new AlsaniaVenueJoin(NewVenueSummaryFragment.this.getActivity(), venue) {
                                    @Override
                                    protected void onPostExecute(AlsaniaConnectionError result) {
                                        Intent intent = new Intent(NewVenueSummaryFragment.this.getActivity(), InitialActivity.class);
                                        intent.putExtra("venue_object", venue);
                                        NewVenueSummaryFragment.this.startActivity(intent);
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }                
            }
        });
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The map header is a nested fragment looked up by id on each start, and mMap stays null
        // until this runs.
        SupportMapFragment smf =(SupportMapFragment) getFragmentManager().findFragmentById(R.id.mapHeaderFragment);
        mMap = smf.getMap();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The icons are redrawn on every resume, so sports set while the fragment was paused
        // appear when it returns.
        ViewHelper.updateViewSportsIcon(this.getView(), this.sports);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
        // The map header fragment is removed with this view. A commit after the state is saved
        // throws IllegalStateException, which is only logged.
        SupportMapFragment f = (SupportMapFragment)this.getFragmentManager().findFragmentById(R.id.mapHeaderFragment);
            if (f != null)
                this.getFragmentManager().beginTransaction().remove(f).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
      }
    
    public void setSports(ArrayList<String> selectedSports) {
        // The list is cleared first, so a null argument leaves no sports. URIs the cache does not
        // know are skipped: for ["a", "b"] with only "a" cached, one sport remains.
        this.sports.clear();
        if(selectedSports != null) 
        {
            for (String sportUri : selectedSports) 
            {
                Sport sport = AlsaniaSports.cachedSport(sportUri);
                if(sport != null)
                    this.sports.add(sport);
            }
        }
    }

    
    public void setLocation(Location playLocation)
    {
        this.location = playLocation;
        // A null location is stored, but the map, address field and country stay as they were.
        if(this.location != null)
        {
            // Clearing first keeps a single marker when setLocation is called again.
            mMap.clear();
            LatLng latlng = playLocation.getLatLng();
            mMap.addMarker(new MarkerOptions().position(latlng).title(playLocation.getName()));
            // The camera jumps without animation to a fixed zoom of 15.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15));
            // The address field starts from the location's address and can be edited; create
            // writes the edited text back into this same location.
            this.addressText.setText(playLocation.getAddress());
            // Without a country, the spinner keeps its current selection.
            if((playLocation.getCountry() != null))
                countrySpinner.setSelection(countriesAdapter.getCountryIndex(playLocation.getCountry()));
        }
    }

    public String getVenueName() {
        return null;
    }
    
    
}
