// Stand-in for the Facebook SDK 3.x class com.facebook.Session (a plain stand-in, not the real
// library). There is no Facebook and no login UI: no session exists until a test opens one with
// openForTest.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session {

	public interface StatusCallback {
	}

	private static Session activeSession;

	final GraphUser me;
	final List<GraphUser> friends;
	private String accessToken;
	private boolean opened;

	private Session(GraphUser me, String accessToken, List<GraphUser> friends) {
		this.me = me;
		this.accessToken = accessToken;
		this.friends = friends;
		this.opened = true;
	}

	/**
	 * Test hook: opens the active session as if the user had signed in. "me" requests return me,
	 * friends requests return friends.
	 */
	public static Session openForTest(GraphUser me, String accessToken, List<GraphUser> friends) {
		activeSession = new Session(me, accessToken, friends);
		return activeSession;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Returns the active session while it is open, otherwise null (there is no login UI to show).
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		// Ignores allowLoginUI and the callback, unlike the SDK, which can show login and reports
		// state changes to the callback.
		return openActiveSessionFromCache(activity);
	}

	public static Session openActiveSessionFromCache(Context context) {
		if (activeSession != null && activeSession.opened) {
			return activeSession;
		}
		return null;
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		// Always false here, while the SDK's session returns true for its own login result.
		return false;
	}

	public boolean isOpened() {
		return opened;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Closes the session and drops its token. It stays the active session, closed.
	 */
	public void closeAndClearTokenInformation() {
		opened = false;
		accessToken = null;
	}
}
