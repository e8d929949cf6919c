/*
 * Search screen with three toggle buttons that pick what to search for (events, players or
 * venues), plus an optional sport filter and location. The sport is picked in
 * SportSelectionListActivity and the location in LocationMapActivity; both come back through
 * onActivityResult and are stored in fields. onSearchAction starts one background search on the
 * thread pool. Its onPostExecute turns the button back on, puts the results into
 * AlsaniaApplication and opens the matching list or map screen. When the screen is started with
 * VENUES_ONLY, only venues can be searched, and the venue the user picks is passed back to the
 * caller as this screen's result.
 */
package com.alsania;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaSearchEvents;
import com.alsania.client.AlsaniaSearchPlayers;
import com.alsania.client.AlsaniaSearchVenues;
import com.alsania.client.AlsaniaSports;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.model.Location;
import com.alsania.model.Player;
import com.alsania.model.Sport;
import com.alsania.model.SportEvent;
import com.alsania.model.Venue;

import java.util.ArrayList;

public class SearchActivity extends AlsaniaPlainActivity {

	/**
	 * Used only when the location has coordinates; without them latitude, longitude and radius are
	 * all sent as 0.
	 */
	private static final float DEFAULT_SEARCH_RADIUS = 50.0F;

	/**
	 * Request code for the venue map opened in VENUES_ONLY mode; that map's result is relayed to
	 * this activity's own caller.
	 */
	public static final int SELECT_VENUE_REQUEST = 3452;
	private static final int LOCATION_REQUEST = 9871;
	
	// Venues return
	public static final String VENUES_ONLY = "venues_only";
	/**
	 * Intent extra key under which the chosen Venue is returned.
	 */
	public static final String VENUE_OBJECT = "venue_object";


	private EditText searchText;
	private ToggleButton eventsButton;
	private ToggleButton playersButton;
	private ToggleButton venuesButton;
	private Button searchButton;

	private GenericDetailCell sportDetailCell;
	private GenericDetailCell locationDetailCell;

