/*
 * Tests CarActivity: saving the car's position from a GPS fix, removing location listeners, and
 * the parking-meter reminder. No server is started. Location goes through Robolectric's shadow
 * LocationManager. Time goes through the main looper, whose idleFor moves the clock forward so
 * that scheduled work runs. open launches the screen through setup, which runs create, start and
 * resume, always with the same extra.
 */
package com.ixrotra.lys.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CarTest {

	private Context app;

	@Before
	public void setUp() {
		app = TestSupport.initApp();
	}

	private static ActivityController<CarActivity> open() {
		return Robolectric.buildActivity(CarActivity.class, new Intent().putExtra("notANotification", "")).setup();
	}

	@Test
	public void gpsFixIsStillHandedOnAfterTheScreenIsReopened() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider must be enabled for goRepere to register for GPS updates.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<CarActivity> first = open();
		first.get().goRepere(null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(50.3585);
		fix.setLongitude(3.5226);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(fix);
		// Five seconds of looper time let the listener handle the fix and show the confirmation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(TestSupport.shows(first.get(), "Position de la voiture sauvegardée"));
		first.get().finish();
		// A full teardown before reopening means the new instance has to read the saved position,
		// not one held in memory.
		first.pause().stop().destroy();
		CarActivity again = open().get();
		again.goFindMyCar(null);
		Intent map = TestSupport.started(again);
		assertEquals(CarMapActivity.class.getName(), map.getComponent().getClassName());
		// The coordinates come back as strings, in the form in which they were set.
		assertEquals("50.3585", map.getStringExtra("carLat"));
		assertEquals("3.5226", map.getStringExtra("carLon"));
		assertTrue(map.getBooleanExtra("carCoordonateDefine", false));
	}

	@Test
	public void locatingTwiceOrLeavingBeforeAFixLeavesNoGpsListener() {
		ActivityController<CarActivity> c = open();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		c.get().goRepere(null);
		// A second call in a row must not leave a second listener behind.
		c.get().goRepere(null);
		TestSupport.moveTo(50.3585, 3.5226);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the fix is delivered, no listener is left registered.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		// A third request gets no fix before the screen is destroyed; the listener must still be
		// removed.
		c.get().goRepere(null);
		c.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void reminderNotifiesTheLeadTimeBeforeTheChosenTime() {
		CarActivity a = open().get();
		a.reminder(null);
		Dialog d = ShadowDialog.getLatestDialog();
		Calendar now = Calendar.getInstance();
		// The current time in seconds since midnight.
		int nowSec = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
		// Twelve minutes ahead, in minutes since midnight, wrapped at 1440, so 23:55 gives 00:07.
		int chosenMin = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 12) % 1440;
		TimePicker tp = d.findViewById(R.id.timePicker1);
		tp.setHour(chosenMin / 60);
		tp.setMinute(chosenMin % 60);
		((Spinner) d.findViewById(R.id.spinner1)).setSelection(1);
		d.findViewById(R.id.button2).performClick();
		assertFalse(d.isShowing());
		// Seconds from now to the chosen minute, wrapped over a day, minus the 600-second lead.
		// Example: now 10:00:30 is 36030 s and the chosen 10:12 is 36720 s, giving 690 − 600 = 90.
		// Since the chosen time drops the current seconds, the delay lies between 60 and 120.
		int delay = (chosenMin * 60 - nowSec + 86400) % 86400 - 600;
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three seconds short of the delay nothing is posted yet; five more seconds cross it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(delay - 3));
		assertEquals(0, shadowOf(nm).size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Notification n = shadowOf(nm).getNotification(123456);
		assertEquals("Votre parcmètre va expirer dans 10 minutes !", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
