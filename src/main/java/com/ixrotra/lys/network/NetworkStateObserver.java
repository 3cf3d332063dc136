/*
 * Callback for classes that want network-change events from NetworkManager.
 */
package com.ixrotra.lys.network;

import android.content.Context;
import android.net.NetworkInfo;

public interface NetworkStateObserver {
	public void networkStateChanged(Context a_context, NetworkInfo ni);
}
