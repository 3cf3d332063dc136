// Stand-in for the Flurry analytics agent (its served versions lack these methods): each call
// writes what it is given to android.util.Log, nothing more.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.i(TAG, "setCaptureUncaughtExceptions " + capture);
	}

	public static void setUserId(String userId) {
		Log.i(TAG, "setUserId " + userId);
	}

	/**
	 * Only logs the key and ignores the context. The Flurry agent itself starts an analytics
	 * session that reports logged events to Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "logEvent " + eventId + " " + parameters);
	}

	public static void logEvent(String eventId, boolean timed) {
		Log.i(TAG, "logEvent " + eventId + " timed=" + timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, "logEvent " + eventId + " " + parameters + " timed=" + timed);
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "endTimedEvent " + eventId);
	}

	public static void endTimedEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "endTimedEvent " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		Log.e(TAG, "onError " + errorId + " " + message, exception);
	}
}
