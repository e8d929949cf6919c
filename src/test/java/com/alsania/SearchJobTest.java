/*
 * Searches events, players and venues through the search screen, filtered by keywords, one sport
 * and a place, and checks the names each result screen shows. Each test seeds players, venues and
 * events in its own town with player, venue and event. It then opens the home screen once that
 * screen shows the nearby venue count the test expects. search taps a mode, types the keywords and
 * follows to the result screen. shown reads that screen as names: marker titles on the venue map,
 * list rows otherwise.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.customviews.GenericDetailCell;
import com.alsania.model.Player;
import com.alsania.model.Sport;
import com.alsania.model.SportEvent;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Each test plays in a town of its own (other tests make nothing there), on one meridian. */
public class SearchJobTest extends JobTestBase {

	/**
	 * The towns differ only in latitude on the shared longitude LON. Offsets of 0.01 and 0.02 keep
	 * a town's players and venues near each other, while Lille and Valence lie far from Dijon.
	 */
	private static final double DIJON = 47.322, LILLE = 50.63, VALENCE = 44.93, LON = 5.041;

	private static String[] player(String name, double latitude, String town, int sport) throws Exception {
		String[] player = signUp(name, latitude, LON, town);
		api("PATCH", player[3] + "sport-profiles/", new JSONObject().put("sports",
				new JSONArray().put(new JSONObject().put("sport", sport).put("skill_level", 1))), player);
		return player;
	}

	private static String venue(String[] owner, String name, double latitude, int sport) throws Exception {
		return api("POST", "/api/v1/venues/", new JSONObject().put("name", name).put("sports", new JSONArray().put("/api/v1/sports/" + sport + "/"))
				.put("location", new JSONObject().put("name", name).put("coordinates",
						new JSONObject().put("latitude", latitude).put("longitude", LON))), owner).getString("resource_uri");
	}

	private static void event(String[] owner, String name, int days, int sport, String venue) throws Exception {
		// days * 86400000L is worked out as a long, one day being 86400000 ms; 21 days gives
		// 1,814,400,000 ms. A negative count, as for Old Mustard Cup, gives a start in the past.
		// The format has no zone, so the JVM's default zone applies.
		String start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
		api("POST", "/api/v1/events/", new JSONObject().put("name", name).put("start_date", start)
				.put("sport", "/api/v1/sports/" + sport + "/").put("venue", venue), owner);
	}

	private static InitialActivity home(String[] player, final String nearbyVenues) throws Exception {
		storeLogin(player);
		final InitialActivity home = start(InitialActivity.class, null);
		// Waiting for the expected count makes the home screen finish loading before the test taps
		// it, and checks which venues lie near the player.
		waitFor(() -> ((TextView) home.findViewById(R.id.venuesCountTxt)).getText().toString().equals(nearbyVenues));
		return home;
	}

