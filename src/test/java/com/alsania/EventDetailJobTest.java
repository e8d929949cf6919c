/*
 * Checks EventDetailActivity against events that signed-up test users create and change through
 * the api helper. It covers answering an invitation as not going, joining and leaving a side,
 * moving on to the venue, invitations and player screens, owner editing and reload, a join the
 * server refuses, and the participant list of a one-sided event. It also parses events with
 * missing names, and opens an event object that is out of date.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alsania.client.AlsaniaSports;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.model.AlsaniaFactory;
import com.alsania.model.SportEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so the participants below the header are laid out. */
@Config(qualifiers = "h1024dp")
public class EventDetailJobTest extends JobTestBase {

	/**
	 * Writes name, start date and the fixed sport "/api/v1/sports/5/" (shown as "Football" below)
	 * into the caller's JSONObject, then posts it as the owner and returns the new event's
	 * resource_uri.
	 */
	static String event(String[] owner, String name, String start, JSONObject more) throws Exception {
		return api("POST", "/api/v1/events/", more.put("name", name).put("start_date", start)
				.put("sport", "/api/v1/sports/5/"), owner).getString("resource_uri");
	}

	/**
	 * Opens by uri only, so the activity loads the event itself.
	 */
	static EventDetailActivity open(String eventUri) {
		return start(EventDetailActivity.class, new Intent().putExtra(EventDetailActivity.EVENT_URI, eventUri));
	}

	@Test
	public void invitedPlayerSeesEventSaysNotGoingJoinsAndLeaves() throws Exception {
		String[] ann = signUp("Ann");
		String[] bob = signUp("Bob");
		String venue = api("POST", "/api/v1/venues/", new JSONObject().put("name", "Stade")
				.put("location", new JSONObject().put("name", "Paris").put("address", "1 rue du Stade")
						.put("coordinates", new JSONObject().put("latitude", 48.85).put("longitude", 2.35)))
				.put("sports", new JSONArray().put("/api/v1/sports/5/")), bob).getString("resource_uri");
		final String event = event(bob, "Five a side", "2099-05-01T18:00:00", new JSONObject().put("venue", venue));
		// Index 3 of a signUp result is what the API takes as the player reference.
		api("POST", event + "invitations/", new JSONObject().put("player", ann[3]), bob);
		signIn(ann);

		final EventDetailActivity detail = open(event);
		final ViewGroup rsvp = detail.findViewById(R.id.rsvp_ab_layout);
		// Waits for both the RSVP bar and the first participant row, since the event and its
		// players load separately.
		waitFor(() -> rsvp.getVisibility() == View.VISIBLE && detail.findViewById(R.id.playerName1TV) != null);
		assertEquals("Five a side", text(detail, R.id.eventNameTV));
		assertEquals("Football", text(detail, R.id.sportNameTV));
		assertEquals("Stade", ((GenericDetailCell) detail.findViewById(R.id.locationDetailCell)).getTitle());
		assertEquals("1", ((GenericDetailCell) detail.findViewById(R.id.invitationsDetailCell)).getDetail());
		// The owner who created the event already appears as its first participant.
		assertEquals("Bob Test", text(detail, R.id.playerName1TV));

		// Not going refuses the invitation.
		rsvp.getChildAt(2).performClick();
		waitFor(() -> rsvp.getVisibility() == View.GONE);
		// The refusal is stored on the invitation as status 2.
		assertEquals(2, api("GET", event + "invitations/", null, bob).getJSONArray("objects").getJSONObject(0).getInt("status"));

		// The join cell of side B joins, and the same cell then leaves.
		detail.findViewById(R.id.participant2Join).performClick();
		waitFor(() -> "Leave".equals(text(detail, R.id.participant2Join)));
		// Index 1 is Ann, because the owner Bob is listed first.
		JSONObject joined = api("GET", event + "players/", null, bob).getJSONArray("objects").getJSONObject(1);
		assertEquals(ann[3], joined.getString("player"));
		// Side 2 because the join cell of the second side was tapped.
		assertEquals(2, joined.getInt("side"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.eventDetailInvite).getVisibility());
		detail.findViewById(R.id.participant2Join).performClick();
		waitFor(() -> "Join side".equals(text(detail, R.id.participant2Join)));
		// Leaving through the same cell removes Ann, leaving only the owner.
		assertEquals(1, api("GET", event + "players/", null, bob).getJSONArray("objects").length());

		detail.findViewById(R.id.locationDetailCell).performClick();
		// The location cell starts the venue screen with the venue uri as its "venue_uri" extra.
		Intent venueDetail = shadowOf(detail).getNextStartedActivity();
		assertEquals(VenueDetailActivity.class.getName(), venueDetail.getComponent().getClassName());
		assertEquals(venue, venueDetail.getStringExtra("venue_uri"));

		detail.findViewById(R.id.invitationsDetailCell).performClick();
		Activity invitations = follow(detail);
		final ListView invited = invitations.findViewById(android.R.id.list);
		waitFor(() -> invited.getCount() == 1);
		// Tapping the single invited row opens that player's detail screen.
		invited.performItemClick(null, 0, 0);
		Activity player = follow(invitations);
		assertTrue(player instanceof PlayerDetailActivity);
		assertEquals("Ann Test", text(player, R.id.playerNameTV));
	}

