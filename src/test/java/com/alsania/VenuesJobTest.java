/*
 * Covers venues: nearby venues on the map, a venue's detail with its events count, directions and
 * favourite toggle, and the profile that loads Marc's sports. It also walks the new-venue wizard,
 * from place search and the location listener to the form. Each test makes venues in a town of its
 * own, then home gives Marc tennis, stores his login and opens the home screen. The test then
 * waits for the nearby count. The second test covers a favourite removed elsewhere, a venue that
 * does not exist and a venue with no place.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alsania.customviews.GenericDetailCell;
import com.alsania.model.Venue;
import com.google.android.gms.maps.GoogleMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The PlaceGeocoder shadow answers place searches with what PlaceGeocoder.add registered, which
 * the Seynod search below relies on.
 */
@Config(shadows = JobTestBase.PlaceGeocoder.class)
public class VenuesJobTest extends JobTestBase {

	private static JSONObject venue(String name, String town, String street, double latitude, double longitude, int sport) throws Exception {
		// The location's name is the town and its address the street; the detail screen shows them
		// as the two lines of its address cell.
		return new JSONObject().put("name", name).put("sports", new JSONArray().put("/api/v1/sports/" + sport + "/"))
				.put("location", new JSONObject().put("name", town).put("address", street).put("coordinates",
						new JSONObject().put("latitude", latitude).put("longitude", longitude)));
	}

	private static JSONArray favourites(String[] player) throws Exception {
		return api("GET", player[3] + "venues/", null, player).getJSONArray("objects");
	}

	/** Signs in Marc (tennis) where Olga made venues (each test in a town of its own) and opens his home. */
	private InitialActivity home(String[] marc) throws Exception {
		api("PATCH", marc[3] + "sport-profiles/", new JSONObject().put("sports",
				new JSONArray().put(new JSONObject().put("sport", 3).put("skill_level", 1))), marc);
		storeLogin(marc);
		// Nothing here waits for the screen to load; each test waits for the nearby count itself.
		return start(InitialActivity.class, null);
	}

