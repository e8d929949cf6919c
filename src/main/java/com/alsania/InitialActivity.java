/*
 * Home screen that decides, on each resume, whether to send the user to login, wait for
 * Facebook-based sign-in or registration, or load the home data. Login and account-creation
 * results come back through onActivityResult, which signs in with the Facebook token or starts
 * registration; both paths then lead to fetchPlayer. fetchPlayer resolves the Player, either
 * cached on the authenticated user or fetched. fetchPlayerData then starts five parallel tasks
 * whose callbacks fill the event pager, the three counters and the notification badge. The tap
 * handlers later hand the stored lists to the application object so the next screen can show them.
 */
package com.alsania;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.EasyTracker;
import com.alsania.adapter.EventSummaryPagerAdapter;
import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaNotifications;
import com.alsania.client.AlsaniaPlayer;
import com.alsania.client.AlsaniaPlayerEvents;
import com.alsania.client.AlsaniaSearchPlayers;
import com.alsania.client.AlsaniaSearchVenues;
import com.alsania.client.AlsaniaSports;
import com.alsania.client.AlsaniaSuggestedEvents;
import com.alsania.fragment.CreateEventCellFragment;
import com.alsania.fragment.EventSummaryCellFragment;
import com.alsania.model.Notification;
import com.alsania.model.NotificationPlayerInvitationStatus;
import com.alsania.model.NotificationType;
import com.alsania.model.Player;
import com.alsania.model.SportEvent;
import com.alsania.model.User;
import com.alsania.model.Venue;
import com.readystatesoftware.viewbadger.BadgeView;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class InitialActivity extends AlsaniaBaseActivity {
    private Player player;

    private TextView playerCountTextView;
    private TextView eventCountTextView;
    private TextView venueCountTextView;
    private TextView nearByTextView;

    /**
     * Set by the nearby-players callback in fetchPlayerData. It is null until that callback runs
     * and an empty list when the search returned nothing, so onNearbyPlayers opens nothing in
     * either case.
     */
    private ArrayList<Player> nearbyPlayers;
    /**
     * Paging link returned with the nearby players. It is passed on with the list so the players
     * screen can load more, and it is null when the search returned nothing.
     */
    private String nextNearbyPlayersUrl;
    private ArrayList<SportEvent> suggestedEvents;
    private ArrayList<Venue> nearbyVenues;
    /**
     * Cleared and refilled in place by the upcoming-events callback rather than replaced, so code
     * holding this reference, such as the inner fragment adapter, reads the new contents.
     */
    private ArrayList<SportEvent> upcomingEvents = new ArrayList<SportEvent>();
    private View notificationsBadgeAnchor;
    /**
     * Hidden at the start of every data load and shown again only when the notifications callback
     * counts at least one new item.
     */
    private BadgeView badgeView;

    /**
     * These request codes let onActivityResult tell apart which launched screen is returning.
     */
    private static final int NEW_ACTIVITY_REQUEST_CODE = 332;
    private static final int LOGIN_REQUEST_CODE = 101;
    private static final int ALSANIA_CREATE_ACCOUNT_REQUEST_CODE = 12341;

    private EventSummaryPagerAdapter mEventSummaryAdapter;
    private ViewPager mEventSummaryPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize controls
        setContentView(R.layout.activity_initial);
        Log.i("Alsania",this.getPackageResourcePath());

        // Started with plain execute(), unlike the home data tasks in fetchPlayerData, which run
        // on the thread pool.
        new AlsaniaSports(this).execute();

        mEventSummaryAdapter = new EventSummaryPagerAdapter(this);
        mEventSummaryPager = (ViewPager) findViewById(R.id.initial_activity_event_pager);
        // The pager starts empty; the upcoming-events callback in fetchPlayerData hands it the
        // events later.
        mEventSummaryPager.setAdapter(mEventSummaryAdapter);

        CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mEventSummaryPager);



        // Back button is disabled should be hidden
        TextView backButton = (TextView) this.findViewById(R.id.backTV);
        backButton.setVisibility(View.GONE);

        // Button for Adding events is enabled
        View button = this.findViewById(R.id.addEvent);
        button.setVisibility(View.VISIBLE);

        // Handling badge view of notification
        notificationsBadgeAnchor = this.findViewById(R.id.notificationsBadgeAnchor);
        // The badge is attached to the anchor view and stays hidden until fetchPlayerData counts
        // new notifications.
        badgeView = new BadgeView(this, notificationsBadgeAnchor);

        playerCountTextView = (TextView) findViewById(R.id.playersCountTxt);
        eventCountTextView = (TextView) findViewById(R.id.eventsCounterTxt);
        venueCountTextView = (TextView) findViewById(R.id.venuesCountTxt);
        nearByTextView = (TextView) findViewById(R.id.initial_activity_near_lbl);

        // Authentication
        AlsaniaAuthentication.rebuild(this);

        // Check if initial activity is started from notifications
        SportEvent event = (SportEvent) getIntent().getSerializableExtra("event_object");
        // When launched from a notification, the home screen stays underneath and the referenced
        // screen opens on top. The venue extra is checked only when no event extra is present, so
        // an event wins if both are supplied.
        if (event != null) {
            Intent intent = new Intent(InitialActivity.this, EventDetailActivity.class);
            intent.putExtra("event_object", event);
            startActivity(intent);
        } else {
            Venue venue = (Venue) getIntent().getSerializableExtra("venue_object");
            if (venue != null) {
                Intent intent = new Intent(InitialActivity.this, VenueDetailActivity.class);
                intent.putExtra("venue_object", venue);
                startActivity(intent);
            }
        }

   }

    @Override
    protected void onResume() {
        super.onResume();

        // Three states: no user at all opens login; a Facebook user with no Alsania account shows
        // the wait panel while login or registration completes; a known user loads data.
        if (AlsaniaAuthentication.getAuthenticatedUser() == null) {
            if (AlsaniaAuthentication.getFbUser() == null) {
                Intent intent = new Intent(InitialActivity.this, LoginActivity.class);
                startActivityForResult(intent, LOGIN_REQUEST_CODE);
            } else {
                findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);
            }
        } else {
            // The player is resolved once per activity instance; later resumes only refresh the
            // home data for the player already held.
            if (player == null) {
                fetchPlayer();
            } else {
                fetchPlayerData();
            }
        }
    }

    /**
     * Takes the player cached on the authenticated user if present, otherwise fetches it with the
     * wait panel shown; then loads the home screen data.
     */
    private void fetchPlayer() {
        if (AlsaniaAuthentication.getAuthenticatedUser().getPlayer() != null) {
            player = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
            fetchPlayerData();
        } else {
            findViewById(R.id.waitPanel).setVisibility(View.VISIBLE);
            AlsaniaPlayer alsaniaPlayer = new AlsaniaPlayer(InitialActivity.this,
                    AlsaniaAuthentication.getAuthenticatedUser().getId()) {
                @Override
                protected void onPostExecute(Player result) {
                    // The result is stored even when null, so the next onResume calls fetchPlayer
                    // again instead of loading data for a missing player.
                    InitialActivity.this.player = result;
                    findViewById(R.id.waitPanel).setVisibility(View.GONE);
                    // The user may have logged out while the request ran, so the player is cached
                    // on the user only if one is still authenticated. Data is loaded only for a
                    // non-null player.
                    if (AlsaniaAuthentication.getAuthenticatedUser() != null) {
                        AlsaniaAuthentication.getAuthenticatedUser().setPlayer(result);
                        if (InitialActivity.this.player != null) {
                            fetchPlayerData();
                        }
                    }
                }
            };
            // Runs on the thread pool so it does not wait behind tasks queued with plain
            // execute().
            alsaniaPlayer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.initial, menu);
		return true;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling login closes the app. Otherwise a Facebook login with no Alsania user yet
        // signs in with the Facebook email and access token; a null user means no account exists,
        // so registration starts.
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_CANCELED) {
                // Exit with back button
                finish();
            } else {
                // User is logged in via fb
                if ((AlsaniaAuthentication.getAuthenticatedUser() == null)
                        && (AlsaniaAuthentication.getFbUser() != null)) {
                    // Sign-in is attempted with the Facebook profile email and the active
                    // session's access token, with a null password.
                    String email = (String) AlsaniaAuthentication.getFbUser().getProperty("email");
                    AlsaniaAuthentication authentication = new AlsaniaAuthentication(InitialActivity.this,
                        email, null, Session.getActiveSession().getAccessToken()) {
                        @Override
                        protected void onPostExecute(User user) {
                            if (user == null) {
                                // register with facebook
                                registerWithFacebook();
                            } else {
                                // An existing account continues as a normal authenticated resume
                                // would: it resolves the player and then loads the home data.
                                fetchPlayer();
                            }
                        }
                    };
                    authentication.execute();
                }
            }
        } else if (requestCode == NEW_ACTIVITY_REQUEST_CODE) {
            // Only a successful result carries the created event in its extras, and that event's
            // detail screen then opens on top of the home screen.
            if (resultCode == RESULT_OK) {
                Intent eventDetailIntent = new Intent(InitialActivity.this, EventDetailActivity.class);
                SportEvent event = (SportEvent) data.getSerializableExtra("event_object");
                eventDetailIntent.putExtra("event_object", event);
                startActivity(eventDetailIntent);
            }
        } else if (requestCode == ALSANIA_CREATE_ACCOUNT_REQUEST_CODE) {
            // Cancelling account creation drops the Facebook user, clears the session and closes
            // the app, as with login. A created account signs in with the credentials it stored.
            if (resultCode == RESULT_CANCELED) {
                AlsaniaAuthentication.setFbUser(null);
                Session.getActiveSession().closeAndClearTokenInformation();
                finish();
            } else {
                // Only the wait panel is changed here; onActivityResult runs before onResume, so
                // the resume that follows finds the rebuilt user and loads the player.
                AlsaniaAuthentication.rebuild(this);
                findViewById(R.id.waitPanel).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void homeAction(View v) {
		// Initial Screen
	}

	/**
	 * Opens the screen only after the notifications callback in fetchPlayerData has stored a list
	 * in the application object; before that response arrives, taps do nothing.
	 */
	public void notificationsAction(View v) {
        AlsaniaApplication app = (AlsaniaApplication) getApplication();
        List<Notification> notifications = app.getNotifications();
        if (notifications != null) {
            Intent intent = new Intent(InitialActivity.this, NotificationsActivity.class);
            startActivity(intent);
        }
	}

	public void myProfileAction(View v) {
        Intent intent = new Intent(InitialActivity.this, MyProfileActivity.class);
        startActivity(intent);
	}

	public void myNetworkAction(View v) {
        Intent intent = new Intent(InitialActivity.this, PlayersActivity.class);
        intent.putExtra("player_id", AlsaniaAuthentication.getAuthenticatedUser().getId());
        startActivity(intent);
	}

	public void myVenuesAction(View v) {
        Intent intent = new Intent(InitialActivity.this, VenuesActivity.class);
        intent.putExtra("player_id", AlsaniaAuthentication.getAuthenticatedUser().getId());
        startActivity(intent);
	}

	/**
	 * The list is handed over through the application object rather than the intent, together with
	 * the paging link, and nothing opens until the search has returned at least one player.
	 */
	public void onNearbyPlayers(View v) {
        if (nearbyPlayers != null && nearbyPlayers.size() > 0) {
            AlsaniaApplication app = (AlsaniaApplication) getApplication();
            app.setPlayers(nearbyPlayers, nextNearbyPlayersUrl);
            Intent intent = new Intent(InitialActivity.this, PlayersActivity.class);
            startActivity(intent);
        }
	}

	public void onSuggestedEvents(View v) {
        if (suggestedEvents != null && suggestedEvents.size() > 0) {
            AlsaniaApplication app = (AlsaniaApplication) getApplication();
            // Suggested events carry no paging link, so null is passed where the nearby players
            // pass their next URL.
            app.setEvents(suggestedEvents, null);
            Intent intent = new Intent(InitialActivity.this, EventsActivity.class);
            startActivity(intent);
        }
	}

	public void onNearbyVenues(View v) {
        if (nearbyVenues != null && nearbyVenues.size() > 0) {
            AlsaniaApplication app = (AlsaniaApplication) getApplication();
            app.setVenues(nearbyVenues);
            Intent intent = new Intent(InitialActivity.this, VenuesMapActivity.class);
            startActivity(intent);
        }
	}

	public void onCreateActivityClick(View v) {
        Intent intent = new Intent(InitialActivity.this, NewEventActivity.class);
        startActivity(intent);
	}

    private boolean backButtonPressed = false;

    /**
     * A second press within 2000 ms of the first closes the screen; otherwise the press only shows
     * a hint and arms the flag, which the delayed runnable clears. For example, presses at 0 ms
     * and 1500 ms exit, while a press at 2500 ms only shows the hint again.
     */
    @Override
    public void onBackPressed() {
        if (backButtonPressed) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Toast.makeText(this, R.string.double_back_to_exit, Toast.LENGTH_SHORT).show();
        backButtonPressed = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backButtonPressed = false;
            }
        }, 2000);
    }

    /**
     * Needs a player whose location has coordinates, since steps 3 and 4 read them directly. The
     * five requests run in parallel on the thread pool and their callbacks can finish in any
     * order, so each one updates only its own field and view.
     */
    private void fetchPlayerData() {
        // Hiding first removes a stale count from an earlier load; the badge reappears only if the
        // new response contains new items.
        badgeView.hide();
        // 1. Fetch upcomming events for this user
        AlsaniaPlayerEvents playerEvents = new AlsaniaPlayerEvents(this,
                player.getResourceUri(), true) {
            @Override
            protected void onPostExecute(List<SportEvent> result) {
                InitialActivity.this.upcomingEvents.clear();
                if (result != null) {
                    InitialActivity.this.upcomingEvents.addAll(result);
                }
                // The adapter receives the raw result, which may be null, while the local list is
                // left empty in that case.
                InitialActivity.this.mEventSummaryAdapter.setEvents(result);
            }
        };
        playerEvents.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // 2. Fetch suggested events
        AlsaniaSuggestedEvents suggestedEventsTask = new AlsaniaSuggestedEvents(this) {
            @Override
            protected void onPostExecute(List<SportEvent> result) {
                if (result == null) {
                    suggestedEvents = new ArrayList<SportEvent>();
                }  else {
                    suggestedEvents = new ArrayList<SportEvent>(result);
                }
                // The events counter shows the size of the list actually received, which is 0 on a
                // failed request.
                eventCountTextView.setText("" + suggestedEvents.size());
            }
        };
        suggestedEventsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // 3. Fetch nearby players
        AlsaniaSearchPlayers nearbyPlayersTask = new AlsaniaSearchPlayers(this,
                null, 0, false,
                player.getLocation().getCoordinates().getLatitude(),
                player.getLocation().getCoordinates().getLongitude(), 50) {
            @Override
            protected void onPostExecute(ArrayList<Player> result) {
                if (result == null) {
                    nearbyPlayers = new ArrayList<Player>();
                    nextNearbyPlayersUrl = null;
                }  else {
                    nearbyPlayers = new ArrayList<Player>(result);
                    nextNearbyPlayersUrl = nextUrl;
                }
                // This counter shows the task's totalCount rather than the size of the list kept
                // for the players screen, so the two values can differ.
                playerCountTextView.setText("" + totalCount);
            }
        };
        nearbyPlayersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // 4. Fetch nearby venues
        AlsaniaSearchVenues nearbyVenuesTask = new AlsaniaSearchVenues(this,
                null, 0, false,
                player.getLocation().getCoordinates().getLatitude(),
                player.getLocation().getCoordinates().getLongitude(), 50) {
            @Override
            protected void onPostExecute(ArrayList<Venue> result) {
                if (result == null) {
                    nearbyVenues = new ArrayList<Venue>();
                }  else {
                    nearbyVenues = new ArrayList<Venue>(result);
                }
                // Like the players counter, this shows totalCount rather than the size of
                // nearbyVenues.
                venueCountTextView.setText("" + totalCount);
            }
        };
        nearbyVenuesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // 5. Fetch notifications count
        AlsaniaNotifications notifications = new AlsaniaNotifications(this){

            @Override
            protected void onPostExecute(List<Notification> result) {
                if (result != null) {
                    AlsaniaApplication app = (AlsaniaApplication) InitialActivity.this.getApplication();
                    // The full list is stored before counting, so notificationsAction can open the
                    // screen even when nothing is new.
                    app.setNotifications(result);

                    // For example, three notifications count as 2 if one is unseen, one is a seen
                    // invitation where the player is invited but not yet a participant, and one is
                    // a seen player invitation that has already been answered.
                    int newCount = 0;
                    for (Notification n : result) {
                        // Unseen notifications count, as do pending invitations even when seen
                        if (!n.isSeen()
                                || (n.getType() == NotificationType.NotificationTypeInvitation
                                        && n.isInvited() && !n.isParticipant())
                                || (n.getType() == NotificationType.NotificationTypePlayerInvitation
                                        && n.getPlayerInvitationStatus() ==
                                        NotificationPlayerInvitationStatus.NotificationPlayerInvitationWaitingForResponse)) {
                            newCount++;
                        }
                    }
                    // With a count of zero, the badge stays hidden from the hide() call at the
                    // start of this method.
                    if (newCount > 0) {
                        badgeView.setText(Integer.toString(newCount));
                        badgeView.show();
                    }
                }
            }
        };
        notifications.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // The label keeps its layout text when the player's location has no name.
        String locationString = player.getLocation().getName();
        if (locationString != null) {
            nearByTextView.setText(locationString);
        }
    }

    public void logout(MenuItem item) {
        AlsaniaAuthentication.logout(this);
    }

    public void searchAction(MenuItem item) {
        super.searchAction(null);
    }

    /**
     * The back control is hidden on this screen, so this action is redirected to event creation.
     */
    @Override
    public void backAction(View v) {
        onCreateActivityClick(v);
    }

    /**
     * Prefills the account form from the Facebook profile. Email, names and access token are
     * always put, while birthday, location name, country and gender are added only when present.
     * The result comes back under ALSANIA_CREATE_ACCOUNT_REQUEST_CODE.
     */
    private void registerWithFacebook() {
        Intent intent = new Intent(InitialActivity.this, NewAccountActivity.class);
        GraphUser fbUser = AlsaniaAuthentication.getFbUser();
        intent.putExtra("email", (String) fbUser.getProperty("email"));
        intent.putExtra("first_name", fbUser.getFirstName());
        intent.putExtra("last_name", fbUser.getLastName());

        String birthdayStr = (String) fbUser.getProperty("birthday");
        if (birthdayStr != null) {
            intent.putExtra("birthday", birthdayStr);
        }

        GraphPlace locationPlace = fbUser.getLocation();
        if (locationPlace != null) {
            String placeString = (String) locationPlace.getProperty("name");
            if (placeString != null) {
                intent.putExtra("location", placeString);
            }

            // The country sits in the place's nested location, which can be absent even when the
            // place has a name.
            GraphLocation aLocation = locationPlace.getLocation();
            String country;
            if (aLocation != null) {
                country = aLocation.getCountry();
            } else {
                country = null;
            }
            if (country != null) {
                intent.putExtra("country", country);
            }
        }

        String gender = (String) fbUser.getProperty("gender");
        if (gender != null) {
            intent.putExtra("gender", gender);
        }

        intent.putExtra("fb_token", Session.getActiveSession().getAccessToken());

        startActivityForResult(intent, ALSANIA_CREATE_ACCOUNT_REQUEST_CODE);
    }

    @SuppressLint("InlinedApi")
    public void onInviteAlsaniaAction(View view) {
        // Share
        Intent intent = new Intent(Intent.ACTION_SEND);

        // Add data to the intent, the receiving app will decide what to do with it.
        Player currentPlayer = AlsaniaAuthentication.getAuthenticatedUser().getPlayer();
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.alsania_invitation_mail_subject));
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.alsania_invitation_mail_msg) + currentPlayer.getFirstName());
        // EXTRA_HTML_TEXT exists from API 16. Older devices send plain text only, and newer ones
        // still keep the plain text in EXTRA_TEXT for apps that ignore HTML.
        if (Build.VERSION.SDK_INT >= 16) {
            // For html interpretation of html, addtional type is required
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_HTML_TEXT, getString(R.string.alsania_invitation_mail_msg_html) + currentPlayer.getFirstName());
        }

        startActivity(intent);
    }

    /**
     * Fragment pager with one cell per upcoming event, followed by a final create-event cell; it
     * reads the activity's upcomingEvents list.
     */
    class EventSummaryFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<EventSummaryCellFragment> eventFragments;
        private CreateEventCellFragment createFragment;

        public EventSummaryFragmentAdapter(FragmentManager fm) {
            super(fm);
            eventFragments = new ArrayList<EventSummaryCellFragment>();
            createFragment = new CreateEventCellFragment();
            for (int i = 0; i < upcomingEvents.size(); i++) {
                SportEvent event = upcomingEvents.get(i);
                EventSummaryCellFragment cellFragment = new EventSummaryCellFragment();
                cellFragment.setSportEvent(event);
                eventFragments.add(cellFragment);
            }
        }

        @Override
        public int getCount() {
            // The extra page is the create cell: with 3 events there are 4 pages, and position 3
            // returns createFragment.
            return eventFragments.size() + 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == eventFragments.size()) {
                return createFragment;
            } else {
                return eventFragments.get(position);
            }
        }

        /**
         * Matches the cells to upcomingEvents by index. Surplus cells are dropped from the front,
         * missing ones are appended, and then each cell gets the event at its index. For example,
         * with 5 cells and 3 events, two cells are removed from the front and the remaining three
         * receive events 0 to 2.
         */
        public void updateFragments() {
            while (eventFragments.size() > upcomingEvents.size()) {
                eventFragments.remove(0);
            }
            for (int i = 0; i < upcomingEvents.size(); i++) {
                SportEvent event = upcomingEvents.get(i);
                while (eventFragments.size() <= i) {
                    eventFragments.add(new EventSummaryCellFragment());
                }
                EventSummaryCellFragment cellFragment = eventFragments.get(i);
                cellFragment.setSportEvent(event);
            }
            notifyDataSetChanged();
        }
   }
}
