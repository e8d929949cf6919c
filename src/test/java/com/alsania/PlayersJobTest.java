/*
 * Covers another player's detail screen and the player network: the alphabetical network list with
 * letter rows, the player's events with lazily loaded scores, the network toggle, and inviting the
 * player to one of your own matches. Friendships, sports, matches and results are set up through
 * the server API before the first screen opens, and the results are checked through the API as
 * well. The second test pages a large network while the list is stopped and restarted, and covers
 * both the offer shown when there is no event and the server's refusal. It ends with a player who
 * does not exist, whose controls must start nothing.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.alsania.client.AlsaniaSports;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.model.Player;
import com.alsania.model.SportEvent;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayersJobTest extends JobTestBase {

	/**
	 * The first account sends a network request and the second answers it, which leaves each in
	 * the other's network.
	 */
	private static void befriend(String[] a, String[] b) throws Exception {
		api("POST", "/api/v1/players/invited/", new JSONObject().put("player", b[3]), a);
		api("POST", "/api/v1/players/invitations/", new JSONObject().put("player", a[3]), b);
	}

	/** Picks the latest dialog's first event, as the user taps it. */
	private static void chooseFirstEvent(Activity detail) throws Exception {
		viewWithText(detail, R.string.invite_to_match_btn).performClick();
		// The list of events to choose from arrives asynchronously, so the test waits for the
		// dialog to show before tapping its first item.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
	}

	@Test
	public void myNetworkPlayerDetailEventsToggleAndInviteToMatch() throws Exception {
		String[] me = signUp("Mia");
		String[] bob = signUp("Bob");
		String[] ann = signUp("Ann");
		befriend(me, bob);
		befriend(me, ann);
		// Bob gets a single sport, which later appears as the first icon on his detail screen.
		api("PATCH", bob[3] + "sport-profiles/", new JSONObject().put("sports", new JSONArray().put(new JSONObject().put("sport", 3))), bob);
		String venue = venueAt(me, 48.86, 2.35, "Paris");
		String friday = footballMatch(me, "Friday match", venue, 2);
		footballMatch(bob, "Bob's match", venue, 3);
		String old = footballMatch(bob, "Old match", venue, -3);
		// Posting a result to the past match gives it the 3-1 score that the test looks for later
		// in Bob's events.
		api("POST", old + "result/", new JSONObject().put("side_a", 3).put("side_b", 1), bob);
		InitialActivity home = signIn(me);
		waitFor(() -> AlsaniaSports.cachedSports().size() > 1);

		viewWithText(home, R.string.my_network_btn).performClick();
		Activity players = follow(home);
		ListView list = (ListView) players.findViewById(android.R.id.list);
		// The network list puts a letter row before each group, so two friends give four rows, A,
		// Ann, B and Bob, with Bob at position 3.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("A", list.getAdapter().getItem(0));
		assertEquals("Ann", ((Player) list.getAdapter().getItem(1)).getFirstName());
		assertEquals("B", list.getAdapter().getItem(2));
		list.performItemClick(null, 3, 0);

		Activity detail = follow(players);
		assertEquals("Bob Test", text(detail, R.id.playerNameTV));
		assertTrue(text(detail, R.id.myProfileActivityAgeGenderTV).endsWith(", Male"));
		assertEquals("Paris", text(detail, R.id.locationTextView));
		// Bob's detail counts his own two matches, the upcoming one and the past one.
		assertEquals("2", ((GenericDetailCell) detail.findViewById(R.id.playerEventsCell)).getDetail());
		View sportIcon = ((android.view.ViewGroup) detail.findViewById(R.id.sportIconsLayout)).getChildAt(0);
		waitFor(() -> sportIcon.getVisibility() == View.VISIBLE);

		detail.findViewById(R.id.playerEventsCell).performClick();
		Activity events = follow(detail);
		ListView eventsList = (ListView) events.findViewById(android.R.id.list);
		// Events are also grouped under section rows, which places the two matches at positions 1
		// and 3, the past one last.
		waitFor(() -> eventsList.getAdapter().getItem(3) instanceof SportEvent && eventsList.getAdapter().getItem(1) instanceof SportEvent);
		assertEquals("Old match", ((SportEvent) eventsList.getAdapter().getItem(3)).getName());
		ArrayList<View> score = new ArrayList<View>(); // fetched once its row shows
		// Polls because a row's score is fetched only once that row is shown; the search adds to
		// the list on every poll, and only a non-empty result matters.
		waitFor(() -> { eventsList.findViewsWithText(score, "3-1", View.FIND_VIEWS_WITH_TEXT); return score.size() > 0; });
		eventsList.performItemClick(null, 1, 0);
		Intent open = shadowOf(events).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Bob's match", ((SportEvent) open.getSerializableExtra("event_object")).getName());

		// Bob leaves my network, then gets a network request again.
		ToggleButton toggle = (ToggleButton) detail.findViewById(R.id.playerNetworkBtn);
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// The toggle stays disabled while its request runs, so being enabled again means the
		// server has answered; the network total then counts only Ann.
		waitFor(() -> toggle.isEnabled());
		assertFalse(toggle.isChecked());
		assertEquals(1, api("GET", me[3] + "players/", null, me).getJSONObject("meta").getInt("total_count"));
		toggle.performClick();
		waitFor(() -> detail.getString(R.string.player_invitation_sent_msg).equals(ShadowToast.getTextOfLatestToast()));
		// Toggling again sends a new request, which shows up as Bob's latest notification, still
		// awaiting a response.
		assertTrue(api("GET", "/api/v1/notifications", null, bob).getJSONArray("objects").getJSONObject(0).toString()
				.contains("awaiting_for_response"));

		chooseFirstEvent(detail);
		waitFor(() -> detail.getString(R.string.invitation_sent_msg).equals(ShadowToast.getTextOfLatestToast()));
		JSONObject invitation = api("GET", friday + "invitations/", null, me).getJSONArray("objects").getJSONObject(0);
		assertEquals(bob[3], invitation.getString("guest_player"));
		assertEquals(1, invitation.getInt("status"));
	}

	@Test
	public void networkPagesNoEventOfferAndRefusedInvitation() throws Exception {
		String[] me = signUp("Zoe");
		String[] bob = signUp("Bob");
		// Each pass signs up a new account and makes it Bob's friend, so Bob ends up with 41
		// players.
		for (int i = 0; i < 41; i++) {
			befriend(bob, signUp("Eve"));
		}
		InitialActivity home = signIn(me);
		Activity detail = start(PlayerDetailActivity.class,
				new Intent(home, PlayerDetailActivity.class).putExtra(PlayerDetailActivity.PLAYER_URI, bob[3]));
		GenericDetailCell playersCell = (GenericDetailCell) detail.findViewById(R.id.playerPlayersCell);
		waitFor(() -> "41".equals(playersCell.getDetail()));

		// Bob's network comes in three pages under one letter, each page once though the list is
		// left and shown again while they load.
		playersCell.performClick();
		ActivityController<PlayersActivity> players = Robolectric.buildActivity(PlayersActivity.class,
				shadowOf(detail).getNextStartedActivity()).create().start();
		// Stopping and restarting the list while its pages are still loading checks that each page
		// is added only once; 41 players under one letter make 42 rows.
		players.stop().restart().start().resume().visible();
		ListView list = (ListView) players.get().findViewById(android.R.id.list);
		// Waiting for the AsyncTask pool to be idle, and then idling the main looper, ensures that
		// no late page can still arrive before the exact count is asserted.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> list.getAdapter().getCount() >= 42 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(42, list.getAdapter().getCount());
		assertEquals("E", list.getAdapter().getItem(0));

		// With no upcoming event of mine, the offer to create one opens the new event screen.
		viewWithText(detail, R.string.invite_to_match_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(NewEventActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// Bob already plays in my match: the server's refusal is shown.
		String match = footballMatch(me, "Mine", venueAt(me, 48.86, 2.35, "Paris"), 2);
		api("POST", match + "players/", new JSONObject().put("side", 1), bob);
		// Clearing the recorded dialogs makes chooseFirstEvent wait for the new event dialog
		// instead of finding the earlier offer.
		ShadowDialog.reset();
		chooseFirstEvent(detail);
		waitFor(() -> "This player already takes part in this event.".equals(ShadowToast.getTextOfLatestToast()));

		// A player that is gone: the cells and the toggle do nothing.
		Activity gone = start(PlayerDetailActivity.class, new Intent().putExtra(PlayerDetailActivity.PLAYER_URI, "/api/v1/players/999/"));
		for (int id : new int[] { R.id.playerPlayersCell, R.id.playerEventsCell, R.id.playerVenuesCell, R.id.playerNetworkBtn }) {
			gone.findViewById(id).performClick();
		}
		assertNull(shadowOf(gone).getNextStartedActivity());
		assertFalse(((ToggleButton) gone.findViewById(R.id.playerNetworkBtn)).isChecked());
	}
}
