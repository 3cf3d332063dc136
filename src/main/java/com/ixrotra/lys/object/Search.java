/*
 * Holds one search, whose type is one of the two constants, with its keywords, distance, options
 * and coordinates kept as strings. It can be built from separate strings or from a JSON object.
 */
package com.ixrotra.lys.object;

import org.json.JSONObject;

public class Search {
	
	public static final int SEARCH_TYPE_STORE = 1;
	public static final int SEARCH_TYPE_TIP = 2;
	
	public int type; // cf static public
	public String keywords;
	public String distance;
	public String options;
	public String coordinates;
	
	public Search() {}
	
	public Search(String type, String keywords, String distance, String options, String coordinates) {
		// parseInt throws NumberFormatException when type is not a plain integer, so the object is
		// never built.
		this.type = Integer.parseInt(type);
		this.keywords = keywords;
		this.distance = distance;
		this.options = options;
		this.coordinates = coordinates;
	}
	
	public Search(JSONObject json) {
		// Each getter throws on a missing key and the exception is swallowed, so fields before
		// that key are set and the rest keep their defaults.
		try {
			type = json.getInt("search_type");
			keywords = json.getString("keywords");
			distance = json.getString("distance");
			options = json.getString("options");
			coordinates = json.getString("coordinates");
		} catch (Exception e) {}
	}
}
