/*
 * Drives the event detail screen through the ways a played event is closed: marking a workout, a
 * two-number score typed in a dialog, and scores by sets typed in an editor screen. Each case
 * checks both the screen and what the API stored. played makes the event and adds Bob, open waits
 * for his row, and scoreDialog fills and submits the dialog. The second test covers a one-sided
 * event and refused results.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so the participants below the header are laid out. */
@Config(qualifiers = "h1024dp")
public class ScoreJobTest extends JobTestBase {

	/** A started event of the sport, made by Ann, Bob on side B. */
	static String played(String[] ann, String[] bob, int sport) throws Exception {
		String uri = api("POST", "/api/v1/events/", new JSONObject().put("name", "Match").put("start_date", "2001-05-01T18:00:00")
				.put("sport", "/api/v1/sports/" + sport + "/"), ann).getString("resource_uri");
		// Sport 1 puts Bob on side 1 and any other sport on side 2. The running event below needs
		// this so that it has one side and no score section.
		api("POST", uri + "players/", new JSONObject().put("side", sport == 1 ? 1 : 2), bob);
		return uri;
	}

	/** The event's detail once its participants are shown. */
	static EventDetailActivity open(String uri) throws Exception {
		final EventDetailActivity detail = start(EventDetailActivity.class, new Intent().putExtra(EventDetailActivity.EVENT_URI, uri));
		// Waiting for Bob's name makes sure the event and its participants have loaded before
		// callers look for the score buttons.
		waitFor(() -> detail.findViewById(R.id.playerName2TV) != null
				&& "Bob Test".equals(((TextView) detail.findViewById(R.id.playerName2TV)).getText().toString()));
		return detail;
	}

	static AlertDialog scoreDialog(EventDetailActivity detail, String a, String b) throws Exception {
		viewWithText(detail, R.string.enter_score_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.text1)).setText(a);
		((EditText) dialog.findViewById(android.R.id.text2)).setText(b);
		// The dialog is returned without waiting for it to close, so callers can check whether it
		// stayed open.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void workoutScoreAndSets() throws Exception {
		String[] ann = signUp("Ann");
		String[] bob = signUp("Bob");
		String football = played(ann, bob, 5);
		String squash = played(ann, bob, 4);
		String tennis = played(ann, bob, 3);
		signIn(ann);

		final EventDetailActivity workout = open(football);
		final View section = workout.findViewById(R.id.scoreWorkoutLayout);
		assertEquals(View.VISIBLE, section.getVisibility());
		viewWithText(workout, R.string.workout_lbl).performClick();
		// Once the server accepts the workout the whole score section is hidden, and the API then
		// reports status 6 for the event.
		waitFor(() -> section.getVisibility() == View.GONE);
		assertEquals(workout.getString(R.string.event_set_workout), ShadowToast.getTextOfLatestToast());
		assertEquals(6, api("GET", football, null, ann).getInt("status"));

		// Two sides: the dialog's two numbers.
		final EventDetailActivity one = open(squash);
		final AlertDialog dialog = scoreDialog(one, "3", "1");
		// The dialog closing is the sign the score went through; in the refused case below it
		// stays open.
		waitFor(() -> !dialog.isShowing());
		View score = one.findViewById(R.id.score_layout);
		assertEquals(View.VISIBLE, score.getVisibility());
		assertEquals("3", text(score, android.R.id.text1));
		assertEquals("1", text(score, android.R.id.text2));
		assertEquals(View.GONE, one.findViewById(R.id.scoreWorkoutLayout).getVisibility());
		assertEquals("{\"side_a\":3,\"side_b\":1}", api("GET", squash + "result/", null, ann).toString());
		assertEquals(5, api("GET", squash, null, ann).getInt("status"));

		// Sets: typed column by column; the last one typed is sent with OK.
		final EventDetailActivity sets = open(tennis);
		viewWithText(sets, R.string.enter_score_btn).performClick();
		final Activity editor = follow(sets);
		EditText a = editor.findViewById(android.R.id.text1);
		EditText b = editor.findViewById(android.R.id.text2);
		a.setText("6");
		b.setText("4");
		// Tapping a later column keeps what was typed for the current set, so set 1 is 6-4 before
		// the same fields are reused for set 2.
		editor.findViewById(R.id.scoreA2).performClick();
		a.setText("3");
		b.setText("6");
		editor.findViewById(R.id.scoreB3).performClick();
		a.setText("7");
		b.setText("5");
		// OK sends the set still in the fields, 7-5, together with the two kept ones, giving
		// side_a [6,3,7] and side_b [4,6,5].
		editor.findViewById(R.id.okBtn).performClick();
		waitFor(() -> editor.isFinishing());
		assertEquals("{\"side_a\":[6,3,7],\"side_b\":[4,6,5]}", api("GET", tennis + "result/", null, ann).toString());
		returnTo(sets, editor);
		final View partial = sets.findViewById(R.id.score_partial_layout);
		waitFor(() -> partial.getVisibility() == View.VISIBLE);
		assertEquals("7", text(partial, R.id.scoreA3));
		assertEquals("5", text(partial, R.id.scoreB3));
		// Set 4 was never typed, so its cell shows the no-result text instead of a number.
		assertEquals(sets.getString(R.string.score_partial_no_result), text(partial, R.id.scoreA4));
		assertEquals(View.GONE, sets.findViewById(R.id.scoreWorkoutLayout).getVisibility());
	}

	@Test
	public void noScoreForOneSideAndRefusedPosts() throws Exception {
		String[] ann = signUp("Ann");
		String[] bob = signUp("Bob");
		String running = played(ann, bob, 1);
		String squash = played(ann, bob, 4);
		signIn(ann);

		assertEquals(View.GONE, open(running).findViewById(R.id.scoreWorkoutLayout).getVisibility());

		EventDetailActivity detail = open(squash);
		// Bob posts a result after the screen has loaded, so the screen still offers its buttons
		// and the server refuses them with its own message.
		api("POST", squash + "result/", new JSONObject().put("side_a", 0).put("side_b", 3), bob);
		viewWithText(detail, R.string.workout_lbl).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("This event already has a result.", ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = scoreDialog(detail, "", "1");
		assertTrue(dialog.isShowing()); // an empty score is not sent
		((EditText) dialog.findViewById(android.R.id.text1)).setText("2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A count of 2 means the empty submit showed no toast of its own; this one comes from the
		// refused post.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(detail.getString(R.string.failed_to_set_score_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// side_b is still Bob's 3, so the refused 2-1 stored nothing.
		assertEquals(3, api("GET", squash + "result/", null, ann).getInt("side_b"));
	}
}
