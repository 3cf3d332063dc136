/*
 * Turns JSON records from the web service into rows of local SQLite tables, mapping each
 * WebService key to a column name. Each update method copies only the keys present in the record
 * into a ContentValues, then hands it to updateTable. Stores, tips, comments and pictures are
 * updated when a row with their id exists and inserted with that id otherwise, while profiles and
 * store-profile links are always inserted. The clear methods empty a table and, for every table
 * except magasin_profiles, also drop its sqlite_sequence entry. All database work goes through
 * DatabaseManager's shared instance.
 */
package com.ixrotra.lys.database;

import android.content.ContentValues;

import org.json.JSONObject;

public class UpdateManager {
	
	private static UpdateManager instance = null;
	
	/**
	 * Synchronized, so concurrent first calls still end with a single instance.
	 */
	public static synchronized UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}
	
	private UpdateManager() {
	}
	
	// stores
	
	public void updateStore(JSONObject content) throws Exception {
		// Only keys present in the JSON become columns, so an update leaves the columns a record
		// omits as they were.
		ContentValues values = new ContentValues();
		
		putInteger(content, values, "id_categorie", WebService.WS_STORE_CATEGORY_ID);
		putString(content, values, "description_categorie", WebService.WS_STORE_CATEGORY_DESCRIPTION);
		// In each put helper the first string is the column and the last is the JSON key; here
		// "magasin_nom" fills the column "nom".
		putString(content, values, "nom", WebService.WS_STORE_NAME);
		// putDouble reads with getString, so latitude and longitude go into values as strings.
		putDouble(content, values, "latitude", WebService.WS_STORE_LATITUDE);
		putDouble(content, values, "longitude", WebService.WS_STORE_LONGITUDE);
		putString(content, values, "adresse", WebService.WS_STORE_ADDRESS);
		putString(content, values, "horaire", WebService.WS_STORE_SCHEDULE);
		putInteger(content, values, "cb", WebService.WS_STORE_CREDIT_CARD);
		putString(content, values, "description_paiement", WebService.WS_STORE_PAYMENT_DESCRIPTION);
		putInteger(content, values, "wifi", WebService.WS_STORE_WIFI);
		putString(content, values, "description_wifi", WebService.WS_STORE_WIFI_DESCRIPTION);
		putInteger(content, values, "relais_colis", WebService.WS_STORE_PARCEL);
		putString(content, values, "description_relais", WebService.WS_STORE_PARCEL_DESCRIPTION);
		putString(content, values, "description", WebService.WS_STORE_DESCRIPTION);
		putString(content, values, "telephone", WebService.WS_STORE_PHONE);
		putString(content, values, "fidelite", WebService.WS_STORE_LOYALTY);
		putString(content, values, "norme_label", WebService.WS_STORE_QUALITY_DETAILS);
		putString(content, values, "nom_du_patron", WebService.WS_STORE_BOSS_NAME);
		putString(content, values, "photo_du_patron", WebService.WS_STORE_BOSS_PICTURE);
		putString(content, values, "mot_du_patron", WebService.WS_STORE_BOSS_WORD);
		putString(content, values, "image_bandeau", WebService.WS_STORE_BANNER);
		putString(content, values, "mots_cles", WebService.WS_STORE_KEYWORDS);

	    // getInt throws when the record has no store id, so nothing is written for that record;
	    // otherwise the id decides between update and insert.
	    updateTable("magasin", content.getInt(WebService.WS_STORE_ID), values);
	}
	
	public void updateProfile(JSONObject content) throws Exception {
		ContentValues values = new ContentValues();
		
		putInteger(content, values, "id", WebService.WS_PROFILE_ID);
		putString(content, values, "name", WebService.WS_PROFILE_NAME);
		
	    // Inserted without any lookup by id, unlike stores, tips, comments and pictures.
	    updateTable("profiles", values);
	}
	
	public void updateStoreProfile(JSONObject content) throws Exception {
		ContentValues values = new ContentValues();
		
		putInteger(content, values, "id_profiles", WebService.WS_STORE_PROFILES_PROFILE_ID);
		putInteger(content, values, "id_magasin", WebService.WS_STORE_PROFILES_STORE_ID);
		
	    updateTable("magasin_profiles", values);
	}
	
	public void updateTip(JSONObject content) throws Exception {
		ContentValues values = new ContentValues();
		
		putInteger(content, values, "id_picto", WebService.WS_TIP_PICTURE_ID);
		putInteger(content, values, "id_magasin", WebService.WS_TIP_STORE_ID);
		putString(content, values, "title", WebService.WS_TIP_TITLE);
		putString(content, values, "description", WebService.WS_TIP_DESCRIPTION);
		putString(content, values, "start", WebService.WS_TIP_START);
		putString(content, values, "end", WebService.WS_TIP_END);
		
	    updateTable("bons_plans", content.getInt(WebService.WS_TIP_ID), values);
	}
	
	public void updateComment(JSONObject content) throws Exception {
		ContentValues values = new ContentValues();
		
		putInteger(content, values, "id_magasin", WebService.WS_COMMENT_STORE_ID);
		// The JSON key "id_user" fills the column "id_users".
		putInteger(content, values, "id_users", WebService.WS_COMMENT_USER_ID);
		putString(content, values, "vote", WebService.WS_COMMENT_STARS);
		putString(content, values, "message", WebService.WS_COMMENT_MESSAGE);
		putString(content, values, "author", WebService.WS_COMMENT_AUTHOR);
		putString(content, values, "date_creation", WebService.WS_COMMENT_DATE);
		
	    updateTable("commentaires", content.getInt(WebService.WS_COMMENT_ID), values);
	}
	
	public void updatePicture(JSONObject content) throws Exception {
		ContentValues values = new ContentValues();
		
		// The picture id is also copied into the "id" column, so an update rewrites it with the
		// same value.
		putInteger(content, values, "id", WebService.WS_PICTURE_ID);
		putString(content, values, "nom", WebService.WS_PICTURE_NAME);
		
	    updateTable("picto", content.getInt(WebService.WS_PICTURE_ID), values);
	}
	
	public void clearStores() {
		clearTable("magasin", true);
	}
	
	public void clearProfiles() {
		clearTable("profiles", true);
	}
	
	public void clearStoreProfiles() {
		// The link table is emptied, but its sqlite_sequence entry is kept.
		clearTable("magasin_profiles", false);
	}
	
	public void clearTips() {
		clearTable("bons_plans", true);
	}
	
	public void clearComments() {
		clearTable("commentaires", true);
	}
	
	public void clearPictures() {
		clearTable("picto", true);
	}
	
	// private
	
	private void updateTable(String table, Integer id, ContentValues values) {
		// The id is passed as text for the ? placeholder; for example, id 42 becomes the argument
		// "42".
		int count = DatabaseManager.getInstance().count(table, "`id` = ?", new String[] {id.toString()});
		if (count > 0) {
			DatabaseManager.getInstance().update(table, values, "`id` = ?", new String[] {id.toString()});
		} else {
			// On insert the server id is written into the id column, so local rows keep the
			// server's ids instead of autoincrement values.
			values.put("id", id);
			DatabaseManager.getInstance().insert(table, values);
		}
	}
	
	private void updateTable(String table, ContentValues values) {
		DatabaseManager.getInstance().insert(table, values);
	}
	
	/**
	 * A null where clause deletes all rows. sqlite_sequence holds the largest autoincrement value
	 * SQLite has issued per table, so removing this table's row makes later generated ids start
	 * over.
	 */
	private void clearTable(String tableName, boolean resetAutoIncrement) {
		DatabaseManager.getInstance().delete(tableName, null, null);
		if (resetAutoIncrement) {
			DatabaseManager.getInstance().delete("sqlite_sequence", "`name` = ?", new String[] {tableName});
		}
	}
	
	private void putString(JSONObject json, ContentValues values, String key, String jsonKey) throws Exception {
		if (json.has(jsonKey)) {
			values.put(key, json.getString(jsonKey));
		}
	}
	
	/**
	 * getInt throws if the value cannot be read as an integer, and the exception leaves the
	 * calling update method before anything is written.
	 */
	private void putInteger(JSONObject json, ContentValues values, String key, String jsonKey) throws Exception {
		if (json.has(jsonKey)) {
			values.put(key, json.getInt(jsonKey));
		}
	}
	
	private void putDouble(JSONObject json, ContentValues values, String key, String jsonKey) throws Exception {
		if (json.has(jsonKey)) {
			values.put(key, json.getString(jsonKey));
		}
	}

}
