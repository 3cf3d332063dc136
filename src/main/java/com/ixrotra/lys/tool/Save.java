/*
 * Stores session values in the SettingsToken preferences through one lazily created instance.
 * setContext must be called first, because every getter reads the preferences and every setter
 * writes to the editor it opens. Setters only stage values: nothing is persisted until save()
 * commits the editor. Until then, getters still return the previously committed values.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class Save {
	public static final String PREFS_NAME = "SettingsToken";
	
	final static String SAVE_TOKEN = "token";
	final static String SAVE_LOGIN = "login";
	final static String SAVE_PASSWORD = "mdp";
	final static String SAVE_REGID = "regID";
	final static String SAVE_FAVORITES = "favorites";
	final static String SAVE_LAST_STORE_ID = "last_store_id";
	final static String SAVE_LAST_UPDATE = "last_update";
	final static String SAVE_FACEBOOK_ID = "facebookID";

	final private String SAVE_FIRSTTIME = "first";
	
	private static Save instance = null;
	SharedPreferences preferences = null;
	SharedPreferences.Editor editor = null;
	/**
	 * Held only in memory and never written to preferences, so it starts as false again whenever a
	 * new instance is created.
	 */
	private boolean connected = false;

	/**
	 * Also kept in memory only; a value given to setPROJECT_ID lasts only as long as this
	 * instance.
	 */
	private String PROJECT_ID = "like-your-shop";
	
	private Save(){

	}
	
	public static Save getInstance(){
		if (instance == null) {
			instance = new Save();
		}
		return instance;
	}
	
	public void setContext(Context c){
		preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	// Get/Set Token
	public String getToken(){
		// Returns null when no token has been committed.
		return preferences.getString(SAVE_TOKEN, null);
	}
	public void setToken(String token) {
		editor.putString(SAVE_TOKEN, token);
	}
	
	// Get/Set Login
	public String getLogin(){
		return preferences.getString(SAVE_LOGIN, null);
	}
	public void setLogin(String login) {
		editor.putString(SAVE_LOGIN, login);
	}
	// Get/Set Password
	public String getPassword(){
		return preferences.getString(SAVE_PASSWORD, null);
	}
	public void setPassword(String password) {
		editor.putString(SAVE_PASSWORD, password);
	}
	// Get/Set Facebook ID
	public String getFacebookID(){
		// Unlike the other string getters, this one defaults to an empty string rather than null.
		return preferences.getString(SAVE_FACEBOOK_ID, "");
	}
	public void setFacebookID(String idFacebook) {
		editor.putString(SAVE_FACEBOOK_ID, idFacebook);
	}
	
	// Get/Set RegID
	public String getRegID(){
		return preferences.getString(SAVE_REGID, null);
	}
	public void setRegID(String regid) {
		editor.putString(SAVE_REGID, regid);
	}

	// Get/Set Last Update
	public Date getLastUpdate(){
		// When no update time has been saved, the current time is returned, so a first read looks
		// like an update that has just happened.
		long defaultTime = (new Date()).getTime();
		long storedTime = preferences.getLong(SAVE_LAST_UPDATE, defaultTime);
		return new Date(storedTime);
	}
	public void setLastUpdate(Date date) {
		editor.putLong(SAVE_LAST_UPDATE, date.getTime());
	}
	
	// Get/Set last magasin
	public int getIdLastStore(){
		// Returns 0 when no store id has been saved.
		return preferences.getInt(SAVE_LAST_STORE_ID, 0);
	}
	public void setIdLastStore(int idStore) {
		editor.putInt(SAVE_LAST_STORE_ID, idStore);
	}
	
	// Get/Set Favorites
		public String getFavorites(){
			return preferences.getString(SAVE_FAVORITES, "");
		}
		public void setFavorites(String favorites) {
			editor.putString(SAVE_FAVORITES, favorites);
		}
	
    public boolean isConnected() {
		return connected;
	}
	public void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	/**
	 * commit writes all staged changes synchronously. Before setContext the editor is null, and
	 * this does nothing.
	 */
	public void save(){
		if(editor != null)
			editor.commit();
	}
	
	public String getPROJECT_ID() {
		return PROJECT_ID;
	}
	public void setPROJECT_ID(String pROJECT_ID) {
		PROJECT_ID = pROJECT_ID;
	}
	
	public boolean getFirstTime() {
		// Stays true until setFirstTime(false) has been staged and then committed by save().
		return preferences.getBoolean(SAVE_FIRSTTIME, true);
	}
	public void setFirstTime(Boolean b) {
		editor.putBoolean(SAVE_FIRSTTIME, b);
	}
	
}
