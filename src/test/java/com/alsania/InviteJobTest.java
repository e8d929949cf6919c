/*
 * Checks three ways an event's host invites others from the event detail screen. She can pick
 * players of her network in a selector, pick a phone contact to invite every e-mail address it
 * has, or tick friends from a Facebook session; each is followed by a toast and invitations on the
 * server. A second test shows that an empty pick sends nothing and that an invitation to a player
 * already in the event is refused. players builds the accounts, open shows the event to its host,
 * and invite and pickPlayer drive the dialog and selector.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InviteJobTest extends JobTestBase {

	/** The host's contacts for the run: contact 7, Zoe, has two e-mails. */
	public static class Contacts extends ContentProvider {
		/**
		 * Registered under ContactsContract.AUTHORITY by the test, so the app's contact queries in
		 * that test land here.
		 */
		public boolean onCreate() { return true; }
		/**
		 * Answers only the e-mail query for contact 7, taken from the first selection argument;
		 * any other query gets an empty cursor with the requested columns. Each row holds two
		 * values, the name then the address, so they fill the caller's first two projection
		 * columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) && "7".equals(args[0])) {
				cursor.addRow(new Object[] { "Zoe", "zoe@mail.example" });
				cursor.addRow(new Object[] { "Zoe", "zoe@work.example" });
			}
			return cursor;
		}
		/**
		 * Writes are ignored: nothing is inserted, deleted or updated, and no type is reported.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Ann, Bob and Carl in her network, and Ann's event: {ann, bob, carl, {event uri}}. */
	static String[][] players() throws Exception {
		String[] ann = signUp("Ann");
		String[] bob = signUp("Bob");
		String[] carl = signUp("Carl");
		// Ann invites each friend and each friend sends an invitation back, which makes Bob and
		// Carl the two rows of her network selector.
		for (String[] friend : new String[][] { bob, carl }) {
			api("POST", "/api/v1/players/invited/", new JSONObject().put("player", friend[3]), ann);
			api("POST", "/api/v1/players/invitations/", new JSONObject().put("player", ann[3]), friend);
		}
		// Starting in 2099 keeps the event upcoming; its uri becomes the last array, read as
		// made[3][0].
		String event = api("POST", "/api/v1/events/", new JSONObject().put("name", "Tennis")
				.put("start_date", "2099-05-01T18:00:00").put("sport", "/api/v1/sports/3/"), ann).getString("resource_uri");
		return new String[][] { ann, bob, carl, { event } };
	}

	static EventDetailActivity open(String[] me, String event) throws Exception {
		signIn(me);
		final EventDetailActivity detail = start(EventDetailActivity.class, new Intent().putExtra(EventDetailActivity.EVENT_URI, event));
		// The invite button shows only after the event has loaded for its host, so the test waits
		// for it before any tap.
		waitFor(() -> detail.findViewById(R.id.eventDetailInvite).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** Taps invite and picks the choice of invitation_type. */
	static void invite(EventDetailActivity detail, int choice) {
		detail.findViewById(R.id.eventDetailInvite).performClick();
		// The dialog's item index picks the kind of invitation: in these tests 0 is players, 1
		// Facebook friends and 2 an e-mail contact.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	/** Ticks the rows of my network in the players selector and returns with OK. */
	static void pickPlayer(EventDetailActivity detail, int... rows) throws Exception {
		invite(detail, 0);
		Activity selector = follow(detail);
		final ListView list = selector.findViewById(android.R.id.list);
		// The two rows are Bob and Carl, made by players.
		waitFor(() -> list.getCount() == 2);
		// Passing no rows leaves nothing ticked before OK.
		for (int row : rows) {
			list.performItemClick(list.getChildAt(row), row, 0);
		}
		selector.findViewById(R.id.okBtn).performClick();
		returnTo(detail, selector);
	}

	@Test
	public void invitePlayersContactAndFacebookFriend() throws Exception {
		String[][] made = players();
		String event = made[3][0];
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Session.openForTest(new GraphUser("10", "Ann Test"), "token",
				Arrays.asList(new GraphUser("11", "Fay Friend"), new GraphUser("12", "Gus Friend")));
		EventDetailActivity detail = open(made[0], event);
		String sent = detail.getString(R.string.invitations_sent_msg);

		pickPlayer(detail, 0);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(sent, ShadowToast.getTextOfLatestToast());
		JSONArray invited = api("GET", event + "invitations/", null, made[0]).getJSONArray("objects");
		assertEquals(1, invited.length());
		// Row 0 was Bob, so the invitation names his resource uri as guest, and he is told by a
		// notification.
		assertEquals(made[1][3], invited.getJSONObject(0).getString("guest_player"));
		JSONObject told = api("GET", "/api/v1/notifications/", null, made[1]).getJSONArray("objects").getJSONObject(0);
		assertEquals("events_event_invitation_received", told.getString("label"));
		assertEquals(event, told.getJSONObject("meta").getJSONObject("event").getString("resource_uri"));

		// E-mail: the picked contact's every address.
		invite(detail, 2);
		Intent pick = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picker's result is the contact uri ending in 7, which Contacts answers with two
		// addresses; each becomes its own invitation, at positions 1 and 2.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(sent, ShadowToast.getTextOfLatestToast());
		invited = api("GET", event + "invitations/", null, made[0]).getJSONArray("objects");
		assertEquals("zoe@mail.example", invited.getJSONObject(1).getString("email"));
		assertEquals("zoe@work.example", invited.getJSONObject(2).getString("email"));

		// Facebook: the ticked friend, by id and name.
		invite(detail, 1);
		Activity picker = follow(detail);
		final ListView friends = picker.findViewById(android.R.id.list);
		waitFor(() -> friends.getCount() == 2);
		// Row 1 of the two session friends is Gus, id 12.
		friends.performItemClick(friends.getChildAt(1), 1, 0);
		picker.findViewById(R.id.okBtn).performClick();
		returnTo(detail, picker);
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals(sent, ShadowToast.getTextOfLatestToast());
		invited = api("GET", event + "invitations/", null, made[0]).getJSONArray("objects");
		assertEquals(4, invited.length());
		assertEquals("12", invited.getJSONObject(3).getString("facebook_user_id"));
		assertEquals("Gus Friend", invited.getJSONObject(3).getString("facebook_name"));
	}

	@Test
	public void emptySelectionSendsNothingAndRefusedInvitationSaysSo() throws Exception {
		String[][] made = players();
		String event = made[3][0];
		// Bob joins the event before anyone invites him.
		api("POST", event + "players/", new JSONObject().put("side", 2), made[1]);
		EventDetailActivity detail = open(made[0], event);

		pickPlayer(detail);
		// The condition is always true, so the looper is idled once; any toast from the empty pick
		// would have shown by then.
		waitFor(() -> true);
		assertEquals(0, ShadowToast.shownToastCount());

		pickPlayer(detail, 0);
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		// Bob is already in the event, so his invitation fails, the failure toast shows, and
		// nothing is stored.
		assertEquals(detail.getString(R.string.invitations_failed_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(0, api("GET", event + "invitations/", null, made[0]).getJSONArray("objects").length());
	}
}
