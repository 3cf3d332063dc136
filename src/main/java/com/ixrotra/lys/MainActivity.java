/*
 * Home screen: it sets up the app-wide singletons, tries an automatic login from stored
 * credentials, then fetches three lists from the server (nearby tips, latest comments, best tips)
 * and draws each into its own LinearLayout. Each fetch builds a RequestNetwork whose successCall
 * casts request.target back to this activity and passes the raw JSON string to the matching
 * Process method. A SlidingLayer side menu is opened and closed by view handlers, and most
 * navigation handlers close it first. Push registration reads a cached id from private
 * preferences, and when none is valid for the current app version, RegisterDevice obtains a new
 * one and stores it once the server call succeeds.
 */
package com.ixrotra.lys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixrotra.lys.activity.CarActivity;
import com.ixrotra.lys.activity.ConnexionActivity;
import com.ixrotra.lys.activity.FavorisActivity;
import com.ixrotra.lys.activity.HomeBPActivity;
import com.ixrotra.lys.activity.HomeBPAutourActivity;
import com.ixrotra.lys.activity.HomeBPBestActivity;
import com.ixrotra.lys.activity.HomeCommAutourActivity;
import com.ixrotra.lys.activity.ParamActivity;
import com.ixrotra.lys.activity.SearchShopActivity;
import com.ixrotra.lys.activity.ShopActivity;
import com.ixrotra.lys.activity.SplashscreenActivity;
import com.ixrotra.lys.activity.UserActivity;
import com.ixrotra.lys.activity.WelcomeActivity;
import com.ixrotra.lys.database.DatabaseManager;
import com.ixrotra.lys.database.FavoriteManager;
import com.ixrotra.lys.imageloader.ImageLoaderSingleton;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.object.BirthDate;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.tool.BestCellView;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.FavorisStorage;
import com.ixrotra.lys.tool.GPSTracker;
import com.ixrotra.lys.tool.MainCellCommentView;
import com.ixrotra.lys.tool.MainCellView;
import com.ixrotra.lys.tool.Save;
import com.ixrotra.lys.tool.SpecialButton;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.maps.model.LatLng;
import com.slidinglayer.SlidingLayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/* Main activity, contains the 3 main functions :
 	- see 5 last tips around us with geolocalisation
 	- see the last comments
 	- see 5 best tips
 */

public class MainActivity extends Activity {

	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Preference key for the cached push registration id, kept in the file returned by
	 * getGCMPreferences.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
	/**
	 * Version code stored beside the registration id, so that getRegistrationId discards the id
	 * after an app update.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * Request code handed to the Play Services error dialog in checkPlayServices.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	static final String TAG = "LYSPush";

	/**
	 * Registration id, read in onCreate, written on the worker thread by RegisterDevice and read
	 * again in ProcessAddToken.
	 */
	String regid;

	public static final String PREFS_NAME = "SettingsToken";
	SharedPreferences prefs;
	/**
	 * Application context, assigned in onCreate before RegisterDevice is started; the task and
	 * storeRegistrationId read it.
	 */
	Context context;

	GoogleCloudMessaging gcm;
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	AtomicInteger msgId = new AtomicInteger();

	// Menu
	private SlidingLayer mSlidingLayer;

	/**
	 * Candidate cells parsed from the nearby-tips response; ProcessLastFiveTipsWithLocation
	 * removes each one as it is chosen.
	 */
	private ArrayList<MainCellView> listTips = new ArrayList<MainCellView>();
	/**
	 * Chosen nearby-tip cells in display order; their click listeners index into this list when
	 * clicked.
	 */
	private ArrayList<MainCellView> listTips2 = new ArrayList<MainCellView>();

