/*
 * Drives sign-in end to end against the test server: a refused and an accepted e-mail login, a
 * restart that signs in from stored preferences, logout from the profile, and leaving from the
 * login screen. The steps must run in this order, because each one relies on what the previous one
 * left behind: first the stored id and key from the accepted login, then their absence after
 * logout.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsania.client.AlsaniaAuthentication;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginJobTest extends JobTestBase {

	@Test
	public void signInWithEmailThenSignOut() throws Exception {
		// signUp returns account fields by index: index 0 is the e-mail typed into the form, and
		// index 2 is the numeric player id compared after the restart.
		final String[] ann = signUp("Ann");
		final InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
		final LoginActivity login = (LoginActivity) follow(home);

		// A wrong password stays on the form with the message.
		((EditText) login.findViewById(R.id.loginEmailET)).setText(ann[0]);
		EditText password = (EditText) login.findViewById(R.id.loginPasswordET);
		password.setText("wrong-password");
		final TextView message = (TextView) login.findViewById(R.id.loginMsgTextView);
		viewWithText(login, R.string.login_btn).performClick();
		// The login request completes asynchronously, so the test polls until the message is
		// visible rather than checking right after the click.
		waitFor(() -> message.getVisibility() == View.VISIBLE);
		assertEquals(login.getString(R.string.login_failed_msg), message.getText().toString());
		assertFalse(login.isFinishing());

		// Enter in the password field signs in.
		password.setText("secret123");
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		returnTo(home, login);
		// The near label changes to Paris only once the home screen has reloaded its data after
		// the login result; waiting on it shows that the load finished.
		waitFor(() -> "Paris".equals(((TextView) home.findViewById(R.id.initial_activity_near_lbl)).getText().toString()));
		assertEquals("Ann", AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getFirstName());

		// A new start signs in from the stored credentials, without the login screen.
		Field user = AlsaniaAuthentication.class.getDeclaredField("sAuthenticatedUser");
		user.setAccessible(true);
		user.set(null, null);
		ActivityController<InitialActivity> restart = Robolectric.buildActivity(InitialActivity.class).setup();
		final InitialActivity again = restart.get();
		assertNull(shadowOf(again).getNextStartedActivity());
		waitFor(() -> AlsaniaAuthentication.getAuthenticatedUser().getPlayer() != null);
		assertEquals(Integer.parseInt(ann[2]), AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getId());

		// Logging out from the profile forgets id and key, keeps the e-mail, and returns to sign-in.
		viewWithText(again, R.string.my_profile_btn).performClick();
		Activity profile = follow(again);
		// The home is paused as it would be under the profile screen, so that delivering the
		// logout intent and then resuming replays a real return to it.
		restart.pause();
		profile.findViewById(R.id.editTV).performClick();
		SharedPreferences preferences = again.getSharedPreferences("alsania_preferences", Context.MODE_PRIVATE);
		assertFalse(preferences.contains("api_key"));
		assertFalse(preferences.contains("user_id"));
		assertTrue(profile.isFinishing());
		restart.newIntent(shadowOf(profile).getNextStartedActivity()).resume();
		LoginActivity next = (LoginActivity) follow(again);
		assertEquals(ann[0], ((EditText) next.findViewById(R.id.loginEmailET)).getText().toString());

		// Back from sign-in closes the app.
		next.onBackPressed();
		returnTo(again, next);
		assertTrue(again.isFinishing());
	}
}
