/*
 * Shows the signed-in player's profile: picture, name, age and gender, location, sport count, and
 * a list of upcoming and past events under a header. The player comes from the authenticated user,
 * or from an AlsaniaPlayer request if it is not loaded. setPlayer fills the header and starts
 * background requests for upcoming events, past events and sport profiles. Sports and location are
 * edited through SportSelectionListActivity and LocationMapActivity. onActivityResult posts each
 * change to the server and, on success, refreshes the affected part of the header. With no
 * authenticated user the activity finishes at once, and both logout and editAction sign out and
 * close.
 */
package com.alsania;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.UpcomingPastEventsAdapter;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaConnectionError;
import com.alsania.client.AlsaniaImage;
import com.alsania.client.AlsaniaPlayer;
import com.alsania.client.AlsaniaPlayerEvents;
import com.alsania.client.AlsaniaPlayerPlaysIn;
import com.alsania.client.AlsaniaPlayerSportProfiles;
import com.alsania.client.AlsaniaPlayerSportProfilesPost;
import com.alsania.client.AlsaniaSports;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.model.Location;
import com.alsania.model.Player;
import com.alsania.model.Sport;
import com.alsania.model.SportEvent;
import com.alsania.model.SportProfile;
import com.alsania.model.User;
import com.alsania.utils.Calendar;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class MyProfileActivity extends AlsaniaEventBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * The sports selection uses SportSelectionListActivity.MULTIPLE_SPORT_SELECTION_REQUEST_CODE
	 * instead.
	 */
	private static final int LOCATION_SELECTION_REQUEST = 34322;
	private ListView upcomingPastEventsListView;
	private UpcomingPastEventsAdapter upcomingPastEventsAdapter;
	private ImageView userImage;
	private TextView nameTextView;
	private TextView ageGenderTextView;
	private GenericDetailCell sportsDetailCell;
	private GenericDetailCell locationDetailCell;
	/**
	 * Player on display; it is null after a failed fetch, and the sport and location results write
	 * into it.
	 */
	private Player player;
	/**
	 * Sport URIs from the last sport-profiles fetch; null until that fetch returns, and passed to
	 * the sport selection as the current choice.
	 */
	private ArrayList<String> sportsURIs;
	private TextView locationTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);

		upcomingPastEventsListView = (ListView) findViewById(R.id.upcomingPastEventsLV);
		upcomingPastEventsListView.setOnItemClickListener(this);

		View headerView = getLayoutInflater().inflate(R.layout.header_my_profile, null);

		// Passing false makes the header non-selectable, so it scrolls with the events but never
		// reaches onItemClick.
		upcomingPastEventsListView.addHeaderView(headerView, null, false);

		userImage = (ImageView) headerView.findViewById(R.id.playerImageIV);
		nameTextView = (TextView) headerView.findViewById(R.id.playerNameTV);
		ageGenderTextView = (TextView) headerView.findViewById(R.id.myProfileActivityAgeGenderTV);
		locationTextView = (TextView) headerView.findViewById(R.id.locationTextView);
		sportsDetailCell = (GenericDetailCell) headerView.findViewById(R.id.sportsDetailCell);
		locationDetailCell = (GenericDetailCell) headerView.findViewById(R.id.locationDetailCell);

		// The shared title-bar "edit" text view is reused as the logout label; it invokes
		// editAction, which is why that method logs out.
		TextView logoutTextView = (TextView) findViewById(R.id.editTV);
		logoutTextView.setVisibility(View.VISIBLE);
		logoutTextView.setText(R.string.logout_btn);

		upcomingPastEventsAdapter = new UpcomingPastEventsAdapter(this, R.layout.cell_event, R.layout.cell_past_event, R.layout.cell_events_separator, R.string.player_next_events_lbl, R.string.player_past_events_lbl,
				android.R.layout.simple_list_item_1, R.string.loading_events_lbl, R.string.no_events_events_found_lbl);
		upcomingPastEventsListView.setAdapter(upcomingPastEventsAdapter);

		User user = AlsaniaAuthentication.getAuthenticatedUser();
		if (user == null) {
			finish();
		} else if (user.getPlayer() == null) {
			// A null player from this request reaches setPlayer, which then shows a blank header.
			AlsaniaPlayer alsaniaPlayer = new AlsaniaPlayer(this, user.getId()) {
				@Override
				protected void onPostExecute(Player player) {
					setPlayer(player);
				}
			};
			alsaniaPlayer.execute();
		} else {
			setPlayer(user.getPlayer());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// update list
		upcomingPastEventsAdapter.refreshListView();
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	public void setPlayer(Player player) {
		this.player = player;
		// With no player, every field is cleared, the default picture is shown, and no request is
		// started.
		if (player == null) {
			userImage.setImageResource(R.drawable.user120);
			nameTextView.setText("");
			ageGenderTextView.setText("");
			locationTextView.setText("");
			locationDetailCell.setDetail("");
			sportsDetailCell.setDetail("");
		} else {
			// user image
			if (player.getAvatarUri() != null) {
				// The thread pool executor lets the image and the event and sport requests run in
				// parallel instead of one after another.
				new AlsaniaImage(player.getAvatarUri(), userImage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			// player name
			nameTextView.setText(this.player.getFirstName() + " " + this.player.getLastName());

			// age / gender
			String ageGenderStr = "";
			if (player.getBirthdate() != null) {
				// The age in years is appended as a number; with age 30 and a gender, the text
				// becomes "30, " followed by the label from gender_types.
				ageGenderStr += Calendar.getDiffYears(player.getBirthdate(), new GregorianCalendar());
			}
			if (player.getGender() != null) {
				String[] genders = getResources().getStringArray(R.array.gender_types);
				if (ageGenderStr.length() > 0) {
					ageGenderStr += ", ";
				}
				// The enum ordinal indexes gender_types, so the array order must follow the enum
				// order.
				ageGenderStr += genders[player.getGender().ordinal()];
			}
			ageGenderTextView.setText(ageGenderStr);

			// location
			if (this.player.getLocation() != null && player.getLocation().getName() != null) {
				locationTextView.setText(player.getLocation().getName());
				locationDetailCell.setDetail(player.getLocation().getName());
			} else {
				locationTextView.setText("");
				locationDetailCell.setDetail("");
			}

			// sports cell
			int sportsCount = 0;
			if (player.getSportProfiles() != null) {
				sportsCount = player.getSportProfiles().size();
			}
			// A first count from the profiles already on the player; fetchSports overwrites it
			// when its request returns.
			sportsDetailCell.setDetail(sportsCount + " " + getResources().getString(R.string.sports_lbl));

			AlsaniaPlayerEvents alsaniaNextEvents = new AlsaniaPlayerEvents(this, player.getResourceUri(), true) {
				@Override
				protected void onPostExecute(List<SportEvent> result) {
					if (result == null) {
						// A null result is shown as an empty list instead of being passed to the
						// adapter.
						upcomingPastEventsAdapter.setUpcomingEvents(new ArrayList<SportEvent>());
					} else {
						upcomingPastEventsAdapter.setUpcomingEvents(result);
					}
				}
			};
			alsaniaNextEvents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			AlsaniaPlayerEvents alsaniaPastEvents = new AlsaniaPlayerEvents(this, player.getResourceUri(), false) {
				@Override
				protected void onPostExecute(List<SportEvent> result) {
					if (result == null) {
						upcomingPastEventsAdapter.setPastEvents(new ArrayList<SportEvent>());
					} else {
						upcomingPastEventsAdapter.setPastEvents(result);
					}
				}
			};
			alsaniaPastEvents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			fetchSports(player);
		}
	}

	private void fetchSports(Player player) {
		AlsaniaPlayerSportProfiles alsaniaPlayerSports = new AlsaniaPlayerSportProfiles(this, player.getResourceUri()) {

			@Override
			protected void onPostExecute(List<SportProfile> result) {
				// Writes into the activity's current player rather than the argument. A null
				// result is stored as is, and the sport count becomes 0.
				MyProfileActivity.this.player.setSportProfiles(result);
				MyProfileActivity.this.sportsURIs = new ArrayList<String>();
				if (result != null) {
					for (SportProfile sp : result) {
						MyProfileActivity.this.sportsURIs.add(sp.getSportUri());
					}
				}
				MyProfileActivity.this.sportsDetailCell.setDetail(MyProfileActivity.this.sportsURIs.size() + " " + getResources().getString(R.string.sports_lbl));
			}

		};
		alsaniaPlayerSports.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up button: navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With a header added, the list's adapter wraps the event adapter, so the raw position,
		// which counts the header, still maps to the right event.
		Adapter adapter = parent.getAdapter();
		SportEvent event = (SportEvent) adapter.getItem(position);
		Intent EventDetailActivityIntent = new Intent(this, EventDetailActivity.class);
		EventDetailActivityIntent.putExtra("event_object", event);
		startActivity(EventDetailActivityIntent);
	}

	public void onSelectSportsAction(View v) {
		Intent selectSportsActivityIntent = new Intent(this, SportSelectionListActivity.class);
		// Only a non-empty list is sent as a preselection.
		if (sportsURIs != null && sportsURIs.size() > 0) {
			selectSportsActivityIntent.putExtra("sports_uri", sportsURIs);
		}
		// The request code must match the sports branch in onActivityResult.
		startActivityForResult(selectSportsActivityIntent, SportSelectionListActivity.MULTIPLE_SPORT_SELECTION_REQUEST_CODE);
	}

	public void onSelectLocationAction(View v) {
		Intent locationActivityIntent = new Intent(this, LocationMapActivity.class);
		if (player != null && player.getLocation() != null) {
			// The current location is passed so the map opens on it. ALLOW_NO_LOCATION is not set,
			// so the map hides its no-location control.
			locationActivityIntent.putExtra(LocationMapActivity.LOCATION_OBJECT, player.getLocation());
		}
		startActivityForResult(locationActivityIntent, LOCATION_SELECTION_REQUEST);

	}

	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		// Each branch runs only for a non-cancelled result and matches the request codes used by
		// the two launch methods.
		if (result != RESULT_CANCELED) {
			if (requestCode == SportSelectionListActivity.MULTIPLE_SPORT_SELECTION_REQUEST_CODE) {
				ArrayList<String> uris = data.getStringArrayListExtra("sports_uri");
				ArrayList<Sport> newSports = new ArrayList<Sport>();
				for (String uri : uris) {
					// Each returned URI is resolved through the cached sports list before posting.
					newSports.add(AlsaniaSports.cachedSport(uri));
				}

				AlsaniaPlayerSportProfilesPost alsaniaPlayerSports = new AlsaniaPlayerSportProfilesPost(this, newSports) {
					@Override
					protected void onPostExecute(AlsaniaConnectionError result) {
						if (result == null) {
							// After a successful post the profiles are fetched again, so the count
							// and sportsURIs match the server; on error nothing changes.
							fetchSports(player);
						}
					}
				};
				alsaniaPlayerSports.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			if (requestCode == LOCATION_SELECTION_REQUEST) {
				Location location = (Location) data.getSerializableExtra(LocationMapActivity.LOCATION_OBJECT);
				AlsaniaPlayerPlaysIn alsaniaPlayerPlaysIn = new AlsaniaPlayerPlaysIn(this, location) {
					@Override
					protected void onPostExecute(AlsaniaConnectionError result) {
						if (result == null) {
							// update
							player.setLocation(getLocation());
							// setPlayer redraws the header and also starts the event and sport
							// requests again.
							setPlayer(player);
							Toast.makeText(MyProfileActivity.this, R.string.plays_in_set_msg, Toast.LENGTH_SHORT).show();
						} else {
							// The server error's message is shown, and the player keeps its
							// previous location.
							Toast.makeText(MyProfileActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				};
				alsaniaPlayerPlaysIn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	public void logout(MenuItem view) {
		AlsaniaAuthentication.logout(this);
		finish();
	}

	public void editAction(View view) {
		// Same as logout, for the title-bar control that shows the logout label.
		AlsaniaAuthentication.logout(this);
		finish();
	}

}
