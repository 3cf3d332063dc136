/*
 * Keeps an in-memory list of favorites as a JSONArray of JSON objects, each tagged by its "type"
 * field as a store, a tip or a search. Stores and tips are identified by their numeric id and
 * carry a ";; "-joined text snapshot under "data". Searches are identified by all five of their
 * fields together and carry no snapshot. The list is loaded from text with parseString and written
 * back as text with toString. The add, update, delete and has methods all scan the same array, and
 * the delete methods rebuild it through removeIndexes.
 */
package com.ixrotra.lys.database;

import com.ixrotra.lys.object.Search;
import com.ixrotra.lys.object.Store;
import com.ixrotra.lys.object.Tip;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteManager {

	private static FavoriteManager instance = null;

    /**
     * Type tags stored under KEY_TYPE; lookups compare them with equalsIgnoreCase, so an entry
     * typed "Store" also counts as a store.
     */
    public final static String FAVORITE_TYPE_STORE = "store";
    public final static String FAVORITE_TYPE_TIP = "tip";
    public final static String FAVORITE_TYPE_SEARCH = "search";

    /**
     * Stores and tips use KEY_ID and KEY_DATA, while searches use KEY_SEARCH_TYPE and the four
     * KEY_SEARCH_* text fields instead.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_ID = "id";
    public static final String KEY_DATA = "data";
    public static final String KEY_SEARCH_TYPE = "search_type";
    public static final String KEY_SEARCH_KEYWORDS = "keywords";
    public static final String KEY_SEARCH_DISTANCE = "distance";
    public static final String KEY_SEARCH_OPTIONS = "options";
    public static final String KEY_SEARCH_COORDINATES = "coordinates";

	/**
	 * Replaced rather than edited by parseString and removeIndexes, so a reference to the array
	 * taken earlier stops tracking later changes.
	 */
	JSONArray favorites = new JSONArray();
	
	private FavoriteManager() {
	}
	
	public static FavoriteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}
	
	@Override
	public String toString() {
		return favorites.toString();
	}
	
	/**
	 * When the text is not a valid JSON array, the exception is printed and the current list is
	 * kept as it was.
	 */
	public void parseString(String source) {
		try {
			favorites = new JSONArray(source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every store entry whose id equals store.index, not just the first, and returns
	 * whether any matching index was collected.
	 */
	public boolean deleteStore(Store store) {
		ArrayList<Integer> indexToRemove = new ArrayList<Integer>();
		try {
			// Indexes are gathered in one pass and dropped afterwards in removeIndexes, so
			// positions don't shift while the scan is running.
			for (int i=0; i < favorites.length(); i++) {
				JSONObject aFavorite = favorites.getJSONObject(i);
				// An entry lacking an id reads as -1 through optInt, so it only matches a store
				// whose index is -1.
				if (aFavorite.optString(KEY_TYPE).equalsIgnoreCase(FAVORITE_TYPE_STORE) && 
						aFavorite.optInt(KEY_ID, -1) == store.index) {
					indexToRemove.add(i);
				}
			}
			if (indexToRemove.size() > 0) {
				removeIndexes(indexToRemove);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (indexToRemove.size() > 0);
	}
	
	public boolean deleteTip(Tip tip) {
		ArrayList<Integer> indexToRemove = new ArrayList<Integer>();
		try {
			for (int i=0; i < favorites.length(); i++) {
				JSONObject aFavorite = favorites.getJSONObject(i);
				if (aFavorite.optString(KEY_TYPE).equalsIgnoreCase(FAVORITE_TYPE_TIP) && 
						aFavorite.optInt(KEY_ID, -1) == tip.id) {
					indexToRemove.add(i);
				}
			}
			if (indexToRemove.size() > 0) {
				removeIndexes(indexToRemove);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (indexToRemove.size() > 0);
	}
	
	/**
	 * A search matches when its type is equal and its keywords, distance, options and coordinates
	 * are each equal ignoring case; for example, stored keywords "Pizza" match a search for
	 * "pizza".
	 */
	public boolean deleteSearch(Search search) {
		ArrayList<Integer> indexToRemove = new ArrayList<Integer>();
		try {
			for (int i=0; i < favorites.length(); i++) {
				JSONObject aFavorite = favorites.getJSONObject(i);
				if (aFavorite.optString(KEY_TYPE).equalsIgnoreCase(FAVORITE_TYPE_SEARCH) && 
						aFavorite.optInt(KEY_SEARCH_TYPE, -1) == search.type && 
						aFavorite.optString(KEY_SEARCH_KEYWORDS).equalsIgnoreCase(search.keywords) &&
						aFavorite.optString(KEY_SEARCH_DISTANCE).equalsIgnoreCase(search.distance) &&
						aFavorite.optString(KEY_SEARCH_OPTIONS).equalsIgnoreCase(search.options) &&
						aFavorite.optString(KEY_SEARCH_COORDINATES).equalsIgnoreCase(search.coordinates)) {
					indexToRemove.add(i);
				}
			}
			if (indexToRemove.size() > 0) {
				removeIndexes(indexToRemove);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (indexToRemove.size() > 0);
	}
	
	/**
	 * Appends without checking hasStore, so calling it twice for one store gives two entries,
	 * which deleteStore later removes together. It returns false only if building the entry threw.
	 */
	public boolean addStore(Store store) {
		boolean isAdded = false;
		JSONObject favorite = new JSONObject();
		try {
			favorite.put(KEY_TYPE, FAVORITE_TYPE_STORE);
			favorite.put(KEY_ID, store.index);
			// The snapshot is taken at the time of the call; updateStore refreshes it later.
			favorite.put(KEY_DATA, dataFromStore(store));
			favorites.put(favorite);
			isAdded = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isAdded;
	}
	
	public boolean addTip(Tip tip) {
		boolean isAdded = false;
		JSONObject favorite = new JSONObject();
		try {
			favorite.put(KEY_TYPE, FAVORITE_TYPE_TIP);
			favorite.put(KEY_ID, tip.id);
			favorite.put(KEY_DATA, dataFromTip(tip));
			favorites.put(favorite);
			isAdded = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isAdded;
	}
	
	/**
	 * The five fields written here are exactly the ones that hasSearch and deleteSearch compare.
	 */
	public boolean addSearch(Search search) {
		boolean isAdded = false;
		JSONObject favorite = new JSONObject();
		try {
			favorite.put(KEY_TYPE, FAVORITE_TYPE_SEARCH);
			favorite.put(KEY_SEARCH_TYPE, search.type);
			favorite.put(KEY_SEARCH_KEYWORDS, search.keywords);
			favorite.put(KEY_SEARCH_DISTANCE, search.distance);
			favorite.put(KEY_SEARCH_OPTIONS, search.options);
			favorite.put(KEY_SEARCH_COORDINATES, search.coordinates);
			favorites.put(favorite);
			isAdded = true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isAdded;
	}
	
	/**
	 * Rewrites only the data snapshot of the first matching entry and then stops, so duplicates
	 * further on keep their old data. It returns false when nothing matches or the write fails.
	 */
	public boolean updateStore(Store store) {
		boolean updated = false;
		for (int i=0; i < favorites.length(); i++) {
			JSONObject aFavorite = favorites.optJSONObject(i);
			if (aFavorite.optString(KEY_TYPE).equalsIgnoreCase(FAVORITE_TYPE_STORE) && 
					aFavorite.optInt(KEY_ID, -1) == store.index) {
				try {
					aFavorite.put(KEY_DATA, dataFromStore(store));
					updated = true;
				} catch (JSONException e) {}
				break;
			}
		}
		return updated;
	}
	
	public boolean updateTip(Tip tip) {
		boolean updated = false;
		for (int i=0; i < favorites.length(); i++) {
			JSONObject aFavorite = favorites.optJSONObject(i);
			if (aFavorite.optString(KEY_TYPE).equalsIgnoreCase(FAVORITE_TYPE_TIP) && 
					aFavorite.optInt(KEY_ID, -1) == tip.id) {
				try {
					aFavorite.put(KEY_DATA, dataFromTip(tip));
					updated = true;
				} catch (JSONException e) {}
				break;
			}
		}
		return updated;
	}
	
	/**
	 * Stops at the first store entry with the same id; the saved data snapshot plays no part in
	 * the match.
	 */
	public boolean hasStore(Store store) {
		boolean contained = false;
		for (int i=0; i < favorites.length(); i++) {
			JSONObject aFavorite = favorites.optJSONObject(i);
			if (aFavorite.optString(KEY_TYPE).equalsIgnoreCase(FAVORITE_TYPE_STORE) && 
					aFavorite.optInt(KEY_ID, -1) == store.index) {
				contained = true;
				break;
			}
		}
		return contained;
	}
	
	public boolean hasTip(Tip tip) {
		boolean contained = false;
		for (int i=0; i < favorites.length(); i++) {
			JSONObject aFavorite = favorites.optJSONObject(i);
			if (aFavorite.optString(KEY_TYPE).equalsIgnoreCase(FAVORITE_TYPE_TIP) && 
					aFavorite.optInt(KEY_ID, -1) == tip.id) {
				contained = true;
				break;
			}
		}
		return contained;
	}
	
	public boolean hasSearch(Search search) {
		boolean contained = false;
		for (int i=0; i < favorites.length(); i++) {
			JSONObject aFavorite = favorites.optJSONObject(i);
			if (aFavorite.optString(KEY_TYPE).equalsIgnoreCase(FAVORITE_TYPE_SEARCH) && 
					aFavorite.optInt(KEY_SEARCH_TYPE, -1) == search.type &&
					aFavorite.optString(KEY_SEARCH_KEYWORDS).equalsIgnoreCase(search.keywords) &&
					aFavorite.optString(KEY_SEARCH_DISTANCE).equalsIgnoreCase(search.distance) &&
					aFavorite.optString(KEY_SEARCH_OPTIONS).equalsIgnoreCase(search.options) &&
					aFavorite.optString(KEY_SEARCH_COORDINATES).equalsIgnoreCase(search.coordinates)) {
				contained = true;
				break;
			}
		}
		return contained;
	}
	
	/**
	 * Builds a new list in array order; optJSONObject gives null for any element that is not a
	 * JSON object.
	 */
	public ArrayList<JSONObject> allFavorites() {
		ArrayList<JSONObject> array = new ArrayList<JSONObject>();
		for (int i=0; i < favorites.length(); i++) {
			array.add(favorites.optJSONObject(i));
		}
		return array;
	}
	
	/**
	 * Copies the entries whose position is not listed into a new array, keeping their order.
	 * contains(i) boxes i to an Integer and compares by value; for example, with indexes [1, 3] on
	 * five entries, positions 0, 2 and 4 remain.
	 */
	private void removeIndexes(ArrayList<Integer> indexToRemove)  {
		JSONArray newFavorites = new JSONArray();
		for (int i=0; i < favorites.length(); i++) {
			if (! indexToRemove.contains(i)) {
				newFavorites.put(favorites.optJSONObject(i));
			}
		}
		favorites = newFavorites;
	}
	
	/**
	 * The field order is category, category description, name, index, the wifi, parcel and credit
	 * card flags, schedule, then longitude before latitude. Anything that splits this text on ";;
	 * " must follow the same order.
	 */
	private String dataFromStore(Store store) {
		return  store.category + ";; "
				+ store.categoryDescription + ";; " 
				+ store.name + ";; " 
				+ store.index + ";; "
				+ store.isWifiAvailable + ";; " 
				+ store.isParcelAvailable + ";; " 
				+ store.isCreditCardAccepted + ";; " 
				+ store.schedule.toString() + ";; " 
				+ store.coordinate.longitude + ";; "
				+ store.coordinate.latitude;
	}
	
	/**
	 * Eleven fields, starting with the tip id and ending with longitude then latitude, separated
	 * by ";; " like the store snapshot.
	 */
	private String dataFromTip(Tip tip) {
		return  tip.id  + ";; " 
				+ tip.title + ";; " 
				+ tip.store_name + ";; " 
				+ tip.picture_id + ";; " 
				+ tip.description + ";; "
				+ tip.store_id + ";; " 
				+ tip.store_banner + ";; " 
				+ tip.start + ";; " 
				+ tip.end + ";; " 
				+ tip.longitude + ";; " 
				+ tip.latitude;
	}
}