	@Test
	public void nearbyVenueToFavouriteThenNewVenueFromMyVenues() throws Exception {
		String[] olga = signUp("Olga", 45.899, 6.129, "Annecy");
		String[] marc = signUp("Marc", 45.899, 6.129, "Annecy");
		JSONObject courts = api("POST", "/api/v1/venues/", venue("Central Courts", "Annecy", "Rue Royale", 45.9, 6.12, 3), olga);
		api("POST", "/api/v1/venues/", venue("Lake Pitch", "Annecy", "Avenue d'Albigny", 45.91, 6.14, 5), olga);
		api("POST", "/api/v1/venues/", venue("Lyon Arena", "Lyon", "Quai Rambaud", 45.74, 4.82, 5), olga);
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L));
		api("POST", "/api/v1/events/", new JSONObject().put("name", "Doubles").put("start_date", tomorrow)
				.put("sport", "/api/v1/sports/3/").put("venue", courts.getString("resource_uri")), olga);
		InitialActivity home = home(marc);
		final TextView nearby = (TextView) home.findViewById(R.id.venuesCountTxt);
		waitFor(() -> nearby.getText().toString().equals("2"));

		// the nearby venues on the map; the list icon opens them as a list, a marker's info window the venue
		((View) nearby.getParent()).performClick();
		Activity mapScreen = follow(home);
		GoogleMap map = map(mapScreen, R.id.mapFragment);
		assertEquals(2, map.getMarkers().size());
		mapScreen.findViewById(R.id.listImageView).performClick();
		// getNextStartedActivity also removes the list screen's intent from Robolectric's queue,
		// leaving the info window's detail screen as the next one started.
		assertEquals(VenuesActivity.class.getName(), shadowOf(mapScreen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Central Courts", map.getMarkers().get(0).getTitle());
		map.performInfoWindowClick(map.getMarkers().get(0));
		final VenueDetailActivity detail = (VenueDetailActivity) follow(mapScreen);
		assertEquals("Central Courts", ((TextView) detail.findViewById(R.id.venueNameTV)).getText().toString());
		// The address cell's title is the location name, a line break, then the street.
		assertEquals("Annecy\nRue Royale", ((GenericDetailCell) detail.findViewById(R.id.venueAddressDetailCell)).getTitle());
		final GenericDetailCell events = (GenericDetailCell) detail.findViewById(R.id.venueEventsDetailCell);
		waitFor(() -> "1".equals(events.getDetail()));
		events.performClick();
		assertEquals(EventsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.venueAddressDetailCell).performClick();
		// The navigation URI carries the venue's latitude then longitude, 45.9 and 6.12 as posted.
		assertEquals("google.navigation:q=45.9,6.12", shadowOf(detail).getNextStartedActivity().getDataString());
		final ToggleButton favourite = (ToggleButton) detail.findViewById(R.id.favouriteBtn);
		favourite.performClick();
		// Waiting for the button to be enabled again is how the test knows the favourite request
		// has finished.
		waitFor(() -> favourite.isEnabled());
		assertTrue(favourite.isChecked());
		assertEquals("Central Courts", favourites(marc).getJSONObject(0).getString("name"));
		viewWithText(detail, R.string.new_event_btn).performClick();
		// New event passes the whole Venue as a serializable extra, with the same resource URI as
		// the posted venue.
		assertEquals(courts.getString("resource_uri"), ((Venue) shadowOf(detail).getNextStartedActivity().getSerializableExtra(NewEventActivity.VENUE_OBJECT)).getResourceUri());

		// my profile loads my sports, which a new venue starts with
		viewWithText(home, R.string.my_profile_btn).performClick();
		final Activity profile = follow(home);
		// A sports cell starting with "1 " shows that the one sport from the PATCH has loaded; the
		// new venue below is stored with it.
		waitFor(() -> ((GenericDetailCell) profile.getWindow().getDecorView().findViewById(R.id.sportsDetailCell)).getDetail().startsWith("1 "));

		// my venues: the favourite and the create-venue cell
		ArrayList<View> venuesLabels = new ArrayList<View>();
		home.getWindow().getDecorView().findViewsWithText(venuesLabels, home.getString(R.string.venues_lbl), View.FIND_VIEWS_WITH_TEXT);
		venuesLabels.get(venuesLabels.size() - 1).performClick(); // the button below the nearby count
		Activity mine = follow(home);
		final ListView list = (ListView) mine.findViewById(android.R.id.list);
		// Row 0 is the favourite Central Courts and row 1 is the create-venue cell clicked next.
		waitFor(() -> list.getCount() == 2);
		list.performItemClick(list.getChildAt(1), 1, 0);
		// The place is registered before the wizard is opened with follow, so the wizard's first
		// search can already find it.
		PlaceGeocoder.add("Seynod", "FR", 45.885, 6.11);
		Activity wizard = follow(mine);
		((SearchView) wizard.findViewById(R.id.searchView)).setQuery("Seynod", true);
		final GoogleMap pick = map(wizard, R.id.mapFragment);
		// The submitted query puts a single marker, titled with the place's name, on the wizard's
		// map.
		waitFor(() -> pick.getMarkers().size() == 1 && "Seynod".equals(pick.getMarkers().get(0).getTitle()));
		LocationManager locations = (LocationManager) wizard.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		shadowOf(locations).simulateLocation(fix); // a device fix after the pick stops the updates
		waitFor(() -> shadowOf(locations).getLocationUpdateListeners().isEmpty());
		pick.performInfoWindowClick(pick.getMarkers().get(0));
		ViewPager pager = (ViewPager) wizard.findViewById(R.id.pager);
		// Picking the marker moves the pager to page 1; Next then goes to page 2, which holds the
		// form.
		assertEquals(1, pager.getCurrentItem());
		viewWithText(wizard, R.string.next_btn).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("FR", ((android.widget.Spinner) wizard.findViewById(R.id.countrySpinner)).getSelectedItem());
		wizard.findViewById(R.id.venueCreateBtn).performClick();
		assertEquals(wizard.getString(R.string.venue_create_name_required_lbl), ShadowToast.getTextOfLatestToast());
		((EditText) wizard.findViewById(R.id.venueNameET)).setText("Seynod Courts");
		((EditText) wizard.findViewById(R.id.venueAddressET)).setText("Chemin de la Griaz");
		wizard.findViewById(R.id.venueCreateBtn).performClick();
		waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null);
		// The new venue is index 1 of Marc's favourites, after Central Courts, so creating a venue
		// also makes it a favourite. It is stored with sport 3 and the geocoded latitude 45.885.
		JSONObject made = favourites(marc).getJSONObject(1);
		assertEquals("Seynod Courts", made.getString("name"));
		assertEquals("/api/v1/sports/3/", made.getJSONArray("sports").getString(0));
		assertEquals("Chemin de la Griaz", made.getJSONObject("location").getString("address"));
		assertEquals(45.885, made.getJSONObject("location").getJSONObject("coordinates").getDouble("latitude"), 1e-9);
		// Two screens are started one after the other; the second shows the detail of the new
		// venue.
		Activity opened = follow(follow(wizard));
		assertEquals("Seynod Courts", ((TextView) opened.findViewById(R.id.venueNameTV)).getText().toString());
	}

	@Test
	public void refusedFavouriteChangeAndCreate() throws Exception {
		String[] olga = signUp("Olga", 48.39, -4.49, "Brest");
		String[] marc = signUp("Marc", 48.39, -4.49, "Brest");
		JSONObject courts = api("POST", "/api/v1/venues/", venue("Port Courts", "Brest", "Quai Malbert", 48.38, -4.49, 3), olga);
		// The favourite is posted through the API before the app starts, so the detail screen
		// opens with the toggle checked.
		api("POST", marc[3] + "venues/", new JSONObject().put("venue", courts.getString("resource_uri")), marc);
		InitialActivity home = home(marc);
		final TextView nearby = (TextView) home.findViewById(R.id.venuesCountTxt);
		waitFor(() -> nearby.getText().toString().equals("1"));

		// removed from my favourites elsewhere: removing it here is refused with the server's reason
		Activity detail = start(VenueDetailActivity.class, new Intent().putExtra(VenueDetailActivity.VENUE_URI, courts.getString("resource_uri")));
		final ToggleButton favourite = (ToggleButton) detail.findViewById(R.id.favouriteBtn);
		waitFor(() -> favourite.isChecked());
		// The favourite is deleted behind the screen's back. The screen still shows it checked, so
		// the tap asks to remove it and the server answers Not Found.
		api("DELETE", marc[3] + "venues/" + courts.getInt("id") + "/", null, marc);
		favourite.performClick();
		waitFor(() -> favourite.isEnabled());
		assertEquals("Not Found", ShadowToast.getTextOfLatestToast());

		// a venue that is gone: directions and favourite do nothing
		Activity gone = start(VenueDetailActivity.class, new Intent().putExtra(VenueDetailActivity.VENUE_URI, "/api/v1/venues/999/"));
		// Venue 999 was never made, so the screen has no venue to navigate to or mark.
		gone.findViewById(R.id.venueAddressDetailCell).performClick();
		gone.findViewById(R.id.favouriteBtn).performClick();
		assertNull(shadowOf(gone).getNextStartedActivity());
		assertFalse(((ToggleButton) gone.findViewById(R.id.favouriteBtn)).isChecked());

		// a venue with no place is refused
		final Activity wizard = start(NewVenueActivity.class, null);
		LocationManager locations = (LocationManager) wizard.getSystemService(Context.LOCATION_SERVICE);
		// The wizard starts listening for locations as it opens. Two Next taps leave the map page
		// with no place picked, which ends the listening.
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		viewWithText(wizard, R.string.next_btn).performClick();
		viewWithText(wizard, R.string.next_btn).performClick();
		waitFor(() -> shadowOf(locations).getLocationUpdateListeners().isEmpty()); // the map page left before any fix
		((EditText) wizard.findViewById(R.id.venueNameET)).setText("Nowhere Courts");
		wizard.findViewById(R.id.venueCreateBtn).performClick();
		// Without coordinates the venue is refused and the create-failed toast is shown.
		waitFor(() -> wizard.getString(R.string.failed_to_create_venue_msg).equals(ShadowToast.getTextOfLatestToast()));
		// Within radius 50 of Brest there is still only Port Courts, so nothing was created.
		assertEquals(1, api("GET", "/api/v1/venues/search/?limit=100&latitude=48.39&longitude=-4.49&radius=50", null, marc).getJSONArray("objects").length());
	}
}
