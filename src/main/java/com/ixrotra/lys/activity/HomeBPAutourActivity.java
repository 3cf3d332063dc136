/*
 * Shows tips around the device within a fixed 30000 radius, with no city filter. onCreate and
 * reloadData both call sendRequest, which picks GPS or fallback coordinates, queues the request
 * and logs the screen view. The request's success callback passes the raw response to
 * ProcessTipsWithDistance, which keeps valid tips, sorts them by ascending distance with
 * alternating cell styles and fills the list, each cell opening its shop.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixrotra.lys.R;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.GPSTracker;
import com.ixrotra.lys.tool.MainCellView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBPAutourActivity extends Activity {

    
	/**
	 * Index of the nearest remaining tip during each sort pass.
	 */
	private int temp ;
	/**
	 * Valid tips in response order; the sort empties it.
	 */
	private ArrayList<MainCellView> listTips = new ArrayList<MainCellView>();
	/**
	 * Sorted tips as displayed; the click handlers read entries from it by position.
	 */
	private ArrayList<MainCellView> listTips2 = new ArrayList<MainCellView>();
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonplanautourdemoi);
        	
        

		
        // The search starts as soon as the layout is set, with no user input.
        sendRequest();
        
  }
	
	private void sendRequest()
	{
		// Lancement de l'animation de chargement
        ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
		pb.setVisibility(View.VISIBLE);
        // Unlike the search screen, this one also counts a network that is still connecting as
        // online.
        if(NetworkManager.getInstance().isConnectedOrConnecting())
        {
        	
        	
        	GPSTracker gps;
			LatLng a_geoloc;
			// GPSTracker is used only when the GPS provider is enabled, and it stops after one
			// read; otherwise fixed fallback coordinates are sent.
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);	
			// getting GPS status
            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            
    		if(isGPSEnabled) //Position GPS si activé, sinon Valenciennes par défaut
    		{
    			gps = new GPSTracker(getApplicationContext()); 
    			a_geoloc = new  LatLng(gps.getLatitude(), gps.getLongitude());
    			gps.stopUsingGPS();
    			
    			System.out.println("Coord GPS Utilisateur = "+a_geoloc.toString());
    		} 
    		else
    		{
    			a_geoloc = new LatLng(50.359261,3.519373);
    			System.out.println("Coord GPS Valenciennes = "+a_geoloc.toString());
    		}
    		// Fixed radius 30000, an empty city and false: the same scope arguments the search
    		// screen sends for its around-me option.
    		final RequestNetwork request = RequestManager.getInstance().requestTipsWithDistance(30000 ,a_geoloc, "",false);
    		request.successCall = new Callable<Void>() { //SUCCESS CALL
            	@Override
            	public Void call() throws Exception {
            		((HomeBPAutourActivity) request.target).ProcessTipsWithDistance(request.getResult());
            		return null;
            		}
            	};
            // target must be set before send() because the callback reaches the activity through
            // it.
            request.target = this;
            request.send();
           
        }
		else {
				pb.setVisibility(View.GONE);
				Crouton.makeText(this,"Pas de connexion réseau" , Style.ALERT,R.id.croutonView).show();
			}
		
		// Logged on every call, including offline calls and each reload.
		CUserStatManager.sharedInstance().logEvent("VIEW_TIP_AROUND_ME");
	}
	
	@Override
	protected void onResume()
	{

		super.onResume();
	}

	
	public void openLayer(View v)
	{
		// The menu button on this screen closes the screen instead of opening a menu.
		finish();
		overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
	}

	/**
	 * Runs the whole request again with a fresh position; the response then replaces the list.
	 */
	public void reloadData(View v)
	{
		sendRequest();
		
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Same parsing and sort as in HomeBPActivity: only valid tips are kept.
	 */
	public void ProcessTipsWithDistance(String output) {
	   	
		System.out.println(output);
		
		 	
				LinearLayout llBP = (LinearLayout) findViewById(R.id.llbp);
				// Each response resets the displayed cells and both lists before parsing.
				llBP.removeAllViews();
				listTips2 = new ArrayList<MainCellView>();
				listTips.clear();
				
				
				 try {
					   JSONObject mainObject;
					   if(output!=null)
					   {
						   mainObject = new JSONObject(output);
						  String result =  mainObject.getString("RESULT");
						  if(result.equalsIgnoreCase("NO_ERROR"))
						  {
							    boolean b = true;
								// Items are read from the keys "0", "1" and so on, stopping at the
								// first missing one.
								for(int i = 0; mainObject.has(String.valueOf(i)); i++){
									
									JSONObject root = mainObject.getJSONObject(String.valueOf(i));
									if(root.getString("valid").compareTo("1") == 0)
									{
										final MainCellView mcv = new MainCellView(this);
										
										Map<String, String> parameters = new HashMap<String, String>();
										parameters.put("TIP_ID", root.getString("id_bon_plan"));
										CUserStatManager.sharedInstance().logEvent("VIEW_TIP", parameters);
										
										mcv.setInfoView(root.getString("magasin_nom"), root.getString("titre"),root.getInt("mag_distance"),root.getInt("id_magasin"));
										listTips.add(mcv);
									}
								}
							
								// Tri par distance croissante, avec alternance du style des cellules
								int sizeOfList = listTips.size();
								// Each pass takes the smallest remaining distance, with ties going
								// to the last match; b flips after each cell, starting at true.
								for( int j = 0;j<sizeOfList;j++)
								{
									int tempDistance = 999999999;
									temp = -1;
									for(int k = 0; k<listTips.size();k++){
										if(listTips.get(k).distance<=tempDistance)
										{
											tempDistance = listTips.get(k).distance;
											temp = k;
										}
									}
									listTips.get(temp).createView(HomeBPAutourActivity.this,b);
									listTips2.add(listTips.get(temp));
									listTips.remove(temp);
									if(!b )
									{
										b = true;
									}
									else{
										b = false;
									}
								
								}
						  }
								// Runs whatever the RESULT value, so a reply other than NO_ERROR
								// simply shows nothing.
								for(int x=0;x<listTips2.size();x++)
								  {
									  final int y = x;
									  listTips2.get(x).getBouton().setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												Intent i2 = new Intent(getApplicationContext(), ShopActivity.class);
												i2.putExtra("idShop", listTips2.get(y).id);
												i2.putExtra("BP", true);
												
												// Logs a second VIEW_TIP event at click time, keyed
												// by the tip's title instead of its id.
												Map<String, String> parameters = new HashMap<String, String>();
												parameters.put("TIP_NAME", listTips2.get(y).titre);
												CUserStatManager.sharedInstance().logEvent("VIEW_TIP", parameters);
												
												startActivity(i2);
												overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
											}
										});
									  llBP.addView(listTips2.get(x).getView());
								  }	
						
							   // Arret de l'animation de chargement
						        final ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
								// Hidden only after non-null output has been parsed.
								pb.setVisibility(View.GONE);
						  
					   }
					} catch (JSONException e) {
						System.out.println("ERROR JSON PARSING");
						// Parse errors occur before any cell is added; the spinner is hidden and
						// an alert is shown.
						findViewById(R.id.spinner).setVisibility(View.GONE);
						Crouton.makeText(this, "Erreur lors du chargement des données", Style.ALERT, R.id.croutonView).show();
					}
		 	}


}
