/*
 * Lists stores near the user, nearest first. sendRequest shows the spinner, takes a position from
 * GPS or a fixed fallback, and asks for stores with a radius argument of 30000. The response text
 * reaches ProcessStoresWithDistance. That method parses one MagCellView per numbered entry into
 * listMag and moves the cells into listMag2 by repeated minimum search. It then adds listMag2's
 * views to R.id.llMag, each with a listener that opens ShopActivity. Both lists are activity
 * fields that are cleared at the start of each response.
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
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.GPSTracker;
import com.ixrotra.lys.tool.MagCellView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMagAutourActivity extends Activity{
	
	/**
	 * During one sorting pass, this is the index in listMag of the nearest remaining store, and -1
	 * until a candidate is found.
	 */
	private int temp;
	/**
	 * listMag holds the parsed cells in response order. listMag2 receives them in ascending
	 * distance and is what the click listeners read.
	 */
	private  ArrayList<MagCellView> listMag = new ArrayList<MagCellView>();
	private  ArrayList<MagCellView> listMag2 = new ArrayList<MagCellView>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commercesautourdemoi);
		sendRequest();
		// Logged only here, so reloadData does not log another view.
		CUserStatManager.sharedInstance().logEvent("VIEW_STORE_AROUND_ME");
	}
	
	private void sendRequest(){
		ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
		pb.setVisibility(View.VISIBLE);
		NetworkManager manager = NetworkManager.getInstance();
		if(manager.isConnectedOrConnecting()){
			LatLng a_geoloc;
			LocationManager manager2 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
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
			RequestNetwork request = RequestManager.getInstance().requestStoresWithDistance(30000,a_geoloc);
			request.successCall = new Callable<Void>() {
				public Void call()throws java.lang.Exception {
					((HomeMagAutourActivity)request.target).ProcessStoresWithDistance(request.getResult());
					return null;
				}
			};
			request.target = this;
			request.send();
		} else {
			pb.setVisibility(View.GONE);
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show(); 
		}	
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
	
	public void goBack(View v){
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
    public void onBackPressed() 
    {   
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
	
	
	public void ProcessStoresWithDistance(String output) 
	{
		System.out.println(output);
		LinearLayout llBP = (LinearLayout) findViewById(R.id.llMag);
		llBP.removeAllViews();
		// Both lists are emptied along with the views, so a reload does not mix old and new
		// stores.
		listMag.clear();
		listMag2.clear();
		try {
			JSONObject mainObject;
			if(output!=null){
				mainObject = new JSONObject(output);
				if(mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")){
					boolean alternate = true;

					for(int i=0 ; mainObject.has(i+"") ;i++){
						JSONObject root = mainObject.getJSONObject(i+"");

						MagCellView mcv = new MagCellView(this);
						boolean mail = false;
						boolean wifi = false;
						boolean euro = false;
						boolean horaire = false;

						// Cell flags: mail is set by a non-empty site_web, wifi and euro by wifi
						// and cb equal to 1, and horaire by a non-empty horaire string.
						if(!root.getString("site_web").equals(""))
							mail = true;
						if(root.getInt("wifi")==1)
							wifi = true;
						if(root.getInt("cb")==1)
							euro = true;
						if(!root.getString("horaire").equals(""))
							horaire = true;

						mcv.setInfoView(root.getString("magasin_nom"),
								root.getString("description_categorie"),
								root.getInt("mag_distance"),
								root.getInt("id_categorie"),
								mail,
								wifi,
								euro,
								horaire,
								root.getInt("id_magasin"));
						listMag.add(mcv);
					}

					// sort the stores by distance, closest first
					for(int j=0 ; j<100 && !listMag.isEmpty();j++) {
						int tempDistance = 999999999;
						temp=-1;
						for (int k=0; k<listMag.size(); k++) {
							if (listMag.get(k).distance<=tempDistance) {
								tempDistance = listMag.get(k).distance;
								temp = k;
							}
						}
						// The alternate flag follows sorted position, so styles alternate in
						// display order, not response order.
						listMag.get(temp).createView(this, alternate);
						listMag2.add(listMag.get(temp));
						listMag.remove(temp);

						
						if(alternate) 
							alternate = false;
						else
							alternate = true;
					}
				}

				// Also runs when RESULT is not NO_ERROR; listMag2 is then empty and nothing is
				// added.
				for (int x=0; x<listMag2.size(); x++) {
					final int index = x;
					listMag2.get(x).getBouton().setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{   
							Intent intent = new Intent(HomeMagAutourActivity.this.getApplicationContext(), ShopActivity.class);
							// The cell is looked up in listMag2 by its sorted index at click time.
							// The list and the views are replaced together on the next response.
							intent.putExtra("idShop", listMag2.get(index).id);
							startActivity(intent);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}               
					});
					llBP.addView(listMag2.get(x).getView());
				}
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
