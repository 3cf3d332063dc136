/*
 * Keeps one shared instance that answers connectivity queries through a ConnectionDetector and
 * passes network-change events on to registered observers. The detector is created by setContext,
 * or by the first notifyNetworkStateChanged if setContext was never called, and isConnected and
 * isConnectedOrConnecting need one of these to have run first. Observers are notified in the order
 * they were added.
 */
package com.ixrotra.lys.network;

import android.content.Context;
import android.net.NetworkInfo;

import java.util.ArrayList;

/*
 * This class keeps track of all network state
 * It checks if the network is available and notifies all the classes which implement NetworkStateObserver
 */
public class NetworkManager {
    private static NetworkManager instance = null;
    ConnectionDetector connectionDetector = null;
    ArrayList<NetworkStateObserver> observers;

    private NetworkManager()
    {
        observers = new ArrayList<NetworkStateObserver>();
    }

    public static synchronized NetworkManager getInstance()
    {
        if(instance == null)
            instance = new NetworkManager();
        return instance;
    }

    public void setContext(Context context)
    {
        connectionDetector = new ConnectionDetector(context);
    }

    public boolean isConnected()
    {
        return connectionDetector.isConnected();
    }

    public boolean isConnectedOrConnecting()
    {
        return connectionDetector.isConnectedOrConnecting();
    }
    
    /**
     * Duplicates, judged by equals, are ignored, so an observer added twice is still notified once
     * per change.
     */
    public void addObserver(NetworkStateObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(NetworkStateObserver observer) {
        if (observers.contains(observer)) {
            observers.remove(observer);
        }
    }
    
    public void notifyNetworkStateChanged(Context a_context, NetworkInfo ni) {
        if (connectionDetector == null) {
            connectionDetector = new ConnectionDetector(a_context);
        }
        // Each observer receives the same Context and NetworkInfo that were passed in.
        for (NetworkStateObserver observer : observers) {
            observer.networkStateChanged(a_context, ni);
        }
    }


}
