/*
 * Holds one deal attached to a store, with its title, text, icon number, store reference, start
 * and end strings, and coordinates kept as text. It is built either from separate values or from a
 * JSON object with French keys.
 */
package com.ixrotra.lys.object;

import org.json.JSONObject;

public class Tip {
	
	public int id;
	public String title;
	public String description;
	public int picture_id;
	public String store_name;
	public int store_id;
	public String start;
	public String end;
	public String latitude;
	public String longitude;
	public String store_banner;

	public Tip()
	{
		//default
	}
	
	/**
	 * The arguments come in a different order from the fields: store_banner comes before start and
	 * end.
	 */
	public Tip(int id, String title, String description, int picture_id, String store_name, int store_id, String store_banner, String start, String end, String latitude, String longitude) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.picture_id = picture_id;
		this.store_name = store_name;
		this.store_id = store_id;
		this.store_banner = store_banner;
		this.start = start;
		this.end = end;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Strict getters throw on the first missing or mistyped key; the swallowed exception leaves
	 * that field and all later ones at their defaults.
	 */
	public Tip(JSONObject json)
	{
		try
		{
			id = json.getInt("id_bon_plan");
			title = json.getString("titre");
			description = json.getString("desc");
			store_name = json.getString("magasin_nom");
			store_id = json.getInt("id_magasin");
			store_banner = json.getString("image_bandeau");
			start = json.getString("debut");
			end = json.getString("fin");
			// picto is read after the dates, so if it is missing picture_id stays 0 while the
			// dates are kept, and latitude and longitude stay null.
			picture_id = json.getInt("picto");
			latitude = json.getString("latitude");
			longitude = json.getString("longitude");
		}
		catch (Exception e)
		{
		}
	}
}
