/*
 * Lists venues, then either opens the tapped one's details or, when started with SELECT_VENUE,
 * returns it to the caller. Each start picks the source: a player URI first, else a positive
 * player id, else the list held by the application object. Outside select mode a footer cell sits
 * below the venues and opens the venue-creation screen.
 */
package com.alsania;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.VenuesAdapter;
import com.alsania.client.AlsaniaPlayerVenues;
import com.alsania.model.Venue;

import java.util.List;

public class VenuesActivity extends AlsaniaBaseActivity  implements AdapterView.OnItemClickListener{
	public static final String VENUE_OBJECT = "venue_object";
	public static final String SELECT_VENUE = "select_venue";
	public static final int SELECT_VENUE_REQUEST = 3452;
	public static final String HYDE_HOME_BTN = "hide_home";
	public static final String PLAYER_ID = "player_id";
	public static final String PLAYER_URI = "player_uri";
	private VenuesAdapter venuesAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venues);
		ListView listView = (ListView) findViewById(android.R.id.list);
		// Select mode has no footer, so every clickable position there is a venue.
		if(!getIntent().getBooleanExtra(SELECT_VENUE, false)) {
	        View newVenueCell = getLayoutInflater().inflate(R.layout.cell_create_venue, null);
	        listView.addFooterView(newVenueCell);			
		}
		venuesAdapter = new VenuesAdapter(this, R.layout.cell_venue);
		listView.setAdapter(venuesAdapter);
		listView.setOnItemClickListener(this);
		// Select mode hides both the search icon and the home button; HYDE_HOME_BTN alone hides
		// only the search icon.
		if(getIntent().getBooleanExtra(SELECT_VENUE, false)) {
			View v = findViewById(R.id.searchIV);
			v.setVisibility(View.INVISIBLE );
			v = findViewById(R.id.home_btn);
			v.setVisibility(View.INVISIBLE);
		} else {
			if(getIntent().getBooleanExtra(HYDE_HOME_BTN, false)) {
				View v = findViewById(R.id.searchIV);
				v.setVisibility(View.INVISIBLE );
			}
		}
	}

	@Override
	protected void onStart() {
		// Loading in onStart refreshes the list each time the screen becomes visible, for example
		// after returning from a detail or creation screen.
		String userURI = getIntent().getStringExtra(PLAYER_URI);
		if(userURI != null) {
			new AlsaniaPlayerVenues(this, userURI) {
				@Override
				protected void onPostExecute(List<Venue> result) {
					// Clearing before adding keeps repeated starts from duplicating rows; a null
					// result leaves the list empty.
					venuesAdapter.clear();
					if (result != null) {
						for (Venue v : result) {
							venuesAdapter.add(v);
						}
					}
				}			
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// The default 0 counts as no id, so only positive ids trigger a fetch.
			int userId = getIntent().getIntExtra(PLAYER_ID, 0);
			if(userId>0) {
				new AlsaniaPlayerVenues(this, Integer.valueOf(userId)) {
					@Override
					protected void onPostExecute(List<Venue> result) {
						venuesAdapter.clear();
						if (result != null) {
							for (Venue v : result) {
								venuesAdapter.add(v);
							}
						}
					}			
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				AlsaniaApplication application = (AlsaniaApplication)getApplication();
				venuesAdapter.setVenues(application.getVenues());
			}
		}
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 
	}


	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The footer follows the adapter's rows, so with 3 venues positions 0 to 2 are venues and
		// position 3 is the footer.
		if(position < venuesAdapter.getCount()) {
			Object object = arg0.getItemAtPosition(position);
			if(object instanceof Venue) {
				if(getIntent().getBooleanExtra(SELECT_VENUE, false)) {
					Intent intent = new Intent();
					intent.putExtra(VENUE_OBJECT, (Venue)object);
					// The caller reads the chosen venue from VENUE_OBJECT in the result intent.
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Intent intent = new Intent(this, VenueDetailActivity.class);
					intent.putExtra(VenueDetailActivity.VENUE_OBJECT, (Venue)object);
					startActivity(intent);
				}
			}
		} else {
			// the footer cell below the venues creates a new venue
			onCreateVenueAction(null);
		}
		
	}

	public void onCreateVenueAction(View v) {
		Intent intent = new Intent(this, NewVenueActivity.class);
        startActivity(intent);
	}
}
