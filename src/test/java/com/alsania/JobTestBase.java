/*
 * Shared base for the job tests, run under Robolectric: it restarts the AlsaniaServer before every
 * test, resets the app's signed-in state, and offers helpers in three groups. api, signUp, venueAt
 * and footballMatch make data over HTTP as other clients would. storeLogin and signIn start the
 * app signed in. waitFor, follow, returnTo and the view lookups drive screens, and waitFor polls
 * because server calls answer on background threads. PlaceGeocoder answers town lookups for tests
 * that shadow Geocoder with it.
 */
package com.alsania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.alsania.client.AlsaniaAuthentication;
import com.facebook.Session;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import server.AlsaniaServer;

/**
 * Starts the server replacement afresh for each test, points the app at it, and signs nobody in. Data is made
 * through the server's own API, as other players would make it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/**
	 * Kept across tests so each restart can reuse the first server's port.
	 */
	protected static AlsaniaServer server;
	private static int accounts;

	@Before
	public void startServer() throws Exception {
		// A fresh server for every test, on the port the app was pointed at first.
		if (server == null) {
			// Port 0 lets the server take any free port; the url it reports is published once, as
			// alsania.server, for the app to use.
			server = AlsaniaServer.start("127.0.0.1", 0);
			System.setProperty("alsania.server", server.url());
		} else {
			server.stop();
			// The port is the text after the url's last colon; restarting on that same port keeps
			// the published address valid, since the property is never set again.
			server = AlsaniaServer.start("127.0.0.1", Integer.parseInt(server.url().replaceAll(".*:", "")));
		}
		Context context = RuntimeEnvironment.getApplication();
		// The signed-in user sits in the static field sAuthenticatedUser and is cleared through
		// reflection, so one test's user does not carry into the next.
		Field user = AlsaniaAuthentication.class.getDeclaredField("sAuthenticatedUser");
		user.setAccessible(true);
		user.set(null, null);
		AlsaniaAuthentication.setFbUser(null);
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().closeAndClearTokenInformation();
		}
		// Clearing the stored preferences removes any saved login, so the app starts signed out
		// unless a test calls storeLogin.
		context.getSharedPreferences("alsania_preferences", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** A call to the server as another client would make it; auth is {email, key} or null. */
	protected static JSONObject api(String method, String path, JSONObject body, String[] auth) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.url() + path))
				.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()))
				.header("Content-type", "application/json");
		// auth[0] is the e-mail and auth[1] the key, sent as ApiKey email:key; a null auth sends
		// no header, as sign-up and login do.
		if (auth != null) {
			request.header("Authorization", "ApiKey " + auth[0] + ":" + auth[1]);
		}
		HttpResponse<String> answer = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		// Any status of 300 or above fails the test, with the method, path, status and body in the
		// message.
		if (answer.statusCode() >= 300) {
			throw new IllegalStateException(method + " " + path + ": " + answer.statusCode() + " " + answer.body());
		}
		// An empty answer body yields an empty JSONObject rather than a parse error.
		return answer.body().length() == 0 ? new JSONObject() : new JSONObject(answer.body());
	}

	/** Signs up a player in Paris (or elsewhere) and returns {email, key, id, resource uri}. */
	protected static String[] signUp(String firstName, double latitude, double longitude, String place) throws Exception {
		String email = firstName.toLowerCase() + (++accounts) + "@mail.example";
		JSONObject location = new JSONObject().put("name", place).put("address", place)
				.put("coordinates", new JSONObject().put("latitude", latitude).put("longitude", longitude));
		JSONObject answer = api("POST", "/api/v1/players/", new JSONObject().put("email", email)
				.put("password", "secret123").put("first_name", firstName).put("last_name", "Test")
				.put("gender", "M").put("birthdate", "1990-03-07").put("location", location), null);
		// The player is made first, then logged in to learn the api key and user id that the
		// returned array needs.
		JSONObject login = api("POST", "/api/v1/users/login/",
				new JSONObject().put("email", email).put("password", "secret123"), null);
		// Index 2 holds the id as text and index 3 the player uri, which other calls send as their
		// player field.
		return new String[] { email, login.getString("api_key"), "" + login.getInt("user_id"),
				"/api/v1/players/" + login.getInt("user_id") + "/" };
	}

	protected static String[] signUp(String firstName) throws Exception {
		// The default place is central Paris, at 48.8566, 2.3522.
		return signUp(firstName, 48.8566, 2.3522, "Paris");
	}

	/** A football venue "Stade" at the place, made by the account; returns its resource uri. */
	protected static String venueAt(String[] owner, double latitude, double longitude, String place) throws Exception {
		return api("POST", "/api/v1/venues/", new JSONObject().put("name", "Stade").put("location", new JSONObject()
				.put("name", place).put("address", "1 Stadium road").put("coordinates", new JSONObject().put("latitude", latitude)
						.put("longitude", longitude))).put("sports", new JSONArray().put("/api/v1/sports/5/")), owner).getString("resource_uri");
	}

	/** A public football match at the venue starting in the given days (negative: past); returns its uri. */
	protected static String footballMatch(String[] owner, String name, String venueUri, double days) throws Exception {
		// days is multiplied by 86400000 ms and cast to long: 2 gives now plus 172800000 ms, and
		// 0.5 half a day. The date is formatted in the JVM's default zone with no zone suffix.
		String start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() + (long) (days * 86400000L)));
		return api("POST", "/api/v1/events/", new JSONObject().put("name", name).put("start_date", start)
				.put("sport", "/api/v1/sports/5/").put("venue", venueUri), owner).getString("resource_uri");
	}

	/** Stores the credentials the way a login does, so the app starts signed in. */
	protected static void storeLogin(String[] account) {
		// commit writes at once, so an activity built right after reads the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("alsania_preferences", Context.MODE_PRIVATE).edit()
				.putString("email", account[0]).putInt("user_id", Integer.parseInt(account[2]))
				.putString("api_key", account[1]).commit();
	}

	/** Starts the app signed in from the stored login of the account, once its player is loaded. */
	protected static InitialActivity signIn(String[] account) throws Exception {
		storeLogin(account);
		InitialActivity home = Robolectric.buildActivity(InitialActivity.class).setup().get();
		// Waits until the player behind the stored login has been fetched, not just until the
		// activity exists.
		waitFor(() -> AlsaniaAuthentication.getAuthenticatedUser().getPlayer() != null);
		return home;
	}

	/** Runs the main looper, giving background requests time, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 500 rounds with a 20 ms sleep give background threads about ten seconds in all; each
		// round first runs queued main-thread work, so results they posted are applied before the
		// check.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** Builds the activity that the given one started last, as the system would. */
	protected static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup carries the new activity through creation to resumed and visible, as a launch
		// would.
		return start(target, intent);
	}

	/** The views of the activity's window whose text contains the given text (buttons with no id). */
	private static ArrayList<View> viewsWithText(Activity activity, int text) {
		ArrayList<View> views = new ArrayList<View>();
		// Matches views whose text contains the resource string, for buttons reached by label
		// rather than id.
		activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return views;
	}

	/** The first view of the activity's window whose text contains the given text. */
	protected static View viewWithText(Activity activity, int text) {
		// Throws IndexOutOfBoundsException when no view shows the text.
		return viewsWithText(activity, text).get(0);
	}

	/** Clicks the first button of the activity's window showing the given text. */
	protected static void tapButton(Activity activity, int text) {
		for (View view : viewsWithText(activity, text)) {
			// Other views with the same text, such as labels, are skipped so that only a Button is
			// clicked.
			if (view instanceof android.widget.Button) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + activity.getString(text));
	}

	/** The text of the view with the id under root, or null while there is none. */
	protected static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The map stand-in of the screen's map fragment with the id. */
	protected static GoogleMap map(Activity screen, int id) {
		// The casts require a FragmentActivity holding a SupportMapFragment under that id.
		return ((SupportMapFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(id)).getMap();
	}

	/**
	 * The host's geocoder for a run (Robolectric's answers nothing to a name): a name lookup answers
	 * the place added under that name. Tests that need it use @Config(shadows = PlaceGeocoder.class).
	 */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Static and never cleared, so places added in one test stay for later tests in the run;
		 * adding a name again replaces its address.
		 */
		private static final Map<String, Address> places = new HashMap<String, Address>();

		public static void add(String name, String countryCode, double latitude, double longitude) {
			// Only locality, country code and coordinates are set; the other address fields stay
			// unset.
			Address address = new Address(Locale.getDefault());
			address.setLocality(name);
			address.setCountryCode(countryCode);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			places.put(name, address);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> answer = new ArrayList<Address>();
			if (places.containsKey(name)) {
				answer.add(places.get(name));
			}
			return answer;
		}
	}

	/** Hands the finished activity's result back to the activity that started it, which resumes. */
	protected static void returnTo(Activity caller, Activity finished) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// The caller is paused, given the result, then resumed, the order a real return takes, so
		// onActivityResult runs before any reload in onResume.
		instrumentation.callActivityOnPause(caller);
		// The finished activity's own intent matches it to the caller's startActivityForResult
		// request; its result code and data are passed on as it set them.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		instrumentation.callActivityOnResume(caller);
	}
}
