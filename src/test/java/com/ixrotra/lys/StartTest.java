/*
 * Tests the app's first start under Robolectric. The first MainActivity must launch the login,
 * splash and welcome screens, and a second one built after the first is destroyed must launch only
 * login and splash, so the welcome is shown once across instances. The splash must ignore Back and
 * finish on its own between 1.5 and 2 seconds.
 */
package com.ixrotra.lys;

import android.content.Intent;
import android.os.Looper;

import com.ixrotra.lys.activity.ConnexionActivity;
import com.ixrotra.lys.activity.SplashscreenActivity;
import com.ixrotra.lys.activity.WelcomeActivity;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.initApp();
	}

	private static Set<String> startedBy(MainActivity a) {
		Set<String> names = new HashSet<>();
		// Drains every intent the activity started. A set makes the launch order irrelevant.
		for (Intent i = TestSupport.started(a); i != null; i = TestSupport.started(a))
			names.add(i.getComponent().getClassName());
		return names;
	}

	private static Set<String> set(String... names) {
		return new HashSet<>(java.util.Arrays.asList(names));
	}

	@Test
	public void firstStartShowsLoginSplashAndWelcomeOnce() {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(set(ConnexionActivity.class.getName(), SplashscreenActivity.class.getName(),
				WelcomeActivity.class.getName()), startedBy(first.get()));
		// The first instance is torn down fully, so the second starts as a new launch that sees
		// only what the first stored.
		first.pause().stop().destroy();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(set(ConnexionActivity.class.getName(), SplashscreenActivity.class.getName()), startedBy(second));
	}

	@Test
	public void splashClosesItselfAfterItsDelay() {
		SplashscreenActivity s = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		// Back is pressed first to show that it does not close the splash early.
		s.onBackPressed();
		// The clock advances in two steps to bound the delay: still open after 1500 ms, finishing
		// by 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertFalse(s.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(s.isFinishing());
	}
}
