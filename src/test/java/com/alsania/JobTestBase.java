package com.alsania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alsania.client.AlsaniaAuthentication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AlsaniaServer;

/**
 * Starts the server replacement once, points the app at it, and signs nobody in. Data is made
 * through the server's own API, as other players would make it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	protected static AlsaniaServer server;
	private static int accounts;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = AlsaniaServer.start("127.0.0.1", 0);
			System.setProperty("alsania.server", server.url());
		}
		Context context = RuntimeEnvironment.getApplication();
		Field user = AlsaniaAuthentication.class.getDeclaredField("sAuthenticatedUser");
		user.setAccessible(true);
		user.set(null, null);
		AlsaniaAuthentication.setFbUser(null);
		context.getSharedPreferences("alsania_preferences", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/** A call to the server as another client would make it; auth is {email, key} or null. */
	protected static JSONObject api(String method, String path, JSONObject body, String[] auth) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Content-type", "application/json");
		if (auth != null) {
			c.setRequestProperty("Authorization", "ApiKey " + auth[0] + ":" + auth[1]);
		}
		if (body != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bytes);
		}
		String text = bytes.toString("UTF-8");
		if (c.getResponseCode() >= 300) {
			throw new IllegalStateException(method + " " + path + ": " + c.getResponseCode() + " " + text);
		}
		return text.length() == 0 ? new JSONObject() : new JSONObject(text);
	}

	/** Signs up a player in Paris (or elsewhere) and returns {email, key, id, resource uri}. */
	protected static String[] signUp(String firstName, double latitude, double longitude, String place) throws Exception {
		String email = firstName.toLowerCase() + (++accounts) + "@mail.example";
		JSONObject location = new JSONObject().put("name", place).put("address", place)
				.put("coordinates", new JSONObject().put("latitude", latitude).put("longitude", longitude));
		JSONObject answer = api("POST", "/api/v1/players/", new JSONObject().put("email", email)
				.put("password", "secret123").put("first_name", firstName).put("last_name", "Test")
				.put("gender", "M").put("birthdate", "1990-03-07").put("location", location), null);
		JSONObject login = api("POST", "/api/v1/users/login/",
				new JSONObject().put("email", email).put("password", "secret123"), null);
		return new String[] { email, login.getString("api_key"), "" + login.getInt("user_id"),
				"/api/v1/players/" + login.getInt("user_id") + "/" };
	}

	protected static String[] signUp(String firstName) throws Exception {
		return signUp(firstName, 48.8566, 2.3522, "Paris");
	}

	/** Stores the credentials the way a login does, so the app starts signed in. */
	protected static void storeLogin(String[] account) {
		RuntimeEnvironment.getApplication().getSharedPreferences("alsania_preferences", Context.MODE_PRIVATE).edit()
				.putString("email", account[0]).putInt("user_id", Integer.parseInt(account[2]))
				.putString("api_key", account[1]).commit();
	}

	/** Runs the main looper, giving background requests time, until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return start(target, intent);
	}
}
