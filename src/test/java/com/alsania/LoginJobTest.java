package com.alsania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginJobTest extends JobTestBase {

	@Test
	public void launcherWithNoLoginOpensLogin() throws Exception {
		InitialActivity initial = Robolectric.buildActivity(InitialActivity.class).setup().get();
		Activity login = follow(initial);
		assertTrue(login instanceof LoginActivity);
	}
}
