/*
 * Walks through the new-event wizard, a view pager whose pages are sport, time, venue and summary,
 * and checks on the server what each save or delete produced. Shared fields hold the signed-in
 * account, its favourite venue and the home screen, and annAtHome must fill them before any helper
 * runs. Dialogs are confirmed and the main looper is idled explicitly, so picker callbacks run
 * before the next check. A second path starts from a venue, where the venue page is left out, and
 * checks that refusals, local or from the server, keep the form usable.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.client.AlsaniaSports;
import com.alsania.model.Sport;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NewEventJobTest extends JobTestBase {

	private static final String FOOTBALL = "/api/v1/sports/5/";

	/**
	 * Set by annAtHome; every test calls it first, because the helpers and steps below read home,
	 * ann and venue.
	 */
	private InitialActivity home;
	private String[] ann;
	private String venue;

	/** Ann signed in on the home screen, with one favourite venue, "Stade". */
	private void annAtHome() throws Exception {
		ann = signUp("Ann");
		venue = venueAt(ann, 48.86, 2.35, "Paris");
		api("POST", ann[3] + "venues/", new JSONObject().put("venue", venue), ann);
		home = signIn(ann);
		// The wizard's first page is searched for football right away, so the test waits for the
		// sport cache before going on.
		waitFor(() -> AlsaniaSports.cachedSports().size() > 0);
	}

	/**
	 * Runs every task queued on the main looper, so posted dialog and layout work is done before
	 * the next check.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the view of the page at index i, read through the activity's pager adapter field.
	 */
	private static View page(NewEventActivity wizard, int i) {
		return wizard.mNewEventPagerAdapter.getItem(i).getView();
	}

	/**
	 * Confirms the latest AlertDialog. The date, time and duration pickers and the delete prompt
	 * all close through this positive button.
	 */
	private static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Finds football by resource URI rather than by display name; clicking it also moves the pager
	 * on to the time page.
	 */
	private static void tapFootball(NewEventActivity wizard) {
		ListView sports = (ListView) page(wizard, 0).findViewById(android.R.id.list);
		for (int i = 0; i < sports.getCount(); i++) {
			if (((Sport) sports.getItemAtPosition(i)).getResourceUri().equals(FOOTBALL)) {
				sports.performItemClick(sports.getChildAt(i), i, i);
			}
		}
	}

	private static void name(View summary, String name) {
		((EditText) summary.findViewById(R.id.eventNameET)).setText(name);
	}

	private static JSONArray eventsOf(String[] account) throws Exception {
		return api("GET", account[3] + "events/upcoming/", null, account).getJSONArray("objects");
	}

	/**
	 * Saving is asynchronous, so this waits until the wizard starts the next screen and returns
	 * that screen.
	 */
	private static Activity saved(final NewEventActivity wizard) throws Exception {
		waitFor(() -> shadowOf(wizard).peekNextStartedActivity() != null);
		return follow(wizard);
	}

	@Test
	public void createEditAndDeleteAnEvent() throws Exception {
		annAtHome();
		home.findViewById(R.id.addEvent).performClick();
		NewEventActivity wizard = (NewEventActivity) follow(home);
		assertEquals("New event", text(wizard.getWindow().getDecorView(), R.id.activityTitleLabel));
		tapFootball(wizard);
		assertEquals(1, wizard.mViewPager.getCurrentItem());

		View time = page(wizard, 1);
		// updateDate takes a zero-based month, so 5 comes back as month 06 in the stored
		// start_date.
		time.findViewById(R.id.startDatelayout).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 5, 14);
		ok();
		time.findViewById(R.id.startTimeLayout).performClick();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 30);
		ok();
		// Setting the duration picker to 6 must come out as a 90 minute length, which the label
		// check below proves.
		time.findViewById(R.id.endTimeLayout).performClick();
		idle();
		((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numberPicker)).setValue(6);
		ok();
		assertEquals("90" + wizard.getString(R.string.minutes_short_lbl), text(time, R.id.endTimeView));
		time.findViewById(R.id.endTimeLayout).performClick(); // opened again, it offers the 90 chosen
		idle();
		ok();
		assertEquals("90" + wizard.getString(R.string.minutes_short_lbl), text(time, R.id.endTimeView));
		time.findViewById(android.R.id.button1).performClick();

		final ListView venues = (ListView) page(wizard, 2).findViewById(android.R.id.list);
		// Polls until the venue list has loaded its two rows; picking the first one makes the
		// pager jump to the summary.
		waitFor(() -> venues.getCount() == 2);
		venues.performItemClick(venues.getChildAt(0), 0, 0);
		assertEquals(3, wizard.mViewPager.getCurrentItem());
		idle();
		View summary = page(wizard, 3);
		assertEquals("Stade", text(summary, R.id.venueNameTV));
		name(summary, "Sunday match");
		// Marking the event private is what gives invitation_type 1 on the server.
		summary.findViewById(R.id.eventPrivateBtn).performClick();
		summary.findViewById(R.id.eventCreateBtn).performClick();
		// After saving, the wizard returns to the home screen, which then opens the new event's
		// detail on top.
		Activity savedHome = saved(wizard);
		Activity detail = follow(savedHome);
		assertTrue(detail instanceof EventDetailActivity);
		assertEquals("Paris", text(savedHome, R.id.initial_activity_near_lbl)); // the home under it loads its data

		JSONObject event = eventsOf(ann).getJSONObject(0);
		assertEquals("Sunday match", event.getString("name"));
		assertEquals(FOOTBALL, event.getString("sport"));
		assertEquals(venue, event.getString("venue"));
		assertEquals("2031-06-14T18:30:00", event.getString("start_date"));
		// The end is the start plus the chosen 90 minutes: 18:30 plus 1:30 gives 20:00 on the same
		// day.
		assertEquals("2031-06-14T20:00:00", event.getString("end_date"));
		assertEquals(1, event.getInt("invitation_type"));

		detail.findViewById(R.id.editTV).performClick();
		final NewEventActivity edit = (NewEventActivity) follow(detail);
		assertEquals("Edit event", text(edit.getWindow().getDecorView(), R.id.activityTitleLabel));
		// Editing opens straight on the summary page. The venue name fills in asynchronously,
		// hence the wait before reading the fields.
		assertEquals(3, edit.mViewPager.getCurrentItem());
		final View editSummary = page(edit, 3);
		waitFor(() -> text(editSummary, R.id.venueNameTV).length() > 0);
		assertEquals("Sunday match", text(editSummary, R.id.eventNameET));
		name(editSummary, "Monday match");
		editSummary.findViewById(R.id.eventCreateBtn).performClick();
		follow(saved(edit)); // the home screen opens the saved event, as after creating it
		assertEquals("Monday match", eventsOf(ann).getJSONObject(0).getString("name"));
		assertEquals(1, eventsOf(ann).getJSONObject(0).getInt("invitation_type")); // still owner only

		// The same detail screen is used again, so this second edit opens from an activity that
		// already served the first.
		detail.findViewById(R.id.editTV).performClick();
		final NewEventActivity delete = (NewEventActivity) follow(detail);
		// Delete asks for confirmation first. After ok, the wizard starts the home screen with
		// FLAG_ACTIVITY_CLEAR_TOP, which drops the screens above it.
		page(delete, 3).findViewById(R.id.eventDeleteBtn).performClick();
		idle();
		ok();
		waitFor(() -> shadowOf(delete).peekNextStartedActivity() != null);
		Intent back = shadowOf(delete).getNextStartedActivity();
		assertEquals(InitialActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals("Event deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, eventsOf(ann).length());
	}

	/** From a venue: no venue page; an empty name and a refused save keep the form; cancel closes. */
	@Test
	public void fromAVenueRefusalsKeepTheForm() throws Exception {
		annAtHome();
		tapButton(home, R.string.venues_lbl);
		Activity venues = follow(home);
		final ListView rows = (ListView) venues.findViewById(android.R.id.list);
		waitFor(() -> rows.getCount() == 2);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity venueDetail = follow(venues);
		tapButton(venueDetail, R.string.new_event_btn);
		NewEventActivity wizard = (NewEventActivity) follow(venueDetail);
		// Started from a venue, the wizard has three pages instead of four, so the summary sits at
		// index 2.
		assertEquals(3, wizard.mNewEventPagerAdapter.getCount());
		tapFootball(wizard);
		page(wizard, 1).findViewById(R.id.startDatelayout).performClick(); // ahead, so it stays upcoming
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2031, 5, 14);
		ok();
		page(wizard, 1).findViewById(android.R.id.button1).performClick();
		assertEquals(2, wizard.mViewPager.getCurrentItem());
		View summary = page(wizard, 2);
		assertEquals("Stade", text(summary, R.id.venueNameTV));

		// With an empty name the save is refused locally with a toast, and nothing reaches the
		// server.
		summary.findViewById(R.id.eventCreateBtn).performClick();
		assertEquals(wizard.getString(R.string.event_create_name_required_lbl), ShadowToast.getTextOfLatestToast());
		assertEquals(0, eventsOf(ann).length());
		name(summary, "Match at the Stade");
		summary.findViewById(R.id.eventCreateBtn).performClick();
		Activity detail = follow(saved(wizard));
		JSONObject event = eventsOf(ann).getJSONObject(0);
		assertEquals(venue, event.getString("venue"));

		detail.findViewById(R.id.editTV).performClick();
		final NewEventActivity edit = (NewEventActivity) follow(detail);
		// Opened for editing from the detail screen, the wizard has all four pages again, even
		// though the event was created from a venue.
		final View editSummary = page(edit, 3);
		waitFor(() -> text(editSummary, R.id.venueNameTV).length() > 0);
		// Deleting the event on the server first makes the update fail. The wizard must then hide
		// its wait panel and make the save button clickable again, so the form stays usable.
		api("DELETE", event.getString("resource_uri"), null, ann);
		editSummary.findViewById(R.id.eventCreateBtn).performClick();
		waitFor(() -> edit.getString(R.string.failed_to_create_event_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, edit.findViewById(R.id.waitPanel).getVisibility());
		assertTrue(editSummary.findViewById(R.id.eventCreateBtn).isClickable());
		edit.findViewById(R.id.backTV).performClick();
		assertTrue(edit.isFinishing());
	}
}
