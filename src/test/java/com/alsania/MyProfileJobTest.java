/*
 * Exercises the profile screen against the test server: the player's header, the upcoming and past
 * events list, changing sports, setting the place played in, and both ways of logging out.
 * Geocoder lookups are replaced by Robolectric shadows, so the map search and map taps give fixed
 * addresses. The second test also shows that a place the server refuses leaves the stored one
 * unchanged, and that offline the location cell still opens the map.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.alsania.client.AlsaniaAuthentication;
import com.alsania.client.AlsaniaSports;
import com.alsania.customviews.GenericDetailCell;
import com.alsania.model.Sport;
import com.alsania.model.SportEvent;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class MyProfileJobTest extends JobTestBase {

	/** A place on the map that has a country but no name. */
	@Implements(Geocoder.class)
	public static class NamelessGeocoder {
		/**
		 * Every reverse lookup returns one French address that has only a country code, so the map
		 * marker's title falls back to "FR" and the server refuses the place as having no name.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address address = new Address(Locale.FRANCE);
			address.setCountryCode("FR");
			return Arrays.asList(address);
		}
	}

	/**
	 * Signs in, waits until more than one sport is cached, then taps the profile button and
	 * returns the screen it started.
	 */
	private static Activity openProfile(String[] me) throws Exception {
		InitialActivity home = signIn(me);
		waitFor(() -> AlsaniaSports.cachedSports().size() > 1);
		viewWithText(home, R.string.my_profile_btn).performClick();
		return follow(home);
	}

	/**
	 * Clicks every row whose sport name equals the given one, which toggles that row. A name that
	 * is not in the list clicks nothing, and a repeated name toggles each copy.
	 */
	private static void tick(ListView sports, String name) {
		for (int i = 0; i < sports.getCount(); i++) {
			if (((Sport) sports.getItemAtPosition(i)).getName().equals(name)) {
				sports.performItemClick(null, i, 0);
			}
		}
	}

	@Test
	@Config(shadows = PlaceGeocoder.class)
	public void profileSportsPlaysInAndLogout() throws Exception {
		String[] me = signUp("Lea");
		// Gives the account exactly one sport, which the sports cell later reports as "1 sports".
		api("PATCH", me[3] + "sport-profiles/", new JSONObject().put("sports", new JSONArray().put(new JSONObject().put("sport", 1))), me);
		String venue = venueAt(me, 48.86, 2.35, "Paris");
		footballMatch(me, "Next match", venue, 2);
		footballMatch(me, "Old match", venue, -2);
		// Registers Lyon with the PlaceGeocoder shadow this test runs under, so that searching the
		// map by name can find it.
		PlaceGeocoder.add("Lyon", "FR", 45.76, 4.83);
		Activity profile = openProfile(me);

		ListView list = (ListView) profile.findViewById(R.id.upcomingPastEventsLV);
		GenericDetailCell sports = (GenericDetailCell) profile.findViewById(R.id.sportsDetailCell);
		// The list mixes other rows with events; with one upcoming and one past match the events
		// sit at positions 2 and 4, the past one last. Waiting on both events and on the sports
		// count makes sure all three loads have finished.
		waitFor(() -> list.getItemAtPosition(4) instanceof SportEvent && list.getItemAtPosition(2) instanceof SportEvent
				&& sports.getDetail().equals("1 sports"));
		assertEquals("Lea Test", ((TextView) profile.findViewById(R.id.playerNameTV)).getText().toString());
		assertTrue(((TextView) profile.findViewById(R.id.myProfileActivityAgeGenderTV)).getText().toString().endsWith(", Male"));
		assertEquals("Paris", ((TextView) profile.findViewById(R.id.locationTextView)).getText().toString());
		assertEquals("Old match", ((SportEvent) list.getItemAtPosition(4)).getName());
		list.performItemClick(null, 2, 0);
		Intent open = shadowOf(profile).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("Next match", ((SportEvent) open.getSerializableExtra("event_object")).getName());

		// Running off, tennis and football on.
		sports.performClick();
		Activity select = follow(profile);
		// The selection screen receives the sports already on the profile as resource URIs, here
		// only the one set above.
		assertEquals(Arrays.asList("/api/v1/sports/1/"), select.getIntent().getStringArrayListExtra("sports_uri"));
		ListView sportsList = (ListView) select.findViewById(android.R.id.list);
		tick(sportsList, "running");
		tick(sportsList, "tennis");
		tick(sportsList, "football");
		select.findViewById(R.id.okBtn).performClick();
		returnTo(profile, select);
		waitFor(() -> sports.getDetail().equals("2 sports"));
		JSONArray profiles = api("GET", me[3] + "sport-profiles/", null, me).getJSONArray("objects");
		assertEquals(2, profiles.length());
		// org.json escapes each slash as backslash-slash when it writes text, which is why the
		// search strings double the backslashes.
		assertTrue(profiles.toString().contains("sports\\/3\\/") && profiles.toString().contains("sports\\/5\\/"));

		// Plays in Lyon, found by name on the map.
		profile.findViewById(R.id.locationDetailCell).performClick();
		Activity map = follow(profile);
		((SearchView) map.findViewById(R.id.searchView)).setQuery("Lyon", true);
		waitFor(() -> "Lyon".equals(map(map, R.id.mapFragment).getMarkers().get(0).getTitle()));
		map.findViewById(R.id.okBtn).performClick();
		returnTo(profile, map);
		// The toast appears only after the server has accepted the new place, so it is the signal
		// to check the label and the stored location.
		waitFor(() -> profile.getString(R.string.plays_in_set_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Lyon", ((TextView) profile.findViewById(R.id.locationTextView)).getText().toString());
		assertEquals("Lyon", api("GET", me[3], null, me).getJSONObject("location").getString("name"));

		// The title bar's logout.
		profile.findViewById(R.id.editTV).performClick();
		assertTrue(profile.isFinishing());
		assertNull(AlsaniaAuthentication.getAuthenticatedUser());
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("alsania_preferences", Context.MODE_PRIVATE)
				.getString("api_key", null));
	}

	@Test
	@Config(shadows = NamelessGeocoder.class)
	public void refusedPlaceShowsServerReasonAndMenuLogsOut() throws Exception {
		String[] me = signUp("Ines");
		Activity profile = openProfile(me);
		profile.findViewById(R.id.locationDetailCell).performClick();
		Activity map = follow(profile);
		// The tap lands on open sea; the nameless geocoder still returns an address, and its
		// marker shows only the country code.
		map(map, R.id.mapFragment).performMapClick(new LatLng(44.0, -20.0));
		waitFor(() -> "FR".equals(map(map, R.id.mapFragment).getMarkers().get(0).getTitle()));
		map.findViewById(R.id.okBtn).performClick();
		returnTo(profile, map);
		// The server rejects a place with no name; its status reason becomes the toast, and the
		// stored location stays Paris.
		waitFor(() -> "Bad Request".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Paris", api("GET", me[3], null, me).getJSONObject("location").getString("name"));

		// A PopupMenu provides an empty Menu for onCreateOptionsMenu to fill; invoking its first
		// item is how the test triggers the options menu's logout.
		Menu menu = new PopupMenu(profile, null).getMenu();
		profile.onCreateOptionsMenu(menu);
		menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
		assertTrue(profile.isFinishing());
		assertNull(AlsaniaAuthentication.getAuthenticatedUser());

		// Offline the player is not fetched: the place cell still opens the map, with nothing set.
		storeLogin(me);
		AlsaniaAuthentication.rebuild(profile);
		server.stop();
		Activity offline = start(MyProfileActivity.class, null);
		offline.findViewById(R.id.locationDetailCell).performClick();
		assertNull(shadowOf(offline).getNextStartedActivity().getSerializableExtra(LocationMapActivity.LOCATION_OBJECT));
	}
}
