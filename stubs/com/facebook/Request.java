// Stand-in for the Facebook SDK 3.x class com.facebook.Request (a plain stand-in, not the real
// library). Requests answer from the session opened by Session.openForTest; callbacks are posted
// to the main looper, as the real asynchronous requests deliver them.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserListCallback callback;

	private Request(Session session, GraphUserListCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	/**
	 * Gives the session's user, or null when the session is missing or closed.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		// Returns nothing, unlike the SDK, which returns its RequestAsyncTask. No Graph API call
		// is made, and the Response holds no error or data.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(session != null && session.isOpened() ? session.me : null, new Response());
			}
		});
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, callback);
	}

	/**
	 * Gives the session's friends, or null when the session is missing or closed.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(session != null && session.isOpened() ? session.friends : null, new Response());
			}
		});
	}
}