	private Sport sport;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		eventsButton = (ToggleButton) findViewById(R.id.searchEventsBtn);
		playersButton = (ToggleButton) findViewById(R.id.searchPlayersBtn);
		venuesButton = (ToggleButton) findViewById(R.id.searchVenuesBtn);
		searchText = (EditText) findViewById(R.id.searchText);
		// Any editor action (such as the keyboard's done key) runs the search; returning false
		// lets the default handling still happen.
		searchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				onSearchAction(null);
				return false;
			}
		});

		sportDetailCell = (GenericDetailCell) findViewById(R.id.sportsDetailCell);
		locationDetailCell = (GenericDetailCell) findViewById(R.id.locationDetailCell);

		// The clickable state of this button also serves as the "search in progress" flag checked
		// in onSearchAction.
		searchButton = (Button) findViewById(android.R.id.button1);

		// Events is the default search mode.
		eventsButton.setChecked(true);

		// A starting sport may come in on the same extra key that SportSelectionListActivity uses.
		String sportURI = getIntent().getStringExtra(SportSelectionListActivity.SPORT_URI);
		if( sportURI != null) {
			this.sport = AlsaniaSports.cachedSport(sportURI);
			sportDetailCell.setDetail(sport.getLocalizedName());

			// An icon id of 0 is skipped here, while the All Sports branch below passes 0 to clear
			// the icon.
			if(sport.getIconDrawableId() != 0) {
				sportDetailCell.setDetailIcon(sport.getIconDrawableId());
			}
		}
		// Uses the logged-in player's location as the default, checking each link of the chain for
		// null.
		if( AlsaniaAuthentication.getAuthenticatedUser()!= null
		&& AlsaniaAuthentication.getAuthenticatedUser().getPlayer() != null 
		&& AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getLocation() != null )
		{
			Location ll = AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getLocation();
			setLocation(ll);
		}
		boolean hideSearchButtons = getIntent().getBooleanExtra(VENUES_ONLY, false);
		// Forces venue mode through the same handler as a tap, then hides the buttons so the mode
		// cannot be changed.
		if(hideSearchButtons) {
			toggleSearchButtons( venuesButton );
			findViewById(R.id.searchButtonsLayout).setVisibility( View.GONE );
		}
		findViewById(R.id.okBtn).setVisibility(View.INVISIBLE);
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
	 * A ToggleButton click flips its own state before this runs, so tapping the button that is
	 * already checked would uncheck it; setting all three here keeps exactly one checked and
	 * matches the hint to the mode. Any other view is ignored.
	 */
	public void toggleSearchButtons(View view) {
		if (view == eventsButton) {
			eventsButton.setChecked(true);
			playersButton.setChecked(false);
			venuesButton.setChecked(false);
			searchText.setHint(R.string.event_name_hint);
		}
		else if (view == playersButton) {
			eventsButton.setChecked(false);
			playersButton.setChecked(true);
			venuesButton.setChecked(false);
			searchText.setHint(R.string.player_name_hint);
		}
		else if (view == venuesButton) {
			eventsButton.setChecked(false);
			playersButton.setChecked(false);
			venuesButton.setChecked(true);
			searchText.setHint(R.string.venue_name_hint);
		}
	}

	public void onSelectSport(View view) {
		Intent intent = new Intent(this, SportSelectionListActivity.class);
		if(sport != null) {
			// Passes the current sport so the picker can show its check mark.
			intent.putExtra(SportSelectionListActivity.SPORT_URI, sport.getResourceUri());
		}
		// The request code goes in both as an extra and as the activity request code: the picker
		// reads the extra to choose its mode, and onActivityResult matches on the request code.
		intent.putExtra(SportSelectionListActivity.REQUEST_CODE, SportSelectionListActivity.SINGLE_SPORT_SELECTION_WITH_ALL_REQUEST_CODE);
		startActivityForResult(intent, SportSelectionListActivity.SINGLE_SPORT_SELECTION_WITH_ALL_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored for all three requests, so the earlier sport and location
		// are kept.
		if ( resultCode != RESULT_CANCELED ) {

			if (requestCode == SportSelectionListActivity.SINGLE_SPORT_SELECTION_WITH_ALL_REQUEST_CODE) {

				String sportURI = null;
				// The picker's All Sports row returns RESULT_OK with no intent, so null data, like
				// an empty URI, means no sport filter (id 0 in the search).
				if  (data == null) {
					 sportURI = null; 
				} else {
				 sportURI = data.getStringExtra(SportSelectionListActivity.SPORT_URI);
				}
				
				if((sportURI == null) || (sportURI.length() == 0)) {
					sport = null;
					sportDetailCell.setDetail(getResources().getString(R.string.all_sports));
					sportDetailCell.setDetailIcon(0);
				}
				else {
					sport = AlsaniaSports.cachedSport(sportURI);
					sportDetailCell.setDetail(sport.getLocalizedName());
					sportDetailCell.setDetailIcon(sport.getIconDrawableId());
				}				
			}
			else if (requestCode == LOCATION_REQUEST) {
				// Uses the same "location_object" key that onLocationClick sends.
				Location l = (Location)data.getSerializableExtra("location_object");
				setLocation(l);
			}
			else if (requestCode == SELECT_VENUE_REQUEST) {
				// Reads the picked venue and puts it back into the same intent, which becomes this
				// activity's result before it finishes, so the pick goes on to whoever started the
				// search.
				Venue venue = (Venue) data.getSerializableExtra(VENUE_OBJECT);
				data.putExtra(VENUE_OBJECT, venue );
				this.setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	/**
	 * A null location clears the cell text; a later search then sends zero coordinates and radius.
	 */
	public void setLocation(Location location) {
		this.location = location;
		if(location != null) {
			locationDetailCell.setDetail(location.getName());
		}
		else {
			locationDetailCell.setDetail("");
		}
	}
	
	public void onLocationClick(View view) {
		Intent intent = new Intent( this, LocationMapActivity.class);
		// The current location is sent only when one is set, so the map can start from it.
		if( location != null )
			intent.putExtra( "location_object", location);
		intent.putExtra("allow_no_location", true);
		startActivityForResult(intent, LOCATION_REQUEST);
	}

	public void onSearchAction(View view) {

		// to avoid multiple entries when the button is pressed more than once
		if(!searchButton.isClickable()) {
			return;
		}
		searchButton.setClickable(false);
		findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);

		// These zeros are sent whenever there is no location or it has no coordinates.
		double latitude = 0;
		double longitude = 0;
		float radius = 0;
		if( location != null && location.getCoordinates() != null) {
			latitude= location.getCoordinates().getLatitude(); 
			longitude=  location.getCoordinates().getLongitude();
			radius = DEFAULT_SEARCH_RADIUS;
		}

		if( eventsButton.isChecked() ) 
		{
			// A sport id of 0 stands for all sports. THREAD_POOL_EXECUTOR lets the task run in
			// parallel instead of waiting behind other AsyncTasks on the default serial executor.
			new AlsaniaSearchEvents( this, searchText.getText().toString(), (sport == null ? 0 : sport.getId().intValue()), 0, false, latitude, longitude, radius) 
			{
				@Override
				protected void onPostExecute(ArrayList<SportEvent> result) 
				{
					// The UI is reset before the result is checked, so both the failure and the
					// success paths leave the button usable again.
					searchButton.setClickable(true);
					findViewById(R.id.waitPanel).setVisibility(View.GONE);

					// Only null is treated as failure; an empty list is still cached and opens the
					// events screen.
					if( result == null )
						Toast.makeText(SearchActivity.this, R.string.no_events_events_found_lbl, Toast.LENGTH_SHORT).show();
					else
					{
						// we store it this in the application cache
						AlsaniaApplication application = (AlsaniaApplication) getApplication();
						// The task's next-events URL is stored with the list, so later readers get
						// it from getNextEventsUrl.
						application.setEvents(result, this.nextEventsUrl);

						Intent intent = new Intent(SearchActivity.this, EventsActivity.class);
						startActivity(intent);
					} 
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else if( playersButton.isChecked() ) {

			new AlsaniaSearchPlayers( this, searchText.getText().toString(), (sport == null ? 0 : sport.getId().intValue()), false, latitude, longitude, radius) 
			{
				@Override
				protected void onPostExecute(ArrayList<Player> result) 
				{
					searchButton.setClickable(true);
					findViewById(R.id.waitPanel).setVisibility(View.GONE);

					if( result == null )
						Toast.makeText(SearchActivity.this, R.string.no_players_found_lbl, Toast.LENGTH_SHORT).show();
					else
					{
						// we store it this in the application cache
						AlsaniaApplication application = (AlsaniaApplication) getApplication();
						// Here the players task's nextUrl is stored alongside the players list.
						application.setPlayers(result, this.nextUrl);

						Intent intent = new Intent(SearchActivity.this, PlayersActivity.class);
						startActivity(intent);
					} 
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else if( venuesButton.isChecked() ) {  
			new AlsaniaSearchVenues(this, searchText.getText().toString(), ((sport == null) ? 0 : sport.getId().intValue()), false, latitude, longitude, radius) {
				@Override
				protected void onPostExecute(ArrayList<Venue> result) {
					searchButton.setClickable(true);
					findViewById(R.id.waitPanel).setVisibility(View.GONE);

					if( result == null ) {
						Toast.makeText(SearchActivity.this, R.string.no_venues_found_lbl, Toast.LENGTH_SHORT).show();
					}else {
						AlsaniaApplication application = (AlsaniaApplication) getApplication();
						// Venues are stored without a URL, because setVenues takes none.
						application.setVenues(result);
						
						Intent intent = new Intent(SearchActivity.this, VenuesMapActivity.class);
						// Reads the extra from this activity's own intent: in venue-only mode the
						// map is opened for a result, and its choice comes back under
						// SELECT_VENUE_REQUEST.
						if(getIntent().getBooleanExtra(VENUES_ONLY, false)) {
							intent.putExtra("select_venue", true);
							startActivityForResult(intent, SELECT_VENUE_REQUEST);
						} else {
							startActivity(intent);
						}
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
