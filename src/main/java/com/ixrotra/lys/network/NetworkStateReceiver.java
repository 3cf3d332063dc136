/*
 * Passes the context and the currently active network to NetworkManager on every broadcast it
 * receives. That network is null when nothing is active.
 */
package com.ixrotra.lys.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Declared in the manifest for connectivity changes: hands each change to NetworkManager, which
 * tells its observers (RequestManager).
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is read when the broadcast arrives, not from the intent's extras.
		NetworkManager.getInstance().notifyNetworkStateChanged(context, cm.getActiveNetworkInfo());
	}
}
