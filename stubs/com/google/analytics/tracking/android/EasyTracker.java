// Stand-in for Google Analytics SDK v3 com.google.analytics.tracking.android.EasyTracker (a plain
// stand-in, not the real library). It tracks nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private EasyTracker() {
	}

	/**
	 * Context ignored; the SDK reads its settings through it.
	 */
	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
