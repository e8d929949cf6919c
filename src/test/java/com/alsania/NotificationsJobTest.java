/*
 * Builds a notification history on the server through its API, then checks how the notifications
 * screen lists it and that answers given from the rows reach the server. All accounts sign up far
 * from the players and events of the other tests, so only their own notifications appear. Rows are
 * found by label and by the other player's first name, then scrolled into view before their
 * buttons are clicked. The second test answers requests on the server after the list has loaded,
 * so that the app's own answers fail and show their messages.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.model.Notification;
import com.alsania.model.NotificationPlayerInvitationStatus;
import com.alsania.model.SportEvent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotificationsJobTest extends JobTestBase {

	/**
	 * Notification labels used to find rows: one for an event invitation and one for a network
	 * request.
	 */
	static final String INVITATION = "events_event_invitation_received";
	static final String NETWORK = "friends_player_invitation_received";

	/**
	 * Returns the index of the first row with the label and, when firstName is not null, with that
	 * other player's first name. Returns -1 when no row matches.
	 */
	static int position(ListView list, String label, String firstName) {
		for (int i = 0; i < list.getCount(); i++) {
			Notification n = (Notification) list.getItemAtPosition(i);
			if (n.getLabel().equals(label) && (firstName == null || firstName.equals(n.getPlayer().getFirstName()))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Callers must know the row exists; with no match the list is asked for position -1.
	 */
	static Notification find(ListView list, String label, String firstName) {
		return (Notification) list.getItemAtPosition(position(list, label, firstName));
	}

	/** Scrolls to the first row with the label (and the other player's first name, if given). */
	static View row(ListView list, String label, String firstName) {
		// getChildAt counts only laid-out children, so the row is first scrolled into view, the
		// looper is idled for layout, and the index is made relative to the first visible
		// position.
		int i = position(list, label, firstName);
		list.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/**
	 * Starts a fresh home screen with stored credentials and waits until the application holds
	 * notifications before tapping the badge, so the list is already filled when it opens.
	 */
	static NotificationsActivity openNotifications(String[] account) throws Exception {
		storeLogin(account);
		InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
		waitFor(() -> ((AlsaniaApplication) home.getApplication()).getNotifications() != null);
		home.findViewById(R.id.notificationsBadgeAnchor).performClick();
		return (NotificationsActivity) follow(home);
	}

	@Test
	public void notificationsListAndAnswersReachTheServer() throws Exception {
		// Away from the other tests' players and events.
		String[] ann = signUp("Ann", 64.14, -21.94, "Reykjavik");
		String[] bob = signUp("Bob", 64.14, -21.94, "Reykjavik");
		String[] carl = signUp("Carl", 64.14, -21.94, "Reykjavik");
		String[] dan = signUp("Dan", 64.14, -21.94, "Reykjavik");
		String venue = venueAt(bob, 64.15, -21.95, "Reykjavik");
		String invited = footballMatch(bob, "Evening match", venue, 2);
		api("POST", invited + "invitations/", new JSONObject().put("player", ann[3]), bob);
		api("POST", "/api/v1/players/invited/", new JSONObject().put("player", ann[3]), carl);
		api("POST", "/api/v1/players/invited/", new JSONObject().put("player", ann[3]), dan);
		String edited = footballMatch(bob, "Morning match", venue, 0.5);
		String canceled = footballMatch(carl, "Canceled match", venue, 3);
		String scored = footballMatch(carl, "Past match", venue, -1);
		// The account joins all three matches, so that the edit, the cancellation and the result
		// each produce a notification for it.
		for (String uri : new String[] { edited, canceled, scored }) {
			api("POST", uri + "players/", new JSONObject().put("side", 2), ann);
		}
		api("PATCH", edited, new JSONObject().put("comments", "Bring water"), bob);
		api("DELETE", canceled, null, carl);
		api("POST", scored + "result/", new JSONObject().put("side_a", 3).put("side_b", 1), carl);

		NotificationsActivity notes = openNotifications(ann);
		ListView list = (ListView) notes.findViewById(android.R.id.list);
		Set<String> labels = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			labels.add(((Notification) list.getItemAtPosition(i)).getLabel());
		}
		// The two network requests share one label, so seven rows carry six distinct labels.
		assertEquals(7, list.getCount());
		assertEquals(6, labels.size());
		View edit = row(list, "events_player_edited_event", null);
		assertEquals("Event changed", ((TextView) edit.findViewById(android.R.id.text1)).getText().toString());
		assertTrue(((TextView) edit.findViewById(android.R.id.text2)).getText().toString().matches("Bob Test on .* for Morning match"));
		View invitation = row(list, INVITATION, null);
		assertEquals("Bob Test", ((TextView) invitation.findViewById(R.id.playerNameTV)).getText().toString());
		assertTrue(((TextView) invitation.findViewById(android.R.id.text2)).getText().toString().startsWith("Bob Test invites you to Evening match"));
		// The inviter has no picture, so the row shows the placeholder drawable.
		assertEquals(R.drawable.user120, shadowOf(((ImageView) invitation.findViewById(R.id.playerImageIV)).getDrawable()).getCreatedFromResId());

		// Accept on an event invitation does not answer it; it opens the event's detail, passing
		// the URI.
		invitation.findViewById(R.id.invitationAcceptBtn).performClick();
		assertEquals(invited, shadowOf(notes).peekNextStartedActivity().getStringExtra(EventDetailActivity.EVENT_URI));
		TextView eventName = (TextView) follow(notes).findViewById(R.id.eventNameTV);
		waitFor(() -> "Evening match".equals(eventName.getText().toString()));
		row(list, INVITATION, null).findViewById(R.id.invitationRefuseBtn).performClick();
		waitFor(() -> !find(list, INVITATION, null).isInvited());
		// Refusing from the list updates the invitation on the server, where the inviter then
		// reads status 2.
		assertEquals(2, api("GET", invited + "invitations/", null, bob).getJSONArray("objects").getJSONObject(0).getInt("status"));

		row(list, NETWORK, "Carl").findViewById(R.id.invitationProfileBtn).performClick();
		assertEquals(carl[3], shadowOf(notes).getNextStartedActivity().getStringExtra("player_uri"));
		row(list, NETWORK, "Carl").findViewById(R.id.invitationAcceptBtn).performClick();
		waitFor(() -> find(list, NETWORK, "Carl").getPlayerInvitationStatus() == NotificationPlayerInvitationStatus.NotificationPlayerInvitationAccepted);
		// Accepting Carl makes him the only player in the network; refusing Dan afterwards leaves
		// the count at one.
		assertEquals(carl[3], api("GET", ann[3] + "players/", null, ann).getJSONArray("objects").getJSONObject(0).getString("resource_uri"));
		row(list, NETWORK, "Dan").findViewById(R.id.invitationRefuseBtn).performClick();
		waitFor(() -> find(list, NETWORK, "Dan").getPlayerInvitationStatus() == NotificationPlayerInvitationStatus.NotificationPlayerInvitationRefused);
		assertEquals(1, api("GET", ann[3] + "players/", null, ann).getJSONArray("objects").length());

		View cancel = row(list, "events_event_canceled", null);
		// Clicking the canceled event's row still opens its detail, with the event object carried
		// in the intent.
		list.performItemClick(cancel, list.getPositionForView(cancel), 0);
		Intent open = shadowOf(notes).peekNextStartedActivity();
		assertEquals("Canceled match", ((SportEvent) open.getSerializableExtra(EventDetailActivity.EVENT_OBJECT)).getName());
		assertEquals("Canceled match", ((TextView) follow(notes).findViewById(R.id.eventNameTV)).getText().toString());
	}

	@Test
	public void answersAlreadyGivenElsewhereShowFailures() throws Exception {
		String[] ann = signUp("Ann", 64.14, -21.94, "Reykjavik");
		String[] eve = signUp("Eve", 64.14, -21.94, "Reykjavik");
		String[] fay = signUp("Fay", 64.14, -21.94, "Reykjavik");
		for (String[] inviter : new String[][] { eve, fay }) {
			api("POST", "/api/v1/players/invited/", new JSONObject().put("player", ann[3]), inviter);
		}
		ListView list = (ListView) openNotifications(ann).findViewById(android.R.id.list);
		// With the list already loaded, both requests are answered directly on the server,
		// accepting Eve's and deleting Fay's, so the rows still offer buttons that the server will
		// refuse.
		api("POST", "/api/v1/players/invitations/", new JSONObject().put("player", eve[3]), ann);
		api("DELETE", "/api/v1/players/invitations/", new JSONObject().put("player", fay[3]), ann);
		row(list, NETWORK, "Fay").findViewById(R.id.invitationAcceptBtn).performClick();
		// Waiting for an exact toast count ties each failure message to the click that was just
		// made.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(list.getContext().getString(R.string.failed_to_accept_invitation), ShadowToast.getTextOfLatestToast());
		row(list, NETWORK, "Eve").findViewById(R.id.invitationRefuseBtn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(list.getContext().getString(R.string.failed_to_ignore_invitation), ShadowToast.getTextOfLatestToast());
	}
}
