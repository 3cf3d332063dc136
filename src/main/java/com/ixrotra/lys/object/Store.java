/*
 * Holds one store's details, read mostly from a JSON object with French keys or given field by
 * field. Its opening hours become a Schedule, which isCurrentlyOpened uses to answer for the
 * current time. The JSON path tolerates missing fields. The field-by-field path lets schedule
 * parse errors reach the caller.
 */
package com.ixrotra.lys.object;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

public class Store
{
	public int index;
	public String name;
	public String description;
	
	public int category;
	public String categoryName;
	public String categoryDescription;
	
	public Schedule schedule;
	
	/**
	 * Stored as the raw int from the data; isWifiAvailable and isParcelAvailable follow the same
	 * pattern.
	 */
	public int isCreditCardAccepted;
	public String paymentDetails;
	
	public int isWifiAvailable;
	public String wifiDetails;
	
	public String address;
	public String phoneNumber;
	
	public String parcelDetails;
	public int isParcelAvailable;
	
	public String qualityDetails;
	public String fidelityDetails;
	
	public String bossPicture;
	public String bossName;
	public String bossWord;
	
	public String storeBanner;
	
	/**
	 * Null when the JSON constructor could not read or parse either coordinate.
	 */
	public LatLng coordinate;

	public Store()
	{
		//default
	}
	
	public Store(JSONObject json)
	{
		try
		{
			// optInt and optString return 0 and "" for missing keys instead of throwing, so these
			// lines do not end the block early.
			index = json.optInt("id_magasin");
			name = json.optString("magasin_nom");
			description = json.optString("description");
			category = json.optInt("id_categorie");
			categoryName = json.optString("categorie_nom");
			categoryDescription = json.optString("description_categorie");
			// A malformed horaire, or a slot TimeSlot cannot parse, gives an empty, unscheduled Schedule.
			try
			{
				// A missing "horaire" arrives as "", which splits into one part instead of seven
				// and so leaves the schedule unscheduled.
				schedule = new Schedule(json.optString("horaire"));
			}
			catch (Exception e)
			{
				schedule = new Schedule();
			}
			isCreditCardAccepted = json.optInt("cb");
			paymentDetails = json.optString("description_paiement");
			isWifiAvailable = json.optInt("wifi");
			wifiDetails = json.optString("description_wifi");
			address = json.optString("adresse");
			phoneNumber = json.optString("telephone");
			parcelDetails = json.optString("description_relais");
			isParcelAvailable = json.optInt("relais_colis");
			qualityDetails = json.optString("norme_label");
			fidelityDetails = json.optString("fidelite");
			bossPicture = json.optString("photo_du_patron");
			bossName = json.optString("nom_du_patron");
			bossWord = json.optString("mot_du_patron");
			storeBanner = json.optString("image_bandeau");
			// The comma is replaced so a value like "45,76" parses as 45.76. getString throws on a
			// missing key, leaving coordinate null after all other fields were already set.
			coordinate = new LatLng(Double.parseDouble(json.getString("latitude").replace(",", ".")), Double.parseDouble(json.getString("longitude").replace(",", ".")));
		}
		catch (Exception e)
		{

		}
	}
	
	/**
	 * The schedule string is parsed here without a catch, so a null or malformed slot throws
	 * straight to the caller.
	 */
	public Store(int index, String name, String description, int category, String categoryName, String categoryDescription, String schedule, int isCreditCardAccepted, String paymentDetails, int isWifiAvailable, String wifiDetails, String address,
	             String phoneNumber, String parcelDetails, int isParcelAvailable, String qualityDetails, String fidelityDetails, String bossPicture, String bossName, String bossWord, String storeBanner, LatLng coordinate)
	{
		this.index = index;
		this.name = name;
		this.description = description;
		this.category = category;
		this.categoryName = categoryName;
		this.categoryDescription = categoryDescription;
		this.schedule = new Schedule(schedule);
		this.isCreditCardAccepted = isCreditCardAccepted;
		this.paymentDetails = paymentDetails;
		this.isWifiAvailable = isWifiAvailable;
		this.wifiDetails = wifiDetails;
		this.address = address;
		this.phoneNumber = phoneNumber;
		this.parcelDetails = parcelDetails;
		this.isParcelAvailable = isParcelAvailable;
		this.qualityDetails = qualityDetails;
		this.fidelityDetails = fidelityDetails;
		this.bossPicture = bossPicture;
		this.bossName = bossName;
		this.bossWord = bossWord;
		this.storeBanner = storeBanner;
		this.coordinate = coordinate;
	}
	
	/**
	 * The checks short-circuit, so isOpen only runs on a parsed seven-day schedule.
	 */
	public boolean isCurrentlyOpened()
	{
		return schedule != null && schedule.isScheduled && schedule.isOpen();
	}
	
	/**
	 * Calls schedule.toString, so schedule must be non-null, which the default constructor does
	 * not ensure; categoryName is not included.
	 */
	public String toString()
	{
		return index + " " + name + " " + description + " " + category + " " + categoryDescription + " " + schedule.toString() + " " + isCreditCardAccepted + " " + paymentDetails + 
				" " + isWifiAvailable + " " + wifiDetails + " " + address + " " + phoneNumber + " " + parcelDetails + " " + isParcelAvailable + " " + qualityDetails + " " + fidelityDetails + 
				" " + bossPicture  + " " + bossName + " " + bossWord + " " + storeBanner  + " " + coordinate;
	}
}