	@Test
	public void ownerEditsNoPlayerInvitedAndRefusedJoin() throws Exception {
		String[] ann = signUp("Ann");
		String[] bob = signUp("Bob");
		final String mine = event(ann, "Mine", "2099-05-01T18:00:00", new JSONObject());
		// Invites by e-mail someone with no account, so the invitations list holds no Alsania
		// player.
		api("POST", mine + "invitations/", new JSONObject().put("email", "zoe@mail.example"), ann);
		String past = event(bob, "Old match", "2001-05-01T18:00:00", new JSONObject());
		signIn(ann);

		final EventDetailActivity detail = open(mine);
		final GenericDetailCell invitations = detail.findViewById(R.id.invitationsDetailCell);
		waitFor(() -> "1".equals(invitations.getDetail()) && detail.findViewById(R.id.playerName1TV) != null);
		// The tap does nothing until the invitations have loaded.
		waitFor(() -> {
			invitations.performClick();
			return detail.getString(R.string.no_alsania_player_found_msg).equals(ShadowToast.getTextOfLatestToast());
		});
		// No activity was started by any of those taps.
		assertNull(shadowOf(detail).getNextStartedActivity());

		// Edit opens the form with the event; coming back reloads it.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.editTV).getVisibility());
		detail.findViewById(R.id.editTV).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewEventActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(mine, ((SportEvent) edit.getSerializableExtra("event_object")).getResourceUri());
		// Bob joins side 2 behind the activity's back, so only a reload can show him.
		api("POST", mine + "players/", new JSONObject().put("side", 2), bob);
		// Returning RESULT_OK from the edit form makes the detail reload, which the test sees as
		// Bob appearing in row 2.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> "Bob Test".equals(text(detail, R.id.playerName2TV)));

		// A join the server refuses shows its message.
		final EventDetailActivity old = open(past);
		waitFor(() -> old.findViewById(R.id.participant1Join) != null);
		// The edit control is hidden on an event the signed-in user does not own.
		assertEquals(View.INVISIBLE, old.findViewById(R.id.editTV).getVisibility());
		// Posting a result closes the past event, so the join below is refused with the server's
		// message and the player count stays at 1.
		api("POST", past + "result/", new JSONObject().put("workout", true), bob);
		old.findViewById(R.id.participant1Join).performClick();
		waitFor(() -> "This event is closed.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, api("GET", past + "players/", null, bob).getJSONArray("objects").length());
	}

	@Test
	public void twoSidedEventListsEveryPlayerOfTheOnlyFilledSide() throws Exception {
		String[] ann = signUp("Ann");
		String[] bob = signUp("Bob");
		String event = event(ann, "Side A only", "2099-05-01T18:00:00", new JSONObject());
		api("POST", event + "players/", new JSONObject().put("side", 1), bob);
		signIn(ann);

		final EventDetailActivity detail = open(event);
		final ListView participants = detail.findViewById(android.R.id.list);
		waitFor(() -> detail.findViewById(R.id.playerName1TV) != null);
		// With only side A filled, each name appears exactly once, in a side-one name view.
		for (String name : new String[] { "Ann Test", "Bob Test" }) {
			ArrayList<View> found = new ArrayList<View>();
			participants.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
			assertEquals(name, 1, found.size());
			assertEquals(R.id.playerName1TV, found.get(0).getId());
		}
	}

	/** Server data whose meta.location, or whose meta.sport not yet cached, lacks a name still gives the event. */
	@Test
	public void eventWithoutLocationOrSportNameStillParses() throws Exception {
		String[] ann = signUp("Ann");
		String event = event(ann, "Nameless", "2099-05-01T18:00:00", new JSONObject().put("venue", venueAt(ann, 48.85, 2.35, "Paris")));
		// Points sport at an uncached uri and removes both names, to show parsing tolerates them.
		JSONObject json = api("GET", event, null, ann).put("sport", "/api/v1/sports/99/");
		json.getJSONObject("meta").getJSONObject("location").remove("name");
		json.getJSONObject("meta").getJSONObject("sport").remove("name");
		SportEvent parsed = AlsaniaFactory.parseSportEventJSON(RuntimeEnvironment.getApplication(), json);
		assertEquals(48.85, parsed.getLocation().getCoordinates().getLatitude(), 0);
		// Parsing did not add the unknown sport to the cache.
		assertNull(AlsaniaSports.cachedSport("/api/v1/sports/99/"));
	}

	/** Opened from a list that still counts its owner, who has left since: no players, its join row. */
	@Test
	public void eventLeftSinceListedOffersItsJoinRow() throws Exception {
		String[] ann = signUp("Ann");
		String[] bob = signUp("Bob");
		String event = event(bob, "Nobody yet", "2099-05-01T18:00:00", new JSONObject());
		signIn(ann);
		// Parsed while Bob is still a participant, then Bob leaves, so the object handed to the
		// activity is out of date.
		SportEvent listed = AlsaniaFactory.parseSportEventJSON(RuntimeEnvironment.getApplication(), api("GET", event, null, ann));
		api("DELETE", event + "players/", null, bob);

		final EventDetailActivity detail = start(EventDetailActivity.class, new Intent().putExtra(EventDetailActivity.EVENT_OBJECT, listed));
		// The activity reloads the players and, finding none, shows the join row with no player
		// name.
		waitFor(() -> "Join side".equals(text(detail, R.id.participant1Join)));
		assertNull(detail.findViewById(R.id.playerName1TV));
	}
}