	/** Taps the row of tennis (sport 3) in a list of sports. */
	private static void pickTennis(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Every row holding a Sport with id 3 is clicked, not only the first. Rows of other types
		// are skipped, and with no such row nothing is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof Sport && ((Sport) list.getAdapter().getItem(i)).getId() == 3) {
				list.performItemClick(null, i, 0);
			}
		}
	}

	/** Types the keywords, taps search and returns the screen that shows what was found. */
	private static Activity search(final Activity search, int mode, String keywords) throws Exception {
		search.findViewById(mode).performClick();
		((EditText) search.findViewById(R.id.searchText)).setText(keywords);
		search.findViewById(android.R.id.button1).performClick();
		// peekNextStartedActivity leaves the started intent in Robolectric's queue, unlike
		// getNextStartedActivity.
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		return follow(search);
	}

	private static List<String> shown(Activity screen) {
		List<String> names = new ArrayList<String>();
		if (screen instanceof VenuesMapActivity) {
			for (Marker marker : map(screen, R.id.mapFragment).getMarkers()) {
				names.add(marker.getTitle());
			}
		} else {
			ListView list = (ListView) screen.findViewById(android.R.id.list);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof SportEvent || item instanceof Player) { // not the section letters
					names.add(item instanceof Player ? ((Player) item).getFirstName() : ((SportEvent) item).getName());
				}
			}
		}
		return names;
	}

	@Test
	public void searchEventsPlayersAndVenuesByKeywordsSportAndPlace() throws Exception {
		String[] marc = player("Marc", DIJON, "Dijon", 3);
		String[] paula = player("Paula", DIJON + 0.01, "Dijon", 3);
		player("Tom", DIJON + 0.01, "Dijon", 5);
		String[] lena = player("Lena", LILLE, "Lille", 3);
		String club = venue(paula, "Moutarde Tennis Club", DIJON + 0.02, 3);
		String stadium = venue(paula, "Moutarde Stadium", DIJON + 0.02, 5);
		String lille = venue(lena, "Moutarde Lille Club", LILLE, 3);
		for (int day = 1; day <= 21; day++) { // one page more than a page holds
			event(paula, "Mustard Cup", day, 3, club);
		}
		event(paula, "Mustard Derby", 2, 5, stadium);
		event(paula, "Old Mustard Cup", -2, 3, club);
		event(lena, "Lille Mustard Cup", 1, 3, lille);
		InitialActivity home = home(marc, "2");

		// from the title bar's search control; the place is my own
		home.findViewById(R.id.searchIV).performClick();
		Activity search = follow(home);
		GenericDetailCell place = (GenericDetailCell) search.findViewById(R.id.locationDetailCell);
		assertEquals("Dijon", place.getDetail());
		search.findViewById(R.id.sportsDetailCell).performClick();
		Activity sports = follow(search);
		pickTennis(sports);
		returnTo(search, sports);
		assertEquals("Tennis", ((GenericDetailCell) search.findViewById(R.id.sportsDetailCell)).getDetail());

		final Activity events = search(search, R.id.searchEventsBtn, "mustard");
		// Waiting for all 21 means the list loaded past its first page. Mustard Derby (sport 5),
		// the past Old Mustard Cup and the Lille one are left out by sport, date and place.
		waitFor(() -> shown(events).size() == 21);
		assertEquals(Collections.nCopies(21, "Mustard Cup"), shown(events));
		// An empty keyword still filters by tennis and Dijon: Tom plays sport 5, Lena is in Lille,
		// and Marc, who is searching, is not listed.
		assertEquals(Arrays.asList("Paula"), shown(search(search, R.id.searchPlayersBtn, "")));
		// Only the tennis venue near Dijon matches; Moutarde Stadium is sport 5 and the Lille club
		// is far away.
		assertEquals(Arrays.asList("Moutarde Tennis Club"), shown(search(search, R.id.searchVenuesBtn, "moutarde")));

		// all sports, no place: anywhere
		search.findViewById(R.id.sportsDetailCell).performClick();
		sports = follow(search);
		((ListView) sports.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		returnTo(search, sports);
		place.performClick();
		Activity where = follow(search);
		where.findViewById(R.id.noLocation).performClick();
		returnTo(search, where);
		// With no place and all sports, the same keyword matches all three venues, in the order
		// given.
		assertEquals("", place.getDetail());
		assertEquals(Arrays.asList("Moutarde Lille Club", "Moutarde Stadium", "Moutarde Tennis Club"),
				shown(search(search, R.id.searchVenuesBtn, "moutarde")));

		// nothing found, searched with the keyboard's action: the list says so
		search.findViewById(R.id.searchEventsBtn).performClick();
		((EditText) search.findViewById(R.id.searchText)).setText("nobody moutarde");
		((EditText) search.findViewById(R.id.searchText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Activity nobody = follow(search);
		assertEquals(0, shown(nobody).size());
		assertEquals(View.VISIBLE, nobody.findViewById(android.R.id.empty).getVisibility());

		search.findViewById(R.id.cancelTV).performClick();
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(search).getResultCode());
	}

	@Test
	public void venuesOnlyFromTheNewEventWizardReturnsThePickedVenue() throws Exception {
		String[] marc = player("Marc", VALENCE, "Valence", 3);
		venue(marc, "Drome Courts", VALENCE + 0.02, 3);
		venue(marc, "Drome Pitch", VALENCE + 0.02, 5);
		InitialActivity home = home(marc, "2");
		home.findViewById(R.id.addEvent).performClick();
		Activity wizard = follow(home);
		pickTennis(wizard);
		viewWithText(wizard, R.string.next_btn).performClick();
		// Idling the main looper lets the pager settle on the venues page before its search button
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle(); // the pager shows the venues page
		viewWithText(wizard, R.string.search_btn).performClick();
		Activity search = follow(wizard);
		// Opened from the wizard, the search hides its mode buttons and keeps the tennis sport
		// picked there.
		assertEquals(View.GONE, search.findViewById(R.id.searchButtonsLayout).getVisibility());
		assertEquals("Tennis", ((GenericDetailCell) search.findViewById(R.id.sportsDetailCell)).getDetail());

		Activity map = search(search, R.id.searchVenuesBtn, "drome");
		assertEquals(Arrays.asList("Drome Courts"), shown(map));
		map(map, R.id.mapFragment).performInfoWindowClick(map(map, R.id.mapFragment).getMarkers().get(0));
		returnTo(search, map);
		// Picking the marker closes the map and then the search, carrying the venue back to the
		// wizard, which moves to page 3 and shows its name.
		assertTrue(search.isFinishing());
		returnTo(wizard, search);
		assertEquals(3, ((ViewPager) wizard.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("Drome Courts", ((TextView) wizard.findViewById(R.id.venueNameTV)).getText().toString());
	}

	@Test
	public void aSearchTheServerCannotAnswerSaysNothingWasFound() throws Exception {
		String[] marc = player("Marc", VALENCE, "Valence", 3);
		// The second entry is swapped for "revoked". The nearby count of "0" and the search below
		// show the server's answers failing.
		InitialActivity home = home(new String[] { marc[0], "revoked", marc[2], marc[3] }, "0");
		home.findViewById(R.id.searchIV).performClick();
		final Activity search = follow(home);
		search.findViewById(android.R.id.button1).performClick();
		waitFor(() -> search.getString(R.string.no_events_events_found_lbl).equals(ShadowToast.getTextOfLatestToast()));
		// A failed search shows the no-events toast and starts no result screen.
		assertEquals(null, shadowOf(search).getNextStartedActivity());
	}
}
