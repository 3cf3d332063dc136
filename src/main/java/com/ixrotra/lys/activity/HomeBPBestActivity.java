/*
 * Loads a list of tips for the user's position and shows them as rows. Both onCreate and
 * reloadData call sendRequest, which shows the spinner, takes a position from GPS or a fixed
 * fallback, and sends a request. The request's success callback passes the response text to
 * ProcessBestTips. ProcessBestTips rebuilds the R.id.llbp list with one alternating-style cell per
 * numbered entry, and each cell's button opens ShopActivity. The spinner is shared state:
 * sendRequest shows it, and the offline branch, a parsed response or a parse error hides it again.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Context;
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
import com.ixrotra.lys.tool.BestCellView;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.GPSTracker;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBPBestActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bestbonplan);
		sendRequest();
	}
	
	/**
	 * The stat event at the end is logged on every call, including reloads and offline attempts.
	 */
	private void sendRequest(){
		ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
        pb.setVisibility(View.VISIBLE);
   	 NetworkManager manager = NetworkManager.getInstance();
		if(manager.isConnectedOrConnecting()){
			LatLng a_geoloc;
			LocationManager manager2 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// GPSTracker is read once and then stopped, so each request uses a single position
			// reading rather than a tracked one.
			if ( manager2.isProviderEnabled( LocationManager.GPS_PROVIDER )){
				GPSTracker gps = new GPSTracker(this.getApplicationContext());

				double latitude = gps.getLatitude();
				double longitude = gps.getLongitude();
				a_geoloc = new LatLng(latitude,longitude);
				gps.stopUsingGPS();
				System.out.println("Coord GPS Utilisateur = " +a_geoloc.toString()); 
			}else{
				// default position when GPS is disabled
				a_geoloc = new LatLng(50.359261,3.519373);
				System.out.println("Coord GPS Valenciennes = " +a_geoloc.toString());
			}	
		RequestNetwork request = RequestManager.getInstance().requestFiveBestTip(a_geoloc); 
		// The callback reaches the activity through request.target rather than the enclosing
		// instance, so target has to be assigned before the callback runs; it is set just before
		// send().
		request.successCall = new Callable<Void>() {
			public Void call()throws java.lang.Exception {
				((HomeBPBestActivity)request.target).ProcessBestTips(request.getResult());
				return null;
			}
		};
		request.target = this;
		request.send();
		} else {
			pb.setVisibility(View.GONE);
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show(); 
		}

		CUserStatManager.sharedInstance().logEvent("VIEW_BEST_TIP");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public void openLayer(View v){
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void reloadData(View v){
		sendRequest();
	}
	
	@Override
    public void onBackPressed() 
    {   
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
	
	/**
	 * Clearing the layout first makes a reload replace the rows instead of appending to them. Rows
	 * come from the keys "0", "1", "2"… and the loop stops at the first missing key, so a gap ends
	 * the list. A RESULT other than NO_ERROR leaves the list empty. A missing field makes
	 * getString or getInt throw JSONException, which the catch handles.
	 */
	public void ProcessBestTips(String output) 
	{
		System.out.println(output);
		LinearLayout llTips = (LinearLayout) findViewById(R.id.llbp);
		llTips.removeAllViews();
		try {
			JSONObject mainObject;
			if(output!=null){
				mainObject = new JSONObject(output);
				if(mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")){
					boolean alternate = true;

					for(int i=0 ; mainObject.has(i+"") ;i++){
						JSONObject root = mainObject.getJSONObject(i+"");
						
						BestCellView mcv = new BestCellView(this);
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("TIP_ID", root.getString("id_bon_plan"));
						// One VIEW_TIP event is logged per displayed tip, carrying its
						// id_bon_plan.
						CUserStatManager.sharedInstance().logEvent("VIEW_TIP",parameters);
						mcv.setInfoView(root.getString("magasin_nom"),
										root.getString("titre"),
										root.getInt("total"),
										root.getInt("id_magasin")
										);	
						// alternate flips after each row, so rows 0, 2 and 4 get true and rows 1
						// and 3 get false.
						mcv.createView(this, alternate);
						
						if(alternate)
							alternate = false;
						else
							alternate = true;
						
						mcv.getBouton().setOnClickListener(new View.OnClickListener() 
				 		{
				 			
				 			@Override
				 			public void onClick(View v) 
				 			{
				 				Intent intent = new Intent(HomeBPBestActivity.this.getApplicationContext(), ShopActivity.class);
								// mcv is a new local in each iteration, so each listener sends the
								// id of its own cell.
								intent.putExtra("idShop", mcv.id);
								intent.putExtra("BP", true);
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				 			}               
				 		});
						llTips.addView(mcv.getView());
				}
			}
			// Hidden here when the output is non-null and parses; a JSONException skips this line
			// and the catch below hides it.
			ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
	        pb.setVisibility(View.GONE);
			}
		
		} catch (JSONException e) {
			System.out.println("ERROR JSON PARSING");
			findViewById(R.id.spinner).setVisibility(View.GONE);
			Crouton.makeText(this, "Erreur lors du chargement des données", Style.ALERT, R.id.croutonView).show();
		}
	}

}
