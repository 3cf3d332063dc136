/*
 * Answers whether the device has a network. isConnected needs an established link, while
 * isConnectedOrConnecting also accepts one still being set up. Both query ConnectivityManager anew
 * on each call, so the answer follows the current state.
 */
package com.ixrotra.lys.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network from ConnectivityManager; no active network counts as
 * not connected.
 */
public class ConnectionDetector {
	private Context _context;

	public ConnectionDetector(Context context) {
		_context = context;
	}

	public boolean isConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean isConnectedOrConnecting() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is read as no network, not as an exception.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
