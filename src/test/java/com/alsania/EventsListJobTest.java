/*
 * Checks that events other players made are counted on the home screen, listed, opened and mapped,
 * and that a venue's event list pages in more than twenty events. Data is created on the fresh
 * server through the JobTestBase API helpers. The screens are then driven by clicks and opened
 * with follow, while waitFor polls until background loads fill the views.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsania.model.SportEvent;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.Test;

public class EventsListJobTest extends JobTestBase {

	@Test
	public void suggestedEventsListedAndMapped() throws Exception {
		String[] bob = signUp("Bob");
		footballMatch(bob, "Morning match", venueAt(bob, 48.80, 2.30, "Paris South"), 2);
		footballMatch(bob, "Evening match", venueAt(bob, 48.90, 2.40, "Paris North"), 3);
		// Ann signs up after Bob's matches exist, so both upcoming matches are there when her home
		// screen loads its counter.
		final InitialActivity home = signIn(signUp("Ann"));
		final TextView suggested = (TextView) home.findViewById(R.id.eventsCounterTxt);
		waitFor(() -> "2".equals(suggested.getText().toString()));
		((View) suggested.getParent()).performClick();
		// The click on the counter's parent, not the counter itself, starts the list; follow
		// builds the activity it started.
		EventsActivity list = (EventsActivity) follow(home);

		ListView rows = (ListView) list.findViewById(android.R.id.list);
		waitFor(() -> rows.getChildCount() == 2);
		// Row 1 is the later match, starting in 3 days against the other's 2.
		View row = rows.getChildAt(1);
		assertEquals("Evening match", text(row, R.id.eventNameTV));
		assertEquals("Stade", text(row, R.id.eventLocationTV));
		// The detail screen receives the whole event object under event_object, checked by its
		// name.
		rows.performItemClick(row, 1, 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Evening match", ((SportEvent) detail.getSerializableExtra("event_object")).getName());

		list.findViewById(R.id.eventsMapBtn).performClick();
		EventsMapActivity mapScreen = (EventsMapActivity) follow(list);
		GoogleMap map = map(mapScreen, R.id.mapFragment);
		assertEquals(2, map.getMarkers().size());
		assertEquals("Morning match", map.getMarkers().get(0).getTitle());
		assertEquals("Evening match", map.getMarkers().get(1).getTitle());
		// 48.85 and 2.35 are the midpoints of the two venues, (48.80 + 48.90) / 2 and (2.30 +
		// 2.40) / 2, so the camera sits between the markers.
		assertEquals(48.85, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(2.35, map.getCameraPosition().target.longitude, 1e-6);
	}

	/** A venue's events come 20 to a page: the list adds the next page from its URL, and maps it too. */
	@Test
	public void venueEventsListAddsTheNextPage() throws Exception {
		String[] ann = signUp("Ann");
		String venue = venueAt(ann, 48.86, 2.35, "Paris");
		// Ann adds the venue to her own venues so it shows in her venue list.
		api("POST", ann[3] + "venues/", new JSONObject().put("venue", venue), ann);
		String[] bob = signUp("Bob");
		// Twenty-one matches is one more than a page; match i starts i days out, so Match 21 comes
		// last.
		for (int i = 1; i <= 21; i++) {
			footballMatch(bob, "Match " + i, venue, i);
		}
		InitialActivity home = signIn(ann);
		tapButton(home, R.string.venues_lbl);
		Activity venues = follow(home);
		final ListView venueRows = (ListView) venues.findViewById(android.R.id.list);
		waitFor(() -> venueRows.getCount() == 2);
		venueRows.performItemClick(venueRows.getChildAt(0), 0, 0);
		final VenueDetailActivity venueDetail = (VenueDetailActivity) follow(venues);
		waitFor(() -> venueDetail.events != null);
		// The venue screen holds only the first page of 20.
		assertEquals(20, venueDetail.events.size());
		venueDetail.findViewById(R.id.venueEventsDetailCell).performClick();
		EventsActivity list = (EventsActivity) follow(venueDetail);

		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// A count of 21 shows the list fetched the second page, whose single event, Match 21, sits
		// at position 20.
		waitFor(() -> rows.getCount() == 21);
		assertEquals("Match 21", ((SportEvent) rows.getItemAtPosition(20)).getName());
		list.findViewById(R.id.eventsMapBtn).performClick();
		assertEquals(21, map(follow(list), R.id.mapFragment).getMarkers().size());
	}
}
