/*
 * Lists comments within a distance of the user that is chosen on a SeekBar. Dragging only updates
 * the label, which shows metres or "Illimité" at 0. Lifting the finger sends a request with the
 * current progress and a position from GPS or a fixed fallback. onCreate fakes a finger-up on the
 * SeekBar so that the first load goes through the same touch path. The response text reaches
 * ProcessCommentsWithDistance, which rebuilds the R.id.llComm list with one cell per numbered
 * entry, and each cell opens ShopActivity.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrotra.lys.R;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.GPSTracker;
import com.ixrotra.lys.tool.MainCellCommentView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeCommAutourActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_commentaire);
		
		
	final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);	
	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	       
		@Override
	    public void onProgressChanged(SeekBar seekBar, int progress,
	        boolean fromUser) {
		   // Only the label changes while dragging; no request is sent here. For example, progress
		   // 250 shows "250m".
		   TextView tv4 = (TextView) findViewById(R.id.textView4);
		   if(progress == 0)
		   {
		     tv4.setText("Illimité");
		   }
		   else 
		   {
			   tv4.setText(progress+"m");
		   }
	        
	       }

	       @Override
	       public void onStartTrackingTouch(SeekBar seekBar) {
	       }

	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });
	
		seekBar.setOnTouchListener(new View.OnTouchListener() {
		    @Override
			public boolean onTouch(View v, MotionEvent event) {
		        // Every action other than ACTION_UP returns false, so the SeekBar still handles
		        // the drag itself.
		        switch (event.getAction()) {
		        case MotionEvent.ACTION_UP:
		        	LatLng a_geoloc;
					LocationManager manager2 = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// The position is read once per finger-up and the tracker is stopped right
					// after.
					if ( manager2.isProviderEnabled( LocationManager.GPS_PROVIDER )){
						GPSTracker gps = new GPSTracker(HomeCommAutourActivity.this.getApplicationContext());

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
		        	// Returning true consumes ACTION_UP, so the SeekBar's own onTouchEvent does
		        	// not receive it. The request uses whatever progress the drag left.
		        	sendRequest(seekBar.getProgress(),a_geoloc);
		            return true;
		        }
		        return false;
		    }
		});
		
		// The synthetic ACTION_UP at (0,0) must be dispatched after the touch listener is
		// registered. The listener consumes it, so the first request uses the SeekBar's current
		// progress rather than a position derived from x = 0.
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis() + 100;
		float x = 0.0f;
		float y = 0.0f;
		int metaState = 0;
		MotionEvent motionEvent = MotionEvent.obtain(
		    downTime, 
		    eventTime, 
		    MotionEvent.ACTION_UP, 
		    x, 
		    y, 
		    metaState
		);

		// Dispatch touch event to view to trigger the first load
		seekBar.dispatchTouchEvent(motionEvent);

		// Logged once per creation, not once per request.
		CUserStatManager.sharedInstance().logEvent("VIEW_COMMENT_AROUND_ME");
	}
	
	/**
	 * i is the SeekBar progress. The spinner stays visible until the offline branch or
	 * ProcessCommentsWithDistance hides it.
	 */
	private void sendRequest(int i, LatLng a_geoloc){

		ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
        pb.setVisibility(View.VISIBLE);
   	 NetworkManager manager = NetworkManager.getInstance();
		if(manager.isConnectedOrConnecting()){
   			RequestNetwork request = RequestManager.getInstance().requestCommentsWithDistance(i,a_geoloc);
   			request.successCall = new Callable<Void>() {
			public Void call()throws java.lang.Exception {
				((HomeCommAutourActivity)request.target).ProcessCommentsWithDistance(request.getResult());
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
	
	/**
	 * openLayer and onBackPressed both close the screen with the same fade pair.
	 */
	public void openLayer(View v){
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
    public void onBackPressed() 
    {   
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
	
	/**
	 * The list is cleared first, then rows are read from the keys "0", "1"… up to the first
	 * missing key. A RESULT other than NO_ERROR leaves the list empty. A missing field throws
	 * JSONException, which the catch handles.
	 */
	public void ProcessCommentsWithDistance(String output) 
	{
		System.out.println(output);
		
		LinearLayout llBP = (LinearLayout) findViewById(R.id.llComm);
		llBP.removeAllViews();

		try {
			JSONObject mainObject;
			if(output!=null){
				mainObject = new JSONObject(output);
				if(mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")){
					boolean alternate = true;

					for(int i=0 ; mainObject.has(i+"") ;i++){
						JSONObject root = mainObject.getJSONObject(i+"");
						
						// Here the alternate style is passed to the constructor. It flips after
						// each row, so rows 0, 2 and 4 get true.
						MainCellCommentView mccv = new MainCellCommentView(this, alternate);
						mccv.setInfoView(root.getString("author"), root.getString("magasin_nom"), root.getString("message"), root.getInt("vote"), false);
						llBP.addView(mccv.getView());
						// Kept in a final local so the listener built in this iteration keeps this
						// row's shop id.
						final int id = root.getInt("id_magasin");
						
						mccv.getBouton().setOnClickListener(new View.OnClickListener() 
				 		{
				 			
				 			@Override
				 			public void onClick(View v) 
				 			{
				 				Intent intent = new Intent(HomeCommAutourActivity.this.getApplicationContext(), ShopActivity.class);
								intent.putExtra("idShop", id);
								intent.putExtra("COMMENT", true);
								startActivity(intent);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				 			}               
				 		});
				if(alternate)
					alternate = false;
				else
					alternate = true;
				}
			}
			// Hidden here when the output is non-null and parses; the catch below hides it on a
			// parse error.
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
