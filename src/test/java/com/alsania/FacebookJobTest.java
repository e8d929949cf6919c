/*
 * Drives sign-up and sign-in through an opened test Facebook session. The Facebook profile fills
 * the registration form, finishing the form creates the account on the server, and a later
 * Facebook sign-in reaches the same player without the form. Cancelling the form instead must drop
 * the Facebook user and the session and close the app. PlaceGeocoder is shadowed so the profile's
 * town can be looked up.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsania.client.AlsaniaAuthentication;
import com.alsania.customviews.GenericDetailCell;
import com.facebook.Session;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(shadows = JobTestBase.PlaceGeocoder.class)
public class FacebookJobTest extends JobTestBase {

	/**
	 * The profile holds the values the form and server checks expect: birthday in month/day/year,
	 * gender male, and location Lyon in FR.
	 */
	private static GraphUser facebookUser(String email) {
		return new GraphUser("4711", "Noe Petit").setProperty("email", email).setProperty("first_name", "Noe")
				.setProperty("last_name", "Petit").setProperty("birthday", "05/21/1992").setProperty("gender", "male")
				.setProperty("location", new GraphPlace("Lyon", new GraphLocation("FR")));
	}

	/** Starts the app with the session open and follows it to the registration form. */
	private static Activity signInToRegistration(InitialActivity home) throws Exception {
		// The home screen starts the login screen first; with the session open, login finishes by
		// itself, and handing its result back makes home start the form.
		final LoginActivity login = (LoginActivity) follow(home);
		waitFor(() -> login.isFinishing());
		returnTo(home, login);
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		return follow(home);
	}

	@Test
	public void signUpThenSignInWithFacebook() throws Exception {
		// Lets the geocoder answer for the profile's town, which the form shows as plays-in.
		PlaceGeocoder.add("Lyon", "FR", 45.76, 4.84);
		Session.openForTest(facebookUser("noe.petit@mail.example"), "token-noe", new ArrayList<GraphUser>());
		final InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
		final Activity account = signInToRegistration(home);

		// The form comes filled from Facebook, without the password fields.
		assertEquals("Noe", ((EditText) account.findViewById(R.id.newAccountFirstNameET)).getText().toString());
		assertEquals("noe.petit@mail.example", ((EditText) account.findViewById(R.id.newAccountEmailET)).getText().toString());
		// Position 1 is where a male Facebook gender lands in the gender spinner.
		assertEquals(1, ((Spinner) account.findViewById(R.id.genderSpinner)).getSelectedItemPosition());
		assertEquals("FR", ((Spinner) account.findViewById(R.id.nationalitySpinner)).getSelectedItem());
		assertEquals(View.GONE, account.findViewById(R.id.newAccountPasswordET).getVisibility());
		final GenericDetailCell playsIn = (GenericDetailCell) account.findViewById(R.id.playsInDetailCell);
		// Plays-in is filled later than the other fields, so the test waits for it.
		waitFor(() -> "Lyon".equals(playsIn.getDetail()));

		viewWithText(account, R.string.start_btn).performClick();
		waitFor(() -> account.isFinishing());
		returnTo(home, account);
		final TextView near = (TextView) home.findViewById(R.id.initial_activity_near_lbl);
		// Home shows the new player's town once the account is made and loaded.
		waitFor(() -> "Lyon".equals(near.getText().toString()));
		assertEquals(View.GONE, home.findViewById(R.id.waitPanel).getVisibility());
		String id = "" + AlsaniaAuthentication.getAuthenticatedUser().getId();
		// The server record is read with the new account's own email and key; the profile's male
		// gender and 05/21/1992 birthday come back as M and 1992-05-21.
		JSONObject player = api("GET", "/api/v1/players/" + id + "/", null,
				new String[] { "noe.petit@mail.example", AlsaniaAuthentication.getAuthenticatedUser().getAlsaniaKey() });
		assertEquals("M", player.getString("gender"));
		assertEquals("1992-05-21", player.getString("birthdate"));

		// Signed out, the same Facebook user signs in again straight to the home screen.
		AlsaniaAuthentication.logout(home);
		// A new session for the same profile is opened, since logout signed the app out.
		Session.openForTest(facebookUser("noe.petit@mail.example"), "token-noe", new ArrayList<GraphUser>());
		final InitialActivity again = Robolectric.buildActivity(InitialActivity.class).setup().get();
		final LoginActivity login = (LoginActivity) follow(again);
		waitFor(() -> login.isFinishing());
		returnTo(again, login);
		waitFor(() -> AlsaniaAuthentication.getAuthenticatedUser() != null
				&& AlsaniaAuthentication.getAuthenticatedUser().getPlayer() != null);
		// The player id matches the first sign-up, so no second account was made.
		assertEquals(id, "" + AlsaniaAuthentication.getAuthenticatedUser().getPlayer().getId());
	}

	@Test
	public void cancellingRegistrationDropsTheFacebookUser() throws Exception {
		Session.openForTest(facebookUser("noe.other@mail.example"), "token-other", new ArrayList<GraphUser>());
		InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
		Activity account = signInToRegistration(home);
		viewWithText(account, R.string.cancel_btn).performClick();
		returnTo(home, account);
		// Cancelling clears the Facebook user and closes the session, and the home screen closes
		// as well as the form.
		assertNull(AlsaniaAuthentication.getFbUser());
		assertFalse(Session.getActiveSession().isOpened());
		assertTrue(home.isFinishing());
	}
}
