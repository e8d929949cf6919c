/*
 * Checks the signed-in home screen end to end: counters, notification badge, event pager and near
 * label loaded from the server; each control opening its screen with the right extras; reloading
 * on resume; paging nearby players; search; mail invitations. A second test uses a lone player far
 * south to show that zero counters start nothing and that two back presses must fall within two
 * seconds to exit. Accounts are made through the API and then stored as a login, so the app starts
 * signed in.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.adapter.EventSummaryPagerAdapter;
import com.alsania.model.Player;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class HomeJobTest extends JobTestBase {

	@Test
	public void homeShowsWhatOthersMadeAndEachControlOpensItsScreen() throws Exception {
		// Far from the other tests' players, so only these are near.
		String[] ann = signUp("Ann", 69.65, 18.96, "Tromso");
		String[] bob = signUp("Bob", 69.65, 18.96, "Tromso");
		String[] carl = signUp("Carl", 69.68, 18.99, "Tromso");
		signUp("Dan", 40.71, -74.0, "New York");
		// With Bob, Carl and these 19, 21 other players share Ann's area, one more than the first
		// page of 20 that the app loads.
		for (int i = 0; i < 19; i++) {
			signUp("Player", 69.65, 18.96, "Tromso");
		}
		String venue = venueAt(bob, 69.66, 18.95, "Tromso");
		for (String uri : new String[] { footballMatch(bob, "Match one", venue, 2), footballMatch(carl, "Match two", venue, 3) }) {
			// Ann joins both matches on side 2, which leaves only the open match as the single
			// event counted for her.
			api("POST", uri + "players/", new JSONObject().put("side", 2), ann);
		}
		String open = footballMatch(carl, "Open match", venue, 4);
		// Ann receives an event invitation and a network invitation, matching the badge's 2.
		api("POST", open + "invitations/", new JSONObject().put("player", ann[3]), carl);
		api("POST", "/api/v1/players/invited/", new JSONObject().put("player", ann[3]), bob);
		storeLogin(ann);

		InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
		TextView players = (TextView) home.findViewById(R.id.playersCountTxt);
		TextView events = (TextView) home.findViewById(R.id.eventsCounterTxt);
		TextView venues = (TextView) home.findViewById(R.id.venuesCountTxt);
		ViewPager pager = (ViewPager) home.findViewById(R.id.initial_activity_event_pager);
		View alerts = home.findViewById(R.id.notificationsBadgeAnchor);
		TextView badge = (TextView) ((ViewGroup) alerts.getParent()).getChildAt(1);
		// All home loads are asynchronous, so every value is awaited together before asserting.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && pager.getAdapter().getCount() == 3
				&& "21".equals(players.getText().toString()) && "1".equals(events.getText().toString())
				&& "1".equals(venues.getText().toString()));
		assertEquals("2", badge.getText().toString());
		assertEquals("Tromso", ((TextView) home.findViewById(R.id.initial_activity_near_lbl)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.backTV).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.addEvent).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.indicator).getVisibility());

		// A return to the home screen reloads its pages; the pager then holds them alone.
		EventSummaryPagerAdapter pages = (EventSummaryPagerAdapter) pager.getAdapter();
		// The first page's view is kept so that, after resuming, the test can tell the pages were
		// rebuilt.
		View first = pages.getView(0);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		waitFor(() -> pages.getView(0) != first);
		// Two children, both the new pages' views, show that the old views were removed rather
		// than kept beside the new ones.
		assertEquals(2, pager.getChildCount());
		for (int page = 0; page < 2; page++) {
			assertEquals(pager, pages.getView(page).getParent());
		}

		// Moving to the last page and idling lets the pager finish the switch before the controls
		// are looked up.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Each row pairs a control with the screen its click must start; controls without an id
		// are reached through the parents of the badge and counters.
		Object[][] controls = { { alerts, NotificationsActivity.class },
				{ viewWithText(home, R.string.my_profile_btn), MyProfileActivity.class },
				{ viewWithText(home, R.string.my_network_btn), PlayersActivity.class },
				{ ((ViewGroup) alerts.getParent().getParent()).getChildAt(3), VenuesActivity.class },
				{ events.getParent(), EventsActivity.class }, { venues.getParent(), VenuesMapActivity.class },
				{ home.findViewById(R.id.addEvent), NewEventActivity.class },
				{ viewWithText(home, R.string.cells_create_event_btn), NewEventActivity.class },
				{ players.getParent(), PlayersActivity.class } };
		for (Object[] control : controls) {
			((View) control[0]).performClick();
			Intent intent = shadowOf(home).peekNextStartedActivity();
			assertEquals(((Class<?>) control[1]).getName(), intent.getComponent().getClassName());
			// Intents for the other screens are taken off the queue, so the next peek sees the
			// next click's intent.
			if (control[1] != PlayersActivity.class && control[1] != VenuesActivity.class) {
				shadowOf(home).getNextStartedActivity();
			} else if (control[0] != players.getParent()) {
				assertEquals(Integer.parseInt(ann[2]), shadowOf(home).getNextStartedActivity().getIntExtra("player_id", 0));
			}
		}
		AlsaniaApplication app = (AlsaniaApplication) home.getApplication();
		// The application holds the first page of 20 players and the next page's url.
		assertEquals(20, app.getPlayers().size());
		assertNotNull(app.getNextPlayersUrl());
		ListView nearby = (ListView) follow(home).findViewById(android.R.id.list);
		// Only Player items are counted, since the list may hold other rows; reaching 21 means the
		// second page was appended.
		waitFor(() -> {
			int count = 0;
			for (int i = 0; i < nearby.getCount(); i++) {
				count += nearby.getItemAtPosition(i) instanceof Player ? 1 : 0;
			}
			return count == 21;
		});
		// Ann's single suggested event is the open match, and the venue made at Tromso is named
		// Stade.
		assertEquals("Open match", app.getEvents().get(0).getName());
		assertEquals("Stade", app.getVenues().get(0).getName());

		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		viewWithText(home, R.string.invite_friends_btn).performClick();
		Intent send = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(home.getString(R.string.alsania_invitation_mail_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The invitation text ends with the sender's first name.
		assertEquals(home.getString(R.string.alsania_invitation_mail_msg) + "Ann", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emptyHomeIgnoresTapsAndOnlyTwoBacksWithinTwoSecondsExit() throws Exception {
		// Zoe is alone far south, so every counter is zero.
		storeLogin(signUp("Zoe", -54.8, -68.3, "Ushuaia"));
		InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
		View alerts = home.findViewById(R.id.notificationsBadgeAnchor);
		View[] controls = { (View) home.findViewById(R.id.playersCountTxt).getParent(),
				(View) home.findViewById(R.id.eventsCounterTxt).getParent(), (View) home.findViewById(R.id.venuesCountTxt).getParent() };
		// In two rounds the clicks come first before the loads end, then after every background
		// task has finished and the looper is idle; neither round starts anything.
		for (int round = 0; round < 2; round++) {
			for (View control : controls) {
				control.performClick();
			}
			assertNull(shadowOf(home).getNextStartedActivity());
			AlsaniaApplication app = (AlsaniaApplication) home.getApplication();
			// An active count of zero means no AsyncTask is still running.
			waitFor(() -> app.getNotifications() != null && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// With no notifications the badge stays hidden.
		assertEquals(View.GONE, ((ViewGroup) alerts.getParent()).getChildAt(1).getVisibility());
		assertEquals("Ushuaia", ((TextView) home.findViewById(R.id.initial_activity_near_lbl)).getText().toString());

		home.onBackPressed();
		assertEquals(home.getString(R.string.double_back_to_exit), ShadowToast.getTextOfLatestToast());
		// 2100 ms passes the two-second window, so the next press counts as a first press again
		// and only shows the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		home.onBackPressed();
		assertFalse(home.isFinishing());
		// This press comes right after the last, within the window, so home finishes.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