	/**
	 * Index of the closest remaining candidate during one selection round of
	 * ProcessLastFiveTipsWithLocation; -1 means no candidate qualified.
	 */
	private int temp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Save needs its context before getFavorites is read on the next line; the favorites
		// string is the one onStop writes from FavoriteManager.toString.
		Save.getInstance().setContext(getApplicationContext());
		FavoriteManager.getInstance().parseString(Save.getInstance().getFavorites());
		NetworkManager.getInstance().setContext(getApplicationContext());
		DatabaseManager.getInstance().setContext(getApplicationContext());
		RequestManager.getInstance();
		ImageLoaderSingleton.getInstance().init(this);
		FavorisStorage.getInstance().setContext(getApplicationContext());		

		// The layout must be set before initMenu, the Process methods and the crouton views call
		// findViewById.
		setContentView(R.layout.activity_main);
		CUserStatManager.sharedInstance().startSession(this.getApplicationContext(), "YOUR_STATS_API_KEY");
		CUserStatManager.sharedInstance().logEvent("VIEW_MAIN_MENU");
		
		// verification de la connexion internet, si oui tentative de connexion 
		if (NetworkManager.getInstance().isConnectedOrConnecting() == true) {
			if (Save.getInstance().isConnected() == false) {
				// Auto-login needs a non-empty Facebook id, or both a login and a password;
				// otherwise the connection screen is opened instead.
				if ((Save.getInstance().getFacebookID() != null && !Save.getInstance().getFacebookID().isEmpty())
					|| (Save.getInstance().getLogin() != null && Save.getInstance().getPassword() != null)) {
					RequestNetwork request = RequestManager.getInstance().requestLogin(Save.getInstance().getLogin(), Save.getInstance().getPassword(), Save.getInstance().getFacebookID());
					// The callback reaches ProcessLogin through request.target, so target must be
					// set before send is called.
					request.successCall = new Callable<Void>() {
						public Void call() throws Exception {
							((MainActivity) request.target).ProcessLogin(request.getResult());
							return null;
						}
					};
					request.target = this;
					request.send();
				}
				else {
					Intent i = new Intent(getApplicationContext(), ConnexionActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
			// The splash screen is started on every online launch, whether or not a login request
			// or the connection screen came first.
			Intent i = new Intent(getApplicationContext(), SplashscreenActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			getLastFiveTipsWithLocation();
			getLastFiveComment();
			getFiveBestTip();
		}
		else
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();			

		// initMenu must run before openLayer, closeLayer or onKeyDown, which all dereference
		// mSlidingLayer.
		initMenu();

		ScrollView sv = (ScrollView) findViewById(R.id.scrollViewBonPlan);
		sv.pageScroll(View.FOCUS_UP);

		LocationManager mlocManager = (LocationManager)this.getSystemService( Context.LOCATION_SERVICE );
		// When the GPS provider is off, the user is asked to enable it; the fetch methods then
		// fall back to a fixed coordinate.
		boolean enabled = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		if(! enabled){
			buildAlertMessageNoGps();
		}

		// Set here because RegisterDevice, started just below, reads this field from its worker
		// thread.
		context = getApplicationContext();
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(context);
			// An empty id means none was stored or the app version changed; both cases trigger a
			// new registration.
			if (regid.isEmpty()) {
				new RegisterDevice().execute(null, null, null);
			}

		} else
			Log.i(TAG, "No valid Google Play Services APK found.");

		if (Save.getInstance().getFirstTime() == true) {
			// The flag is cleared in memory here and reaches storage the next time Save.save runs,
			// for example in onStop.
			Save.getInstance().setFirstTime(false);
			Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}
	
	@Override
	protected void onNewIntent(Intent i) {
		// Runs when an intent is delivered to an existing instance; it repeats the login and GPS
		// checks of onCreate but neither refetches the lists nor shows the splash screen, and it
		// tests isConnected rather than isConnectedOrConnecting.
		if (NetworkManager.getInstance().isConnected() == true) {
			if (Save.getInstance().isConnected() == false) {
				if ((Save.getInstance().getFacebookID() != null && !Save.getInstance().getFacebookID().isEmpty())
					|| (Save.getInstance().getLogin() != null && Save.getInstance().getPassword() != null)) {
					RequestNetwork request = RequestManager.getInstance().requestLogin(Save.getInstance().getLogin(), Save.getInstance().getPassword(), Save.getInstance().getFacebookID());
					request.successCall = new Callable<Void>() {
						public Void call() throws Exception {
							((MainActivity) request.target).ProcessLogin(request.getResult());
							return null;
						}
					};
					request.target = this;
					request.send();
				}
				else {
					Intent j = new Intent(getApplicationContext(), ConnexionActivity.class);
					startActivity(j);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		}
		else
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();			

		LocationManager mlocManager = (LocationManager)this.getSystemService( Context.LOCATION_SERVICE );
		boolean enabled = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		if(! enabled){
			buildAlertMessageNoGps();
		}
	}


	@Override
	protected void onStop() {
		super.onStop();
		Save.getInstance().setFavorites(FavoriteManager.getInstance().toString());
		Save.getInstance().setConnected(false);
		Save.getInstance().save();
	}


	protected void onResume() {
		//Changement du look du menu
		SpecialButton sb = (SpecialButton) findViewById(R.id.buttonHome);
		// The Home menu button is shown pressed and made unclickable, since this screen is home.
		sb.setClickable(false);
		sb.setPressed(true);
		super.onResume();

		// Repeated on every resume, so an unsupported device can end up finishing the activity
		// here.
		checkPlayServices();
	}

	private void buildAlertMessageNoGps() {
		// Not cancelable, so Back or an outside touch cannot dismiss it; Oui opens the system
		// location settings and Non only closes the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Pour une expérience optimale de LikeYourShop, nous vous conseillons de nous donner accès à votre géolocalisation.")
		.setCancelable(false)
		.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				MainActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		})
		.setNegativeButton("Non", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/* Recuperation des 5 derniers commentaires avec RequestNetwork */

	protected void getLastFiveComment() {
		// Fills linearLayoutComment through ProcessLastFiveComment; offline, only an alert is
		// shown.
		if (NetworkManager.getInstance().isConnectedOrConnecting() == true) {
			final RequestNetwork request = RequestManager.getInstance().requestLastFiveComment();
			request.successCall = new Callable<Void>() {
				public Void call() throws Exception {					
					((MainActivity) request.target).ProcessLastFiveComment(request.getResult());
					return null;
				}
			};
			request.target = this;
			request.send();
		}
		else
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();			
	}

	/* Recuperation des bons plans autour de la position actuelle ( ou de valenciennes si GPS non activee) */

	protected void getLastFiveTipsWithLocation() {
		// The position comes from a one-shot GPSTracker read when the GPS provider is on, and from
		// the fixed coordinate otherwise; the tracker is stopped right after reading.
		if (NetworkManager.getInstance().isConnectedOrConnecting() == true) {
			LatLng a_geoloc;
			LocationManager mlocManager = (LocationManager)this.getSystemService( Context.LOCATION_SERVICE );
			boolean enabled = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
			if(enabled){
				final GPSTracker gps = new GPSTracker(this);
				a_geoloc = new LatLng(gps.getLatitude(), gps.getLongitude());  
				gps.stopUsingGPS();
				System.out.println("Coord GPS Utilisateur = " + a_geoloc.toString());
			}
			else {
				a_geoloc = new LatLng(50.359261, 3.519373); //C'est Valenciennes
				System.out.println("Coord GPS Valenciennes = " + a_geoloc.toString());
			}

			final RequestNetwork request = RequestManager.getInstance().requestLastFiveTipsWithLocation(a_geoloc);
			request.successCall = new Callable<Void>() {
				public Void call() throws Exception {					
					((MainActivity) request.target).ProcessLastFiveTipsWithLocation(request.getResult());
					return null;
				}
			};
			request.target = this;
			request.send();
		}
		else
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();					
	}

	/* Recuperation des 5 meilleurs bons plans avec RequestNetwork */
	protected void getFiveBestTip() {
		// Same location choice as getLastFiveTipsWithLocation; the response is drawn by
		// ProcessFiveBestTip, which caps the list at five.
		if (NetworkManager.getInstance().isConnectedOrConnecting() == true) {
			LatLng a_geoloc;
			LocationManager mlocManager = (LocationManager)this.getSystemService( Context.LOCATION_SERVICE );
			boolean enabled = mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
			if(enabled){
				final GPSTracker gps = new GPSTracker(this);
				a_geoloc = new LatLng(gps.getLatitude(), gps.getLongitude());  
				gps.stopUsingGPS();
				System.out.println("Coord GPS Utilisateur = " + a_geoloc.toString());
			}
			else {
				a_geoloc = new LatLng(50.359261, 3.519373); //C'est Valenciennes
				System.out.println("Coord GPS Valenciennes = " + a_geoloc.toString());
			}
			final RequestNetwork request = RequestManager.getInstance().requestFiveBestTip(a_geoloc);
			request.successCall = new Callable<Void>() {
				public Void call() throws Exception {					
					((MainActivity) request.target).ProcessFiveBestTip(request.getResult());
					return null;
				}
			};
			request.target = this;
			request.send();
		}
		else
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();				
	}

	// Gestion des boutons, menu boutons

	public void reloadData(View view) {
		// Refetches all three lists; each Process method clears its own layout before drawing, so
		// rows are not duplicated.
		closeLayer(null);
		getLastFiveTipsWithLocation();
		getLastFiveComment();
		getFiveBestTip();
	}

	public void goBPAutour(View view) {
		// Only this handler and the next two check the network before navigating.
		if (NetworkManager.getInstance().isConnectedOrConnecting() == true) {
			closeLayer(null);
			Intent i = new Intent(getApplicationContext(), HomeBPAutourActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		else
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();				
	}

	public void goBPBest(View view) {
		if (NetworkManager.getInstance().isConnectedOrConnecting() == true) {
			closeLayer(null);
			Intent i = new Intent(getApplicationContext(), HomeBPBestActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		else
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();					
	}

	public void goCommAutour(View view) {
		if (NetworkManager.getInstance().isConnectedOrConnecting() == true) {
			closeLayer(null);
			Intent i = new Intent(getApplicationContext(), HomeCommAutourActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		else
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();					
	}

	public void goHome(View view) {
		closeLayer(null);
		// Starts this same activity again; whether onCreate or onNewIntent runs depends on how the
		// activity is launched.
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goProfil(View view) {
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), UserActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goSearchShop(View view) {
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), SearchShopActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goBP(View view) {
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), HomeBPActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goFavoris(View view) {
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), FavorisActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goCar(View view) {
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), CarActivity.class);
		// The only navigation handler that puts an extra; CarActivity receives the key
		// notANotification.
		i.putExtra("notANotification", "");
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goParam(View view) {
		closeLayer(null);
		Intent i = new Intent(getApplicationContext(), ParamActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	// Gestion visuelle du menu
	public void initMenu() {

		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
		// Anchors the sliding layer to the left edge of its RelativeLayout parent.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mSlidingLayer.setLayoutParams(rlp);

		mSlidingLayer.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);

		mSlidingLayer.setOffsetWidth(getResources().getDimensionPixelOffset(R.dimen.offset_width));

	}

	public void openLayer(View v) {
		// Guarded so that opening an already open layer does nothing.
		if (!mSlidingLayer.isOpened()) {
			mSlidingLayer.openLayer(true);
		}
	}

	public void closeLayer(View v) {
		// Guarded so that the many handlers calling closeLayer(null) do nothing when the menu is
		// already closed.
		if (mSlidingLayer.isOpened()) {
			mSlidingLayer.closeLayer(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true only when Back closes the open menu; every other path takes the result from
		// super.onKeyDown.
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the menu if open, otherwise falls through to the default handling
			if (mSlidingLayer.isOpened()) {
				mSlidingLayer.closeLayer(true);
				break;
			}

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// Applies the fade transition to leaving this screen as well.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/* Precessing de la derniere webrequest, pour les commentaires */
	public void ProcessLastFiveComment(String output) {
		// The response is an object with a RESULT field and entries keyed "0", "1", and so on; the
		// loop stops at the first missing index and has no limit, so every consecutive entry is
		// drawn.
		System.out.println(output);
		LinearLayout llComments = (LinearLayout) findViewById(R.id.linearLayoutComment);
		// Cleared first, so a null response, a non-NO_ERROR result or a parse error leaves the
		// section empty or only partly filled.
		llComments.removeAllViews();
		try {
			if (output != null) {
				JSONObject mainObject = new JSONObject(output);
				if (mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")) {
					int i = 0;
					boolean b = true;
					while (mainObject.has("" + i)) {
						JSONObject root = mainObject.getJSONObject(i+"");

						// b starts true and flips on each row, so rows alternate between the two
						// looks of the cell.
						final MainCellCommentView mccv = new MainCellCommentView(MainActivity.this, b);
						mccv.setInfoView(root.getString("author"), root.getString("magasin_nom"), root.getString("message"), root.getInt("vote"), false);
						llComments.addView(mccv.getView());
						// Captured per row so that each button opens its own shop, with the
						// COMMENT flag set.
						final int id = root.getInt("id_magasin");
						mccv.getBouton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getApplicationContext(), ShopActivity.class);
								i.putExtra("idShop", id);
								i.putExtra("COMMENT", true);
								startActivity(i);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							}
						});


						if (b)
							b = false;
						else 
							b = true;
						i++;
					}
				}	
			}
		} catch (JSONException e) {
			System.out.println("ERROR JSON PARSING");
		}
	}

	/* Precessing de la derniere webrequest, pour les bons plans autour*/
	public void ProcessLastFiveTipsWithLocation(String output) {

		LinearLayout llTips = (LinearLayout) findViewById(R.id.linearLayoutBonsPLans);
		// Cleared first, and both lists start empty on each response.
		llTips.removeAllViews();

		// Both lists start empty on each response.
		listTips.clear();
		listTips2 = new ArrayList<MainCellView>();

		try {
			if (output != null) {
				JSONObject mainObject = new JSONObject(output);
				if (mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")) {
					int i = 0;
					boolean b = true;
					// All consecutive entries are parsed and each one logs a VIEW_TIP event,
					// including entries that are not shown later.
					while (mainObject.has(i+"")) {
						JSONObject root = mainObject.getJSONObject(i+"");

						MainCellView mcv = new MainCellView(MainActivity.this);

						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("TIP_ID", root.getString("id_bon_plan"));						
						CUserStatManager.sharedInstance().logEvent("VIEW_TIP", parameters);						
						
						mcv.setInfoView(root.getString("magasin_nom"), root.getString("titre"), root.getInt("mag_distance"), root.getInt("id_magasin"));
						listTips.add(mcv);

						i++;
					}

					// Tri par distance croissante, sans doublon de titre
					for(int j=0; j<5; j++) {
						// A candidate farther than this value can never be chosen.
						int tempDistance = 999999999;
						temp = -1;
						for (int k = 0; k < listTips.size(); k++) {
							if (listTips.get(k).distance <= tempDistance && !isIn(listTips.get(k).titre, listTips2)) {
								tempDistance = listTips.get(k).distance;
								temp = k;
							}
						}
						if (temp == -1)
							break;
						// Views are created only for chosen cells, with the alternating look.
						listTips.get(temp).createView(MainActivity.this, b);
						listTips2.add(listTips.get(temp));
						// Removing the picked candidate shrinks the scan for the next round.
						listTips.remove(temp);			
						if (b)
							b = false;
						else 
							b = true;
					}
				}

				// Also reached when RESULT is not NO_ERROR; listTips2 is then empty and nothing is
				// added.
				for (int x = 0; x < listTips2.size(); x++) {
					final int y = x;
					listTips2.get(x).getBouton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(), ShopActivity.class);
							// y is fixed per row, and listTips2 is read only when the button is
							// clicked.
							i.putExtra("idShop", listTips2.get(y).id);
							i.putExtra("BP", true);
							startActivity(i);
							overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}
					});
					llTips.addView(listTips2.get(x).getView());
				}
			}
		} catch (JSONException e) {
			System.out.println("ERROR JSON PARSING");
		}
	}


	/* Precessing de la derniere webrequest, pour les 5 meilleurs bons plans */
	public void ProcessFiveBestTip(String output) {
		System.out.println(output); 
		LinearLayout llTips = (LinearLayout) findViewById(R.id.linearLayoutBestBonsPLans);
		llTips.removeAllViews();
		try {
			if (output != null) {
				JSONObject mainObject = new JSONObject(output);
				if (mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")) {
					int i = 0;
					boolean b = true;
					// Capped at five entries and kept in server order, unlike the nearby list,
					// which is sorted on the client; VIEW_TIP is logged only for the rows drawn.
					while ((mainObject.has(i+"")) && i < 5) {
						JSONObject root = mainObject.getJSONObject(i+"");

						final BestCellView mcv = new BestCellView(MainActivity.this);
						
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("TIP_ID", root.getString("id_bon_plan"));						
						CUserStatManager.sharedInstance().logEvent("VIEW_TIP", parameters);
												
						// The third argument is the entry's total field, not a distance.
						mcv.setInfoView(root.getString("magasin_nom"), root.getString("titre"), root.getInt("total"), root.getInt("id_magasin"));
						mcv.createView(MainActivity.this, b);
						if (b)
							b = false;
						else 
							b = true;
						mcv.getBouton().setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent i = new Intent(getApplicationContext(), ShopActivity.class);
								// Reads the cell's id field when the button is clicked.
								i.putExtra("idShop", mcv.id);
								i.putExtra("BP", true);
								startActivity(i);
								overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							}
						});
						llTips.addView(mcv.getView());
						i++;
					}
				}	
			}
		} catch (JSONException e) {
			System.out.println("ERROR JSON PARSING");
		}
	}

	/**
	 * Returns true when any cell's title equals s ignoring case, and false on an empty list; it
	 * always scans the whole list.
	 */
	public boolean isIn(String s, ArrayList<MainCellView> almcv) {
		int i;
		boolean b = false;
		for (i = 0; i < almcv.size(); i++) {
			if (almcv.get(i).titre.equalsIgnoreCase(s))
				b = true;
		}
		return b;
	}

	/* Recuperation des informations utilisateurs*/
	public void ProcessLogin(String output) {
		System.out.println(output); 
		// ERROR_LOGIN opens the connection screen, LOGIN_OK stores the session and the user
		// profile, and any other RESULT does nothing.
		if (output != null) {
			try {
				JSONObject mainObject = new JSONObject(output);
				if (mainObject.getString("RESULT").equalsIgnoreCase("ERROR_LOGIN")) { //Mauvais login
					Intent i = new Intent(getApplicationContext(), ConnexionActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					Crouton.makeText(this, "Impossible de se connecter", Style.ALERT, R.id.croutonView).show();
				}
				else if (mainObject.getString("RESULT").equalsIgnoreCase("LOGIN_OK")) { //Enregistre les information utilisateurs
					Crouton.makeText(this, "Connexion réussie", Style.CONFIRM, R.id.croutonView).show();
					Save.getInstance().setToken(mainObject.getString("TOKEN"));
					Save.getInstance().setConnected(true);
					// Token and connected flag are saved before USER_DATA is read, so a parse
					// failure further down still leaves the session marked connected.
					Save.getInstance().save();

					mainObject = mainObject.getJSONObject("USER_DATA");
					LatLng ll1 = null;
					LatLng ll2 = null;
					// An empty latitude leaves the location null; the longitude is parsed only
					// when its latitude is non-empty, and the same holds for the work address.
					if (mainObject.getString("latitude").compareToIgnoreCase("") != 0)
						ll1 = new LatLng(Double.parseDouble(mainObject.getString("latitude")), Double.parseDouble(mainObject.getString("longitude")));
					if (mainObject.getString("latitude_pro").compareToIgnoreCase("") != 0)
						ll2 = new LatLng(Double.parseDouble(mainObject.getString("latitude_pro")), Double.parseDouble(mainObject.getString("longitude_pro")));

					BirthDate d = null;
					if (mainObject.getString("dateOfBirth").compareToIgnoreCase("") != 0) {
						// Split on dashes and passed in reverse order, so "1990-04-23" gives
						// BirthDate(23, 4, 1990).
						String[] s = mainObject.getString("dateOfBirth").split("-");
						d = new BirthDate(Integer.parseInt(s[2]), Integer.parseInt(s[1]), Integer.parseInt(s[0]));
					}
					User.getInstance().setCurrentUser(mainObject.getInt("id"), mainObject.getString("email"), mainObject.getString("pass"), mainObject.getString("nom"), 
							mainObject.getString("prenom"), d, mainObject.getString("telephone"), mainObject.getString("rue"), mainObject.getString("adresse"), mainObject.getString("cp"),
							mainObject.getString("ville"), mainObject.getString("rue_pro"), mainObject .getString("adresse_pro"), mainObject.getString("cp_pro"), mainObject.getString("ville_pro"),
							mainObject.getString("avatar"), ll1, ll2);
				}
			} catch (JSONException e) {
				System.out.println("ERROR JSON PARSING");
			}
		}
	}


	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Returns true only on SUCCESS; a recoverable error shows the Play Services dialog, any
		// other error shows an alert and finishes the activity, and both return false.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Crouton.makeText(this, "Appareil non supporté", Style.ALERT, R.id.croutonView).show();
				finish();
			}
			return false;
		}
		return true;
	}

	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Integer.MIN_VALUE as the default makes a missing stored version count as changed for any
		// real version code.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// A private preferences file named after this class, separate from what Save stores.
		return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			// Reads this app's own versionCode; the lookup failure is turned into an unchecked
			// exception.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Registers on a worker thread, sends the new id to the server, and stores it only from that
	 * request's success callback; an IOException stores nothing, so the next launch tries again.
	 */
	private class RegisterDevice extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			String msg = "";
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				// Blocking network call, which is why it runs in doInBackground.
				regid = gcm.register(SENDER_ID);
				msg = "Device registered, registration ID=" + regid;

				// Only regid varies; the other arguments are fixed.
				final RequestNetwork request = RequestManager.getInstance().addToken("lys", regid, "android", "fr", 0);
				request.successCall = new Callable<Void>() {
					public Void call() throws Exception {
						ProcessAddToken(request.getResult());
						return null;
					}
				};
				// The callback calls ProcessAddToken directly and does not use target, so
				// assigning the task here has no effect on the callback.
				request.target = this;
				request.send();

			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
			}
			return null;
		}

		/**
		 * Stores the id both in Save and in the version-keyed preferences that getRegistrationId
		 * reads on the next launch.
		 */
		protected void ProcessAddToken(String result) {
			System.out.println(result);
			Save.getInstance().setRegID(regid);
			Save.getInstance().save();
			storeRegistrationId(context, regid);
		}
	}

	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		// The current version code is saved with the id, so an app update invalidates it.
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously before returning.
		editor.commit();
	}
}
