/*
 * Wraps FlurryAgent calls behind one lazily created shared instance, so the rest of the app logs
 * analytics through sharedInstance(). startSession turns on capture of uncaught exceptions and
 * gives the user a random id kept in the LYS preferences. It sets that id before opening the
 * session. The other methods pass events, timed events and errors straight to FlurryAgent. Timed
 * events are opened by startTimedEvent and closed by endTimedEvent under the same id.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

import java.util.Map;
import java.util.Random;

// This class manage the statistic of the user using the flurry analytics library

public class CUserStatManager {	
	private static CUserStatManager instance = null;
	
	private CUserStatManager(){
		init();
	}
	private void init() {
		
	}
	
	/**
	 * Get the singleton of the class
	 * @return CUserStatManager
	 */
	static public CUserStatManager sharedInstance(){
		if (instance == null) instance = new CUserStatManager();
		return instance;
	}
	
	/**
	 * Start the session
	 * @param c context of main class 
	 * @param projectID id of the project on flurry
	 */
	public void startSession(Context c, String projectID){
		FlurryAgent.setCaptureUncaughtExceptions(true);
		SharedPreferences preferences = c.getSharedPreferences("LYS", Context.MODE_PRIVATE);
		// The stored id, or "0" when none has been saved yet.
		String tUserID = preferences.getString("FLURRY_USER_ID", "0");
		if (tUserID == "0") {
			Random rand = new Random();
		    // nextInt(1000000000) yields 0 to 999999999, and adding 1000000000 keeps the id at ten
		    // digits, between 1000000000 and 1999999999, inside int range. For example, 42 becomes
		    // "1000000042".
		    int r = rand.nextInt(1000000000);
			r += 1000000000;
			tUserID = String.valueOf(r);
			System.out.println("user id : " + tUserID);
			// commit writes synchronously, so later sessions read the same id back.
			preferences.edit().putString("FLURRY_USER_ID", tUserID).commit();
		}
		FlurryAgent.setUserId(tUserID);
		FlurryAgent.onStartSession(c, projectID);
	}

	/**
	 * Set the user with it's uid
	 * @param userId user id
	 */
	public void setUser(String userId){
		FlurryAgent.setUserId(userId);
	}
	
	/**
	 * Log and event without parameters
	 * @param eventId event id
	 */
	public void logEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
	}
	
	/**
	 * Log an event with a classic key/value map of parameters
	 * @param eventId event id
	 * @param parameters key/value map of parameters
	 */
	public void logEvent(String eventId, Map<String, String> parameters) {
		FlurryAgent.logEvent(eventId, parameters);
	}

	/**
	 * Begin timed event without parameters
	 * @param eventId event id
	 */
	public void startTimedEvent(String eventId) {
		// Passing true makes this a timed event, which stays open until endTimedEvent is called
		// with the same eventId.
		FlurryAgent.logEvent(eventId, true);
	}
	
	/**
	 * Begin timed event with a key/value map of parameters
	 * @param eventId event id
	 * @param parameters key/value map of parameters
	 */
	public void startTimedEvent(String eventId, Map<String, String> parameters) {
		FlurryAgent.logEvent(eventId, parameters, true);
	}
	
	/**
	 * End timed event without parameters
	 * @param eventId event id
	 */
	public void endTimedEvent(String eventId) {
		FlurryAgent.endTimedEvent(eventId);
	}
	
	/**
	 * End timed event with a key/value map of parameters
	 * @param eventId event id
	 * @param parameters key/value map of parameters
	 */
	public void endTimedEvent(String eventId, Map<String, String> parameters) {
		FlurryAgent.endTimedEvent(eventId, parameters);
	}
	
	/**
	 * Log an error to the flurry analytics
	 * @param errorID id of the error
	 * @param message error message
	 * @param exception error exception
	 */
	public void logError(String errorID, String message, Throwable exception) {
		FlurryAgent.onError(errorID, message, exception);
	}
}
