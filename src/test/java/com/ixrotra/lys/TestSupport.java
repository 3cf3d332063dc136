/*
 * Holds what every test here needs. initApp resets the app's shared singletons the way
 * MainActivity does, and must run first in each test because those objects keep their state across
 * tests in the same JVM. startServer then launches the local web service and writes its address
 * into two static URL fields. Requests answer on background threads that post back to
 * Robolectric's main looper, so idleUntil and settle keep idling that looper with short sleeps
 * between passes. shows and started read the results on screen and in the queue of started
 * activities.
 */
package com.ixrotra.lys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrotra.lys.activity.ShopActivity;
import com.ixrotra.lys.database.DatabaseManager;
import com.ixrotra.lys.database.FavoriteManager;
import com.ixrotra.lys.imageloader.ImageLoaderSingleton;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.OnlineRequestFactory;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.stub.WebServiceStub;
import com.ixrotra.lys.tool.FavorisStorage;
import com.ixrotra.lys.tool.Save;

import java.util.function.BooleanSupplier;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's singletons set up as MainActivity does, waits and screen reads. */
public final class TestSupport {

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private TestSupport() {}

	/** Sets the singletons up as MainActivity.onCreate does, on a fresh, logged-out app, online. */
	public static Context initApp() {
		Context c = RuntimeEnvironment.getApplication();
		Save.getInstance().setContext(c);
		// Logged out, every user field cleared, favourites set to an empty JSON array, so no test
		// inherits another's session.
		Save.getInstance().setConnected(false);
		Crouton.cancelAllCroutons();
		User.getInstance().setCurrentUser(0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
		User.getInstance().setFacebookID(null);
		FavoriteManager.getInstance().parseString("[]");
		NetworkManager.getInstance().setContext(c);
		DatabaseManager.getInstance().setContext(c);
		// Reports no network first and then the active one, so the last state the request manager
		// receives is the current connection, whatever an earlier test reported.
		RequestManager.getInstance().networkStateChanged(c, null);
		RequestManager.getInstance().networkStateChanged(c, ((android.net.ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
		ImageLoaderSingleton.getInstance().init(c);
		FavorisStorage.getInstance().setContext(c);
		return c;
	}

	/** Starts the stand-in web service and points the app at it. */
	public static WebServiceStub startServer() throws java.io.IOException {
		WebServiceStub server = WebServiceStub.start(0);
		// Both fields are static, so every later request and picture upload in the JVM goes to
		// this server until the next startServer call.
		OnlineRequestFactory.SERVER_URL = server.getUrl();
		ShopActivity.REQUEST_PICTURE_SERVER_ADRESS = server.getUrl() + "photos";
		return server;
	}

	/** A GPS fix at that place (the centre of Valenciennes is 50.359261, 3.519373). */
	public static void moveTo(double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to registered listeners and records it as the provider's
		// last known location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}

	/** Sends the request and gives its reply. */
	public static String call(RequestNetwork r) {
		// A one-element array lets the lambda store the reply; null means no reply yet, so a
		// request whose result is null never ends the wait and fails after ten seconds with "timed
		// out".
		String[] reply = new String[1];
		// The callback is set before send, so even a reply that comes back at once is caught.
		r.successCall = () -> {
			reply[0] = r.getResult();
			return null;
		};
		r.send();
		idleUntil(() -> reply[0] != null);
		return reply[0];
	}

	/** Runs the main looper until the condition holds (requests answer on background threads). */
	public static void idleUntil(BooleanSupplier condition) {
		// Ten-second deadline. The condition is tested after each idle, so one that already holds
		// returns after a single pass with no sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Checked after the condition, so success in the last pass still counts; past the
			// deadline the test fails with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The short sleep lets background threads finish and post to the looper before the
				// next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Turned into an unchecked exception so callers need not declare
				// InterruptedException.
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for a while, for requests whose effect is that nothing changes. */
	public static void settle() {
		// A fixed half second with no condition, for tests that then assert that nothing happened.
		long end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** True when a visible TextView under the activity's window shows exactly that text (Croutons too). */
	public static boolean shows(Activity activity, String text) {
		// Idles once so that views and Croutons posted to the looper are attached before the
		// search.
		shadowOf(Looper.getMainLooper()).idle();
		return find(activity.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search. An invisible view hides its whole subtree, because its children are
	 * never visited. contentEquals needs the whole text to match, so "Café" does not match "Café
	 * offert".
	 */
	private static boolean find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (find(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The activity that the given one started last, or null. */
	public static Intent started(Activity activity) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call gives the
		// next start, and null once the queue is empty.
		return shadowOf(activity).getNextStartedActivity();
	}
}
