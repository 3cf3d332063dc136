/*
 * Shows the tips search screen. Three mutually exclusive checkboxes set the scope: the profile
 * city, a typed city, or around the device. A SeekBar sets the radius. Releasing the SeekBar is
 * the one place that reads the location and the scope and calls sendRequest; the checkbox handlers
 * and onCreate reach it by sending a synthetic ACTION_UP to the SeekBar. The request's success
 * callback passes the response to ProcessTipsWithDistance, which keeps valid tips, sorts them by
 * distance and fills the list layout, while a sliding side menu, set up by initMenu, opens the
 * other screens.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.GPSTracker;
import com.ixrotra.lys.tool.MainCellView;
import com.ixrotra.lys.tool.SpecialButton;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.maps.model.LatLng;
import com.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeBPActivity extends Activity  {


	private SlidingLayer mSlidingLayer;
	/**
	 * Empty array, so the city field's adapter built from it offers no suggestions.
	 */
	private static final String[] VILLE = new String[] {};

	/**
	 * City field, assigned only inside the checkbox touch handlers, so it stays null until one of
	 * them has handled an ACTION_UP.
	 */
	AutoCompleteTextView actv;
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	/**
	 * Index of the nearest remaining tip during the sort in ProcessTipsWithDistance; reset to -1
	 * before each scan.
	 */
	private int temp ;
	/**
	 * Valid tips in response order; the sort empties it one entry at a time.
	 */
	private ArrayList<MainCellView> listTips = new ArrayList<MainCellView>();
	/**
	 * Tips in ascending distance order, as displayed; the click handlers look entries up in it by
	 * position.
	 */
	private ArrayList<MainCellView> listTips2 = new ArrayList<MainCellView>();

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_bp);
      
        // initMenu must run first because closeLayer, openLayer and onKeyDown all use
        // mSlidingLayer.
        initMenu();
        // Declared final so the touch handlers below can send events to it and read its progress.
        final SeekBar sb = (SeekBar) findViewById(R.id.seekBar1);

		setCb1((CheckBox) findViewById(R.id.checkBox1));
		setCb2((CheckBox) findViewById(R.id.checkBox2));
		setCb3((CheckBox) findViewById(R.id.checkBox3));
		
		//Si la case cochée est la 1 pour ma ville
		getCb1().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN is consumed so that ACTION_UP reaches this handler; the checkbox
				// never toggles itself, and all three states are set by hand instead.
				boolean consume = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					consume = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					// Option 1 needs a home city or a professional city in the profile; when both
					// are empty only a hint is shown and the check states stay unchanged.
					if(User.getInstance().getHomeCity().equals("") && User.getInstance().getProCity().equals(""))
					{
						Crouton.makeText(HomeBPActivity.this,"Veuillez compléter votre profil." , Style.INFO,R.id.croutonView).show();
					}
					else
					{
						getCb1().setChecked(true);
						getCb2().setChecked(false);
						getCb3().setChecked(false);
						actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
						actv.setEnabled(false);
						// A synthetic ACTION_UP sent to the SeekBar runs its touch handler, which
						// starts a search with the new scope; that handler ignores the 0,0
						// coordinates.
						long downTime = SystemClock.uptimeMillis();
						long eventTime = SystemClock.uptimeMillis() + 100;	
						float y = 0;
						float x = 0;
						int metaState = 0;
						MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState);
						// Dispatch touch event to view
						sb.dispatchTouchEvent(motionEvent);
					}
					consume = true;
				}
				
				
				
				return consume;
			}
		});
		//Si la case cochée est la 2 pour une autre ville
		getCb2().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consume = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					consume = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					// Unlike the other two options, this one fires no search; the search runs on
					// the next SeekBar release and reads the typed text then.
					getCb1().setChecked(false);
					getCb2().setChecked(true);
					getCb3().setChecked(false);
					actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
					actv.setEnabled(true);
					consume = true;
				}
				return consume;
			}
		});
		
		//Si la case cochée est la 3 pour autour de moi
		getCb3().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consume = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					consume = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) 
				{
					getCb1().setChecked(false);
					getCb2().setChecked(false);
					getCb3().setChecked(true);
					actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
					actv.setEnabled(false);
					// The same synthetic release as option 1, so the around-me search starts at
					// once.
					long downTime = SystemClock.uptimeMillis();
					long eventTime = SystemClock.uptimeMillis() + 100;	
					float y = 0;
					float x = 0;
					int metaState = 0;
					MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState);
					// Dispatch touch event to view
					sb.dispatchTouchEvent(motionEvent);
					consume = true;
				}
				return consume;
			}
		});
        
		//écoute des changements de la seekbar pour changer le texte 
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			   @Override
			   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	   TextView tv4 = (TextView) findViewById(R.id.textView4);
		            if(progress==0)
		            {
		            	tv4.setText("Illimité");
		            }
		            else
		            {
		            	// Integer division rounds down to the hundred: progress 1250 shows "1200m"
		            	// and progress 50 shows "0m".
		            	tv4.setText(String.valueOf((progress/100)*100)+"m");
		            }

			   }

			   @Override
			   public void onStartTrackingTouch(SeekBar seekBar) {
			   }

			   @Override
			   public void onStopTrackingTouch(SeekBar seekBar) {
			   }

			});
        
        //À la fin de l'interaction avec la seekbar on recherche les bons plans avec les paramètres rentrés
        sb.setOnTouchListener(new View.OnTouchListener() { 

            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Only ACTION_UP is consumed; other actions return false, so the SeekBar's own
            	// drag handling still moves the thumb and updates the label.
            	boolean consume = false;
            	switch(event.getAction()) {
                case MotionEvent.ACTION_UP:
         
                    // Handle the end of the touch
		
                	GPSTracker gps;
                	
                	// The position comes from GPSTracker only when the GPS provider is enabled,
                	// and tracking stops right after the single read; otherwise fixed fallback
                	// coordinates are sent.
                	LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                	LatLng a_geoloc;
                	// getting GPS status
                    boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    //Position GPS si activé, sinon Valenciennes par défaut
            		if(isGPSEnabled)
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
            		// The checkbox order decides the request. Option 1 sends no city and true,
            		// option 2 sends the typed city and false, and anything else, including no box
            		// checked, sends no city and false.
            		if(getCb1().isChecked())
            		{
            			sendRequest(sb.getProgress(), a_geoloc, "",true);
            		}
                	else if(getCb2().isChecked())
                	{
                		sendRequest(sb.getProgress(), a_geoloc, actv.getText().toString(),false);
	                }
        			else
        			{
        				sendRequest(sb.getProgress(), a_geoloc, "", false);
        			}

                    consume = true;
            		break;
            	default:    
            	}
        		return consume;
            }
          });

        // Fires one search when the screen opens. cb3 is only checked later in this method, so
        // unless the layout pre-checks a box, the else branch runs with the around-me arguments.
        long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis() + 100;	
		float y = 0;
		float x = 0;
		int metaState = 0;
		MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState);
		// Dispatch touch event to view
		sb.dispatchTouchEvent(motionEvent);
        
        
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, VILLE);
	    AutoCompleteTextView textView = (AutoCompleteTextView)      findViewById(R.id.autoCompleteTextView1);
	    textView.setAdapter(adapter); 
	    // Checked in code, so no touch handler runs and the city field keeps its enabled state
	    // from the layout.
	    getCb3().setChecked(true);
	    CUserStatManager.sharedInstance().logEvent("VIEW_TIP_SEARCH");
  }
	
	/**
	 * Shows the spinner, then queues the tips request. When offline it hides the spinner again and
	 * shows an alert; after a response, ProcessTipsWithDistance hides it.
	 */
	private void sendRequest(int progress,LatLng a_geoloc, String ville_a_rechercher, boolean ProCityOrHomeCity)
	{
		// Lancement de l'animation de chargement
        final ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
		pb.setVisibility(View.VISIBLE);
		if(NetworkManager.getInstance().isConnected())
        {
        	final RequestNetwork request = RequestManager.getInstance().requestTipsWithDistance(progress ,a_geoloc, ville_a_rechercher, ProCityOrHomeCity);
        	// The callback reaches the activity through request.target, which is set below before
        	// send().
        	request.successCall = new Callable<Void>() { //SUCCESS CALL
			@Override
				public Void call() throws Exception {
				((HomeBPActivity) request.target).ProcessTipsWithDistance(request.getResult());
				return null;
			}
        };
        request.target = this;
        request.send();
        }
		else {
				pb.setVisibility(View.GONE);
				Crouton.makeText(this,"Pas de connexion réseau" , Style.ALERT,R.id.croutonView).show();
			}
	}
	
	@Override
	protected void onResume()
	{
		// Marks this screen's menu button as the current one: it looks pressed and cannot be
		// clicked.
		SpecialButton sb = (SpecialButton) findViewById(R.id.buttonBonPlan);
		sb.setClickable(false);
		sb.setPressed(true);
		super.onResume();
	}
	
	public void goHome(View view)
	{
		// Each menu action closes the side menu first, then opens its screen with a fade.
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goProfil(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), UserActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goSearchShop(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), SearchShopActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goBP(View view)
	{
		closeLayer(null);
		// Starts a fresh instance of this same screen.
		Intent i = new Intent(getApplicationContext(), HomeBPActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goFavoris(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), FavorisActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	 }
	
	public void goCar(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), CarActivity.class);
		// Adds the "notANotification" extra with an empty value; this is the only menu action that
		// sends an extra.
		i.putExtra("notANotification", "");
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	 }
	
	public void goParam(View view)
	{
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), ParamActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	

	
	public void initMenu()
	{
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
		// Pins the layer to the parent's left edge, then sets its shadow and its offset width from
		// resources.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mSlidingLayer.setLayoutParams(rlp);
		mSlidingLayer.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
		mSlidingLayer.setOffsetWidth(getResources().getDimensionPixelOffset(R.dimen.offset_width));
	}
	
	/**
	 * Ouvre le menu
	 * @param v Le bouton cliqué
	 */
	public void openLayer(View v)
	{
		if (!mSlidingLayer.isOpened()) {
			mSlidingLayer.openLayer(true);}
	}

	/**
	 * Ferme le menu
	 * @param v Le bouton cliqué
	 */
	public void closeLayer(View v)
	{
		if (mSlidingLayer.isOpened()) {
			mSlidingLayer.closeLayer(true);}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	        // Back closes an open menu and is consumed; otherwise normal back handling runs, and
	        // onBackPressed adds the fade.
	        if (mSlidingLayer.isOpened()) {
	            mSlidingLayer.closeLayer(true);
	            return true;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void ProcessTipsWithDistance(String output) {
	   	
		System.out.println(output);
		
		 	
				// Each response replaces the previous one: both lists and every displayed cell are
				// reset before parsing.
				LinearLayout llBP = (LinearLayout) findViewById(R.id.llbp);
				listTips2 = new ArrayList<MainCellView>();
				listTips.clear();
				llBP.removeAllViews();
				
				 try {
					   JSONObject mainObject;
					   if(output!=null)
					   {
						   mainObject = new JSONObject(output);
						  // getString throws JSONException when RESULT is missing. Any value other
						  // than NO_ERROR (in any case) leaves the list empty but still hides the
						  // spinner.
						  String result =  mainObject.getString("RESULT");
						  if(result.equalsIgnoreCase("NO_ERROR"))
						  {
							    boolean b = true;
								// Tips arrive under the keys "0", "1", "2" and so on; the scan
								// stops at the first missing index, so entries after a gap are
								// never read.
								for(int i = 0; mainObject.has(String.valueOf(i)); i++){
									JSONObject root = mainObject.getJSONObject(String.valueOf(i));
									// Only tips whose "valid" field is the string "1" are shown
									// and logged as viewed.
									if(root.getString("valid").compareTo("1") == 0)
									{	
										//Le bon plan est valide, il faut le garder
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
								// Selection sort: each pass takes the smallest remaining distance.
								// Because of <=, ties go to the last match: distances [300, 100,
								// 100] yield index 2, then index 1, then the 300.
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
									// b starts at true and flips after each cell, so the cells get
									// true, false, true and so on in display order.
									listTips.get(temp).createView(HomeBPActivity.this,b);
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
						  for(int x=0;x<listTips2.size();x++)
						  {
							  // Copy of the loop index for the click handler, which reads
							  // listTips2 at click time.
							  final int y = x;
							  listTips2.get(x).getBouton().setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent i2 = new Intent(getApplicationContext(), ShopActivity.class);
										i2.putExtra("idShop", listTips2.get(y).id);
										// Opens the tip's shop with the BP flag set.
										i2.putExtra("BP", true);
										startActivity(i2);
										overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
									}
								});
							  llBP.addView(listTips2.get(x).getView());
						  }

						  
						  // Arret de l'animation de chargement
					        final ProgressBar pb = (ProgressBar) findViewById(R.id.spinner);
							// Reached only for non-null output, after the cells are added.
							pb.setVisibility(View.GONE);
						  
					   }
					} catch (JSONException e) {
						// Parse errors occur before any cell is added, so the layout stays empty;
						// the spinner is hidden and an alert is shown.
						System.out.println("ERROR JSON PARSING");
						findViewById(R.id.spinner).setVisibility(View.GONE);
						Crouton.makeText(this, "Erreur lors du chargement des données", Style.ALERT, R.id.croutonView).show();
					}
		 	}


	
	/**
	 * Getters and setters for the three scope checkboxes, filled once in onCreate.
	 */
	public CheckBox getCb1() {
		return cb1;
	}

	public void setCb1(CheckBox cb1) {
		this.cb1 = cb1;
	}

	public CheckBox getCb2() {
		return cb2;
	}

	public void setCb2(CheckBox cb2) {
		this.cb2 = cb2;
	}

	public CheckBox getCb3() {
		return cb3;
	}

	public void setCb3(CheckBox cb3) {
		this.cb3 = cb3;
	}


}
