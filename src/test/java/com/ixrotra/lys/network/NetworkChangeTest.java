/*
 * Checks that RequestManager follows connectivity broadcasts. Before any broadcast it hands out
 * OnlineRequest objects. While the active network is disconnected its request methods give null,
 * and once a Wi-Fi network is connecting or connected they give OnlineRequest objects again.
 */
package com.ixrotra.lys.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ixrotra.lys.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

	private Context app;

	@Before
	public void setUp() {
		app = TestSupport.initApp();
	}

	/**
	 * Sets the shadow ConnectivityManager's active network to a Wi-Fi network in the given state,
	 * then broadcasts CONNECTIVITY_ACTION. Idling the main Looper is needed because Robolectric
	 * delivers the broadcast to receivers only when queued main-thread work is run.
	 */
	private void connectivityBecomes(NetworkInfo.DetailedState detail, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lostConnectionSwitchesRequestsOfflineAndBack() {
		assertTrue(RequestManager.getInstance().requestLastFiveComment() instanceof OnlineRequest);
		connectivityBecomes(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		assertNull(RequestManager.getInstance().requestLastFiveComment());
		assertNull(RequestManager.getInstance().requestStoreWithId(1));
		// CONNECTING already counts as online: the next request is an OnlineRequest again.
		connectivityBecomes(NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
		assertTrue(RequestManager.getInstance().requestStoreWithId(1) instanceof OnlineRequest);
		// Down and up once more, so the switch back to online is checked a second time.
		connectivityBecomes(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		connectivityBecomes(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
		assertTrue(RequestManager.getInstance().requestLastFiveComment() instanceof OnlineRequest);
	}
}
