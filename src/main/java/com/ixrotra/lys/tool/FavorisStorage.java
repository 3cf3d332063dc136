/*
 * Keeps the user's saved searches as one JSON array of SearchParam in the FavStorage preferences
 * under the key MyStorage, through a lazily created shared instance. setContext must run first,
 * because it opens the preferences and the editor that both getFavorisStore and setFavorisStore
 * use.
 */
package com.ixrotra.lys.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrotra.lys.object.SearchParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class FavorisStorage {

	/*
	 * This class is used to keep track of the users favorites searches
	 * (EVEN WHEN THE USER IS NOT LOGGED)
	 */
	public static final String PREFS_NAME = "FavStorage";
	private static FavorisStorage instance = null;
	SharedPreferences preferences = null;
	SharedPreferences.Editor editor = null;
	private boolean connected = false;
	static final ArrayList<SearchParam>  favorisStore = new ArrayList<SearchParam>();

	private FavorisStorage(){}

	public static FavorisStorage getInstance(){
		if (instance == null)
			instance = new FavorisStorage();
		return instance;
	}

	public void setContext(Context c){
		preferences = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	// Get
	public ArrayList<SearchParam> getFavorisStore(){
		// A missing key, unparsable JSON or a null parse result all end as an empty list, so
		// callers never receive null.
		ArrayList<SearchParam> obtained = new ArrayList<SearchParam>();
		try{
			Gson gson = new Gson();
			String json = preferences.getString("MyStorage", "");
			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// SearchParam objects rather than maps.
			Type listType = new TypeToken<ArrayList<SearchParam>>(){}.getType();
			obtained = gson.fromJson(json, listType);
		}catch(Exception e){
			obtained = new ArrayList<SearchParam>();
		}
		if(obtained == null){
			obtained = new ArrayList<SearchParam>();
		}
		for(int i=0;i<obtained.size();i++){
			System.out.println(obtained.get(i).name + "; " + obtained.get(i).categorie + "; " + obtained.get(i).words + "; " + obtained.get(i).town + "; " + obtained.get(i).distance);
		}
		return obtained;
	}

	// Set
	public void setFavorisStore(ArrayList<SearchParam> favorites){
		// Replaces the whole stored list at once. To add one favourite, read the list, change it
		// and write it back.
		Gson gson = new Gson();
		String json = gson.toJson(favorites);
		editor.putString("MyStorage", json);
		editor.commit();  
	}


	public void save(){
		if(editor != null)
			editor.commit();
	}
	
}
