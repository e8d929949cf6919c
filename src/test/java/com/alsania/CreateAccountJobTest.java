/*
 * Drives account creation end to end with Robolectric, moving between activities with the follow
 * and returnTo helpers and checking server state through api. The first test goes from the home
 * screen to sign-in and the registration form, checks each validation refusal in turn, fills the
 * form, picks "plays in" on the map, submits under a locale with its own digits and then reads
 * back the stored player. The second test checks that a lower-case nationality still selects its
 * entry on a Turkish device.
 */
package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsania.client.AlsaniaAuthentication;
import com.google.android.gms.maps.GoogleMap;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The PlaceGeocoder shadow answers the map's place search from the entries registered with
 * PlaceGeocoder.add.
 */
@Config(shadows = JobTestBase.PlaceGeocoder.class)
public class CreateAccountJobTest extends JobTestBase {

	@Test
	public void createAccountWithEmail() throws Exception {
		// Registers Lyon in FR at these coordinates, so searching "Lyon" on the map below yields
		// exactly one marker.
		PlaceGeocoder.add("Lyon", "FR", 45.76, 4.84);
		InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
		// The home screen starts sign-in at once, and follow returns that started activity.
		LoginActivity login = (LoginActivity) follow(home);

		// Cancel returns to sign-in.
		viewWithText(login, R.string.register_btn).performClick();
		Activity cancelled = follow(login);
		viewWithText(cancelled, R.string.cancel_btn).performClick();
		// Hands the cancelled form's result back to sign-in, which must stay open because nothing
		// was created.
		returnTo(login, cancelled);
		assertFalse(login.isFinishing());

		viewWithText(login, R.string.register_btn).performClick();
		final Activity account = follow(login);

		// The form's own checks refuse, one after the other, and send nothing.
		EditText email = (EditText) account.findViewById(R.id.newAccountEmailET);
		EditText password = (EditText) account.findViewById(R.id.newAccountPasswordET);
		EditText again = (EditText) account.findViewById(R.id.newAccountPassword2ET);
		// The fields are set in the same order the form checks them: e-mail, password length,
		// password match, then "plays in". Each refusal only shows once the earlier fields pass.
		email.setText("a@b.c");
		assertRefused(account, R.string.invalid_email_msg);
		email.setText("lea.martin@mail.example");
		password.setText("short");
		assertRefused(account, R.string.invalid_password_length_msg);
		password.setText("secret123");
		again.setText("secret124");
		assertRefused(account, R.string.password_mismatch_msg);
		again.setText("secret123");
		assertRefused(account, R.string.no_plays_in_msg);

		((EditText) account.findViewById(R.id.newAccountFirstNameET)).setText("Lea");
		((EditText) account.findViewById(R.id.newAccountLastNameET)).setText("Martin");
		account.findViewById(R.id.dateOfBirthDetailCell).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so 4 is May; that is why the server birthdate
		// checked below is "1992-05-21".
		date.updateDate(1992, 4, 21);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Spinner nationality = (Spinner) account.findViewById(R.id.nationalitySpinner);
		// The spinner items are country codes, so the loop selects the entry equal to "FR".
		for (int i = 0; i < nationality.getCount(); i++) {
			if ("FR".equals(nationality.getItemAtPosition(i))) {
				nationality.setSelection(i);
			}
		}

		// The map left before any device fix keeps no location updates on.
		account.findViewById(R.id.playsInDetailCell).performClick();
		// Builds the map activity from the started intent by hand, so its controller can pause and
		// stop it.
		ActivityController<LocationMapActivity> left = Robolectric.buildActivity(LocationMapActivity.class,
				shadowOf(account).getNextStartedActivity()).setup();
		ShadowLocationManager device = shadowOf((LocationManager) left.get().getSystemService(Context.LOCATION_SERVICE));
		// The map registers for device location updates on start, and stopping it must remove that
		// listener.
		assertFalse(device.getLocationUpdateListeners().isEmpty());
		left.pause().stop();
		assertTrue(device.getLocationUpdateListeners().isEmpty());

		// "Plays in" is searched on the map and confirmed on the marker's window; a device fix
		// after the search keeps the place found and ends the updates.
		account.findViewById(R.id.playsInDetailCell).performClick();
		final LocationMapActivity map = (LocationMapActivity) follow(account);
		((SearchView) map.findViewById(R.id.searchView)).setQuery("Lyon", true);
		final GoogleMap googleMap = map(map, R.id.mapFragment);
		// waitFor polls until the search has placed one marker and the activity holds the found
		// location.
		waitFor(() -> googleMap.getMarkers().size() == 1 && map.getLocation() != null);
		device = shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// A Paris fix, far from Lyon, so the "Lyon" name checked later shows the fix did not
		// replace the searched place.
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		device.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(device.getLocationUpdateListeners().isEmpty());
		googleMap.performInfoWindowClick(googleMap.getMarkers().get(0));
		returnTo(account, map);

		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("ar", "EG")); // a locale with digits of its own
		try {
			viewWithText(account, R.string.start_btn).performClick();
			// Submission is asynchronous, so the test waits for the form to finish.
			waitFor(() -> account.isFinishing());
		} finally {
			// Restored in finally so a failure cannot leave the Arabic locale in force for other
			// tests.
			Locale.setDefault(locale);
		}
		returnTo(login, account);
		// Sign-in finishes once it gets back the successful registration.
		assertTrue(login.isFinishing());
		returnTo(home, login);
		final TextView near = (TextView) home.findViewById(R.id.initial_activity_near_lbl);
		// The home screen shows the new player's "plays in" name once it has loaded.
		waitFor(() -> "Lyon".equals(near.getText().toString()));

		String id = "" + AlsaniaAuthentication.getAuthenticatedUser().getId();
		JSONObject player = api("GET", "/api/v1/players/" + id + "/", null,
				new String[] { "lea.martin@mail.example", AlsaniaAuthentication.getAuthenticatedUser().getAlsaniaKey() });
		assertEquals("Lea", player.getJSONObject("meta").getJSONObject("user").getString("first_name"));
		assertEquals("F", player.getString("gender"));
		assertEquals("1992-05-21", player.getString("birthdate"));
		assertEquals("FR", player.getString("nationality"));
		assertEquals("Lyon", player.getJSONObject("location").getString("name"));
		// Logging in with the chosen password returns the same user id, which shows the password
		// was stored.
		assertEquals(id, "" + api("POST", "/api/v1/users/login/", new JSONObject()
				.put("email", "lea.martin@mail.example").put("password", "secret123"), null).getInt("user_id"));
	}

	/** On a Turkish device, a nationality handed over in lower case, as "it", is still found. */
	@Test
	@Config(qualifiers = "tr-rTR")
	public void lowerCaseNationalityOnATurkishDevice() throws Exception {
		// In the Turkish locale "it" upper-cases to "İT" with a dotted capital, so the assertion
		// only holds if the lookup copes with that letter.
		Activity account = start(NewAccountActivity.class, new Intent().putExtra(NewAccountActivity.COUNTRY_PARAM, "it"));
		assertEquals("IT", ((Spinner) account.findViewById(R.id.nationalitySpinner)).getSelectedItem());
	}

	/**
	 * Resets the toast record so that the toast read back comes from this click, and checks that
	 * the form stays open after the refusal.
	 */
	private static void assertRefused(Activity account, int message) {
		ShadowToast.reset();
		viewWithText(account, R.string.start_btn).performClick();
		assertEquals(account.getString(message), ShadowToast.getTextOfLatestToast());
		assertFalse(account.isFinishing());
	}
}
