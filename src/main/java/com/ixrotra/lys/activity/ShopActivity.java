/*
 * Shows the detail screen of one store, whose id comes from the launching intent. Store data,
 * comments and tips are each fetched by their own request in sendRequest, and each success
 * callback fills the views through the matching Process method. Seven panels share one screen:
 * exactly one is visible at a time, chosen by the tab toggles, by horizontal swipes or by the
 * intent extras, and whatDetail records which one is shown. Users can also rate and comment in a
 * dialog, share the store by text, and open maps, the dialer, mail, the web site or social
 * profiles from the store's contact fields.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrotra.lys.R;
import com.ixrotra.lys.imageloader.ImageLoaderSingleton;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.tool.BPView;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.MainCellCommentView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends Activity implements OnClickListener {
	/**
	 * Base address that every photo path from the store response is appended to, for the banner,
	 * the owner's photo and each carousel image.
	 */
	public static String REQUEST_PICTURE_SERVER_ADRESS = "http://photos.example/shop/photos";

	/**
	 * Store id read from the "idShop" extra; it stays 0 if the extra is absent, and both the
	 * comment post and the comment reload use it.
	 */
	public int StoreID;
	/**
	 * Stays null until the store response holds both coordinates; goMap checks it to choose
	 * between opening the route and asking the user to wait.
	 */
	public LatLng locationShop = null;
	/************** GESTURE *******************/
	private GestureDetector gestureDetector;
	/**
	 * Passes each touch on the swipe area to gestureDetector, so MyGestureDetector sees the fling.
	 */
	View.OnTouchListener gestureListener;
	/**
	 * Swipe thresholds in the pixel units of MotionEvent coordinates; the velocity limit is in
	 * pixels per second, as GestureDetector reports it.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/************** SOCIAL SHARING ************/
	String providerName;
	/**
	 * Shared by all instances because it is static; ResponseListener posts the status through it.
	 */
	private static SocialAuthAdapter adapter = null;
	/**
	 * Store name, filled by ProcessStoreWithId and used in both share messages; sharing before the
	 * store response arrives puts "null" in the text.
	 */
	private String nomStore;
	/******************************************/
	public int whatDetail = 0;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);

		/********** NETWORK REQUEST **************/

		Intent intent = getIntent();
		// Without the "idShop" extra no request is sent at all, so every panel keeps its layout
		// defaults.
		if(intent.hasExtra("idShop")) {
			this.StoreID = intent.getIntExtra("idShop", 0);
			sendRequest(this.StoreID, true, true, true);
		}
		/**********************************/

		if(intent.hasExtra("COMMENT"))
		{
			// "COMMENT" is checked before "BP", so an intent carrying both opens panel 6.
			goShopDetail6(null);
		}else
		if(intent.hasExtra("BP"))
		{
			goShopDetail1(null);
		}else {
			// Panel 2 is the default when neither extra is present.
			goShopDetail2( null); // gère les informations de magasin par défaut

		}

		// Shares a fixed text through the system chooser, so any app that accepts plain text can
		// receive it.
		ImageButton share = (ImageButton) findViewById(R.id.buttonNext);
		share.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Découvre @"+nomStore+" en rejoignant la communauté @ShopCommunity #LYS android.link.example (Android) ios.link.example (iOS)");
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, "Partage ce magasin"));
			}
		});

		// Swipes are detected on the rlswipe area only; its own click listener is the activity's
		// empty onClick.
		gestureDetector = new GestureDetector(this, new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		findViewById(R.id.rlswipe).setOnClickListener(this);
		findViewById(R.id.rlswipe).setOnTouchListener(gestureListener);
	}

	/******************* SOCIAL SHARING ***************************/

	private final class ResponseListener implements DialogListener {

		@Override
		public void onComplete(Bundle values) {
			// Keeps the provider name from the login result, then posts the status;
			// MessageListener reports the outcome.
			providerName = values.getString("provider");
			adapter.updateStatus("Découvre @"+nomStore+" en rejoignant la communauté @ShopCommunity #LYS android.link.example (Android) ios.link.example (iOS)", new MessageListener(), false);
		}

		@Override
		public void onBack() {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onError(SocialAuthError error) {

		}

	}

	/**
	 * Reads the HTTP status of the post: 200, 201 and 204 show a confirmation, any other code
	 * shows an alert naming the provider.
	 */
	private final class MessageListener implements SocialAuthListener<Integer> {

		@Override
		public void onExecute(String provider, Integer status) {
			if (status.intValue() == 200 || status.intValue() == 201
					|| status.intValue() == 204)
				Crouton.makeText(ShopActivity.this, "Message posté sur "+provider, Style.CONFIRM, R.id.croutonView).show();
			else
				Crouton.makeText(ShopActivity.this, "Message non posté sur "+provider, Style.ALERT, R.id.croutonView).show();	
		}

		@Override
		public void onError(SocialAuthError e) {

		}
	}



	/*************************************************/

	private void sendRequest(int id, boolean data, boolean comment, boolean tips){
		// When offline, nothing is sent for any of the three flags and only the alert is shown.
		if(NetworkManager.getInstance().isConnected()){
			if(data){
				// Each enabled flag sends its own request, so the three responses can arrive in
				// any order; each Process method writes only its own views.
				RequestNetwork request = RequestManager.getInstance().requestStoreWithId(id);
				// The callback reaches the activity through request.target, cast back to
				// ShopActivity, so target must be set to this before send.
				request.successCall = new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						((ShopActivity) request.target).ProcessStoreWithId(request.getResult());

						return null;
					}
				};
				request.target = this;
				request.send();
			}
			if(comment){
				RequestNetwork request2 = RequestManager.getInstance().requestCommentsWithStoreId(id);
				request2.successCall = new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						((ShopActivity) request2.target).ProcessCommentsWithStoreId(request2.getResult());

						return null;
					}
				};
				request2.target = this;
				request2.send();	
			}
			if(tips){
				RequestNetwork request3 = RequestManager.getInstance().requestTipsWithStoreId(id);
				request3.successCall = new Callable<Void>() {

					@Override
					public Void call() throws Exception {
						((ShopActivity) request3.target).ProcessTipsWithStoreId(request3.getResult());

						return null;
					}
				};
				request3.target = this;
				request3.send();	
			}
		}
		else{
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();
		}
	}

	/**
	 * Hides all seven panels and unchecks all seven toggles, then shows and checks only the one
	 * numbered i. A value outside 1 to 7 leaves everything hidden but is still stored in
	 * whatDetail.
	 */
	public void hideEverythingExcept(int i){
		RelativeLayout r1 = (RelativeLayout) this.findViewById(R.id.rl1);
		RelativeLayout r2 = (RelativeLayout) this.findViewById(R.id.rl2);
		RelativeLayout r3 = (RelativeLayout) this.findViewById(R.id.rl3);
		RelativeLayout r4 = (RelativeLayout) this.findViewById(R.id.rl4);
		RelativeLayout r5 = (RelativeLayout) this.findViewById(R.id.rl5);
		RelativeLayout r6 = (RelativeLayout) this.findViewById(R.id.rl6);
		RelativeLayout r7 = (RelativeLayout) this.findViewById(R.id.rl7);
		
		r1.setVisibility(RelativeLayout.GONE);
		r2.setVisibility(RelativeLayout.GONE);
		r3.setVisibility(RelativeLayout.GONE);
		r4.setVisibility(RelativeLayout.GONE);
		r5.setVisibility(RelativeLayout.GONE);
		r6.setVisibility(RelativeLayout.GONE);
		r7.setVisibility(RelativeLayout.GONE);

		ToggleButton ib1 = (ToggleButton) this.findViewById(R.id.toggleButton1);
		ToggleButton ib2 = (ToggleButton) this.findViewById(R.id.toggleButton2);
		ToggleButton ib3 = (ToggleButton) this.findViewById(R.id.toggleButton3);
		ToggleButton ib4 = (ToggleButton) this.findViewById(R.id.toggleButton4);
		ToggleButton ib5 = (ToggleButton) this.findViewById(R.id.toggleButton5);
		ToggleButton ib6 = (ToggleButton) this.findViewById(R.id.toggleButton6);
		ToggleButton ib7 = (ToggleButton) this.findViewById(R.id.toggleButton7);

		ib1.setChecked(false);
		ib2.setChecked(false);
		ib3.setChecked(false);
		ib4.setChecked(false);
		ib5.setChecked(false);
		ib6.setChecked(false);
		ib7.setChecked(false);

		switch(i){
		case 1 : r1.setVisibility(RelativeLayout.VISIBLE);ib1.setChecked(true);break;
		case 2 : r2.setVisibility(RelativeLayout.VISIBLE);ib2.setChecked(true);break;
		case 3 : r3.setVisibility(RelativeLayout.VISIBLE);ib3.setChecked(true);break;
		case 4 : r4.setVisibility(RelativeLayout.VISIBLE);ib4.setChecked(true);break;
		case 5 : r5.setVisibility(RelativeLayout.VISIBLE);ib5.setChecked(true);break;
		case 6 : r6.setVisibility(RelativeLayout.VISIBLE);ib6.setChecked(true);break;
		case 7 : r7.setVisibility(RelativeLayout.VISIBLE);ib7.setChecked(true);break;
		}
		whatDetail = i;
	}

	/**
	 * Builds a maps URL with the store as destination, so the default handler for that address, a
	 * maps app or a browser, opens the route.
	 */
	public void goMap(View v) {
		if(this.locationShop != null)
		{
			Intent intentGPS = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr="+this.locationShop.latitude+","+this.locationShop.longitude));
			startActivity(intentGPS); //ouvre l'application GPS avec un itinéraire vers le magasin
		}else{		
			Crouton.makeText(this, "Veuillez patienter ...", Style.INFO, R.id.croutonView).show();
		}

	}

	/**
	 * Rating picked in the comment dialog, 1 to 5, or 0 when none is chosen; the star handlers,
	 * both dialog buttons and sendComment share it.
	 */
	int note;
	/**
	 * Opens the rating and comment dialog. Five star images set the rating, and five matching
	 * filled-star images, iv6 to iv10, show it.
	 */
	public void addComment(View v) {

		final Dialog dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_comment_dialog);

		final ImageView iv1 = (ImageView) dialog.findViewById(R.id.imageView1);
		final ImageView iv2 = (ImageView) dialog.findViewById(R.id.imageView2);
		final ImageView iv3 = (ImageView) dialog.findViewById(R.id.imageView3);
		final ImageView iv4 = (ImageView) dialog.findViewById(R.id.imageView4);
		final ImageView iv5 = (ImageView) dialog.findViewById(R.id.imageView5);

		final ImageView iv6 = (ImageView) dialog.findViewById(R.id.imageView6);
		final ImageView iv7 = (ImageView) dialog.findViewById(R.id.imageView7);
		final ImageView iv8 = (ImageView) dialog.findViewById(R.id.imageView8);
		final ImageView iv9 = (ImageView) dialog.findViewById(R.id.imageView9);
		final ImageView iv10 = (ImageView) dialog.findViewById(R.id.imageView10);

		// Each star first hides all filled stars, then shows as many as its rank, so touching star
		// 3 after star 5 leaves three shown. Returning false leaves the touch unconsumed.
		iv1.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				resetStar(dialog);
				iv6.setVisibility(ImageView.VISIBLE);
				note = 1;
				return false;
			}
		});

		iv2.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				resetStar(dialog);
				iv6.setVisibility(ImageView.VISIBLE);	
				iv7.setVisibility(ImageView.VISIBLE);
				note = 2;
				return false;
			}
		});

		iv3.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				resetStar(dialog);
				iv6.setVisibility(ImageView.VISIBLE);	
				iv7.setVisibility(ImageView.VISIBLE);
				iv8.setVisibility(ImageView.VISIBLE);
				note = 3;
				return false;
			}
		});

		iv4.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				resetStar(dialog);
				iv6.setVisibility(ImageView.VISIBLE);	
				iv7.setVisibility(ImageView.VISIBLE);
				iv8.setVisibility(ImageView.VISIBLE);
				iv9.setVisibility(ImageView.VISIBLE);
				note = 4;
				return false;
			}
		});

		iv5.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				resetStar(dialog);
				iv6.setVisibility(ImageView.VISIBLE);	
				iv7.setVisibility(ImageView.VISIBLE);
				iv8.setVisibility(ImageView.VISIBLE);
				iv9.setVisibility(ImageView.VISIBLE);
				iv10.setVisibility(ImageView.VISIBLE);
				note = 5;
				return false;
			}
		});

		final EditText et = (EditText) dialog.findViewById(R.id.editText1);	
		Button dialogButton1 = (Button) dialog.findViewById(R.id.button1);
		Button dialogButton2 = (Button) dialog.findViewById(R.id.button2);
		dialogButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling clears the rating so the next dialog starts at 0.
				note = 0;
				dialog.dismiss();
			}
		});
		dialogButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both a rating and non-empty text are required; otherwise the dialog stays open
				// with a hint.
				if(note == 0 || et.getText().toString().compareTo("") == 0){
					Crouton.makeText(ShopActivity.this, "Veuillez specifier un commentaire et une note !", Style.INFO, R.id.croutonView).show();
				}else {
					// sendComment reads note, so it must run before note is reset to 0 on the next
					// line.
					sendComment(et.getText().toString());
					note = 0;
					dialog.dismiss();

					// Only the comment list is fetched again; this request is sent right after the
					// post, not from its callback.
					sendRequest(StoreID, false, true, false);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Posts the comment with StoreID and the current note; the reply goes to ProcessSendComment.
	 */
	public void sendComment(String comment) {

		RequestNetwork request = RequestManager.getInstance().requestSendComment(StoreID, comment, note);
		request.successCall = new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				((ShopActivity) request.target).ProcessSendComment(request.getResult());

				return null;
			}
		};
		request.target = this;
		request.send();


	}

	/**
	 * Hides the five filled-star images of the given dialog, which gives each star handler an
	 * empty row to start from.
	 */
	public void resetStar(Dialog dialog) {

		final ImageView iv6 = (ImageView) dialog.findViewById(R.id.imageView6);
		final ImageView iv7 = (ImageView) dialog.findViewById(R.id.imageView7);
		final ImageView iv8 = (ImageView) dialog.findViewById(R.id.imageView8);
		final ImageView iv9 = (ImageView) dialog.findViewById(R.id.imageView9);
		final ImageView iv10 = (ImageView) dialog.findViewById(R.id.imageView10);

		iv6.setVisibility(ImageView.GONE);	
		iv7.setVisibility(ImageView.GONE);
		iv8.setVisibility(ImageView.GONE);
		iv9.setVisibility(ImageView.GONE);
		iv10.setVisibility(ImageView.GONE);

	}

	/**
	 * The seven goShopDetail methods take a View so they can be bound as click handlers; onCreate
	 * calls them with null.
	 */
	public void goShopDetail1(View v) {
		hideEverythingExcept(1);
	}
	public void goShopDetail2(View v) {
		hideEverythingExcept(2);
	}
	public void goShopDetail3(View v) {
		hideEverythingExcept(3);
	}
	public void goShopDetail4(View v) {
		hideEverythingExcept(4);
	}
	public void goShopDetail5(View v) {
		hideEverythingExcept(5);
	}
	public void goShopDetail6(View v) {
		hideEverythingExcept(6);
	}
	public void goShopDetail7(View v) {
		hideEverythingExcept(7);
	}



	/**
	 * overridePendingTransition is called right after finish so the fade replaces the default exit
	 * animation.
	 */
	public void goBack(View v) {
		this.finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Shows the loader resource in the view while the image at urlPhoto loads.
	 */
	public void loadImage(int loader, ImageView iv, String urlPhoto)
	{
		ImageLoaderSingleton.getInstance().getImgLoader().DisplayImage(urlPhoto, loader, iv,false);

	}

	/**
	 * Fills the store panels from the response. The reply holds "RESULT", which must equal
	 * NO_ERROR in any case, an array "1" of photo paths and an object "0" with the store fields.
	 * Any missing field makes getString throw; the catch then ends the method, so views set before
	 * that point keep their new values.
	 */
	public void ProcessStoreWithId(String result) {
		System.out.println(result);

		try{

			if(result != null){
				JSONObject mainObject = new JSONObject(result);//l'objet JSON correspondant aux données reçues par la requete

				if(mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")){

					JSONArray pictureObject = mainObject.getJSONArray("1");//collecte les infos associés à l'indice 1
					mainObject =  mainObject.getJSONObject("0");//collecte les infos associés à l'indice 0
					Display defaultDisplay = getWindowManager().getDefaultDisplay();
					int displayWidth = defaultDisplay.getWidth();


					ImageView logoStore = (ImageView) findViewById(R.id.imageView2);
					ImageView logoDirecteur = (ImageView) findViewById(R.id.imageView5);
					// The banner is stretched to the full display width.
					logoStore.getLayoutParams().width = displayWidth; //modifie la taille du logo du magasin


					// An empty banner path leaves the banner on its layout default and keeps the
					// gradient hidden.
					if(!mainObject.getString("image_bandeau").equals(""))
					{
						loadImage(R.drawable.white_shape, logoStore, REQUEST_PICTURE_SERVER_ADRESS+mainObject.getString("image_bandeau")); //associe le logo magasin au bon imageView
						View logoGradient = findViewById(R.id.view2);
						logoGradient.setVisibility(View.VISIBLE); //affiche le dégradé

					}
					loadImage(R.drawable.noavatar, logoDirecteur, REQUEST_PICTURE_SERVER_ADRESS+mainObject.getString("photo_du_patron"));//met le bon avatar associé au directeur

					LinearLayout caroussel = (LinearLayout) findViewById(R.id.caroussel);//récupère le linearlayout caroussel

					System.out.println(pictureObject.length() + " " + pictureObject.toString());

					// Adds one image view to the carousel for each photo path, in array order; the
					// carousel is not cleared first.
					for(int i = 0 ; i <pictureObject.length() ; i++)
					{
						ImageView addedImage = new ImageView(ShopActivity.this);
						addedImage.setAdjustViewBounds(true); //ajuste les images des magasins

						caroussel.addView(addedImage); //ajoute la vue dans le caroussel

						loadImage(R.drawable.white_shape, addedImage , REQUEST_PICTURE_SERVER_ADRESS+pictureObject.get(i)); //met chaque image grace aux liens
					}

					TextView nomMagasin = (TextView) findViewById(R.id.textView3); // recuperation des textViews
					TextView nomMagasin2 = (TextView) findViewById(R.id.textView5);
					TextView nomCategorie = (TextView) findViewById(R.id.textView5);


					TextView descriptionMagasin = (TextView) findViewById(R.id.textView6);
					TextView relaisColis = (TextView) findViewById(R.id.textView7);
					TextView historiqueDirecteur = (TextView) findViewById(R.id.textView8);


					TextView numeroTelephone = (TextView) findViewById(R.id.textView26);
					TextView mail = (TextView) findViewById(R.id.textView28);
					TextView siteWeb = (TextView) findViewById(R.id.textView30);
					TextView facebook = (TextView) findViewById(R.id.textView32);
					TextView twitter = (TextView) findViewById(R.id.textView34);

					TextView especes = (TextView) findViewById(R.id.textView36);
					TextView cheques = (TextView) findViewById(R.id.textView38);
					TextView cartebleue = (TextView) findViewById(R.id.textView40);
					TextView typecarte = (TextView) findViewById(R.id.textView42);
					TextView ticketresto = (TextView) findViewById(R.id.textViewticketresto2);
					TextView chequevac = (TextView) findViewById(R.id.textViewchequevac2);

					TextView tvLundi = (TextView) findViewById(R.id.textView10);
					TextView tvMardi = (TextView) findViewById(R.id.textView12);
					TextView tvMercredi = (TextView) findViewById(R.id.textView14);
					TextView tvJeudi = (TextView) findViewById(R.id.textView16);
					TextView tvVendredi = (TextView) findViewById(R.id.textView18);
					TextView tvSamedi = (TextView) findViewById(R.id.textView20);
					TextView tvDimanche = (TextView) findViewById(R.id.textView22);



					nomMagasin.setText(mainObject.getString("categorie_nom")); 
					nomCategorie.setText(mainObject.getString("description_categorie"));
					// The store name is kept in nomStore for sharing and logged as a VIEW_STORE
					// stat.
					nomStore = mainObject.getString("magasin_nom");

					Map<String, String> params = new HashMap<String, String>();
					params.put("STORE_NAME", nomStore);
					CUserStatManager.sharedInstance().logEvent("VIEW_STORE", params);
					
					nomMagasin2.setText(nomStore); 

					if(!mainObject.getString("description").equals(""))
					{ 
						descriptionMagasin.setText(mainObject.getString("description"));
					}


					// Only "0" changes this line: it gets " : Non", turns red and loses its icon;
					// any other value keeps the layout text.
					if(mainObject.getString("relais_colis").equalsIgnoreCase("0"))
					{
						relaisColis.setText(relaisColis.getText().toString() + " : Non");
						relaisColis.setTextColor(Color.RED);
						relaisColis.setCompoundDrawables(null, null, null, null); //supprime l'image du status
					}

					if(!mainObject.getString("mot_du_patron").equals(""))
					{
						historiqueDirecteur.setText(mainObject.getString("mot_du_patron")+"\n"+mainObject.getString("nom_du_patron")); 
					}

					// An empty field keeps the layout text, yet the click handler is attached
					// either way and acts on whatever text is shown.
					if(!mainObject.getString("telephone").equals(""))
					{
						numeroTelephone.setText(mainObject.getString("telephone"));
					}
					numeroTelephone.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// stats
							Map<String, String> params = new HashMap<String, String>();
							params.put("INFO", "telephone");
							CUserStatManager.sharedInstance().logEvent("VIEW_STORE_INFO", params);
							
							TextView numTelephone = (TextView) v;
							// ACTION_DIAL opens the dialer with the number filled in; the user
							// still has to place the call.
							String uri = "tel:" + numTelephone.getText().toString().trim();
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse(uri));
							startActivity(intent);
						}
					});

					if(!mainObject.getString("email").equals(""))
					{
						mail.setText(mainObject.getString("email"));
					}
					mail.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							TextView adressMail = (TextView)v;
							
							String t = adressMail.getText().toString();
							
							// stats
							Map<String, String> params = new HashMap<String, String>();
							params.put("INFO", "mail");
							CUserStatManager.sharedInstance().logEvent("VIEW_STORE_INFO", params);
							
							// Intent send email
							emailIntent.setType("plain/text");
							// EXTRA_EMAIL takes an array of recipients, here only the shown
							// address.
							emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { t });
							startActivity(Intent.createChooser(emailIntent, "Envoyer un mail ..."));
						}
					});

					if(!mainObject.getString("site_web").equals(""))
					{
						siteWeb.setText(mainObject.getString("site_web"));
					}
					siteWeb.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TextView t = (TextView)v;
							String url = t.getText().toString();
							if (!url.contains("http://") && !url.contains("https://")) { 
								url = "http://" + url;
							}
							
							Intent intent = new Intent(Intent.ACTION_VIEW);
						    intent.setData(Uri.parse(url));
						    startActivity(intent);

							// stats
							Map<String, String> params = new HashMap<String, String>();
							params.put("INFO", "Web");
							CUserStatManager.sharedInstance().logEvent("VIEW_STORE_INFO", params);
						}
					});

					if(!mainObject.getString("facebook").equals(""))
					{
						facebook.setText(mainObject.getString("facebook"));
					}
					facebook.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TextView t = (TextView)v;
							String url = t.getText().toString();
							if (!url.contains("http://") && !url.contains("https://")) { 
								url = "http://" + url;
							}
							try{
								// split takes a regex, so the dot matches any character. The part
								// after the last ".com/" is used as the profile id: for
								// ".../pagename" it is "pagename"; without a match the whole URL
								// is used.
								String[]temp = url.split(".com/");// TODO rajouter .fr
								System.out.println(temp[temp.length-1]);
								// getPackageInfo throws when the Facebook app is not installed, so
								// the catch opens the plain URL instead.
								getPackageManager().getPackageInfo("com.facebook.katana", 0);
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+temp[temp.length-1])));
							}
							catch(Exception e)
							{
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
							// stats
							Map<String, String> params = new HashMap<String, String>();
							params.put("INFO", "Facebook");
							CUserStatManager.sharedInstance().logEvent("VIEW_STORE_INFO", params);
							
						}
					});



					if(!mainObject.getString("twitter").equals(""))
					{
						twitter.setText(mainObject.getString("twitter"));
					}
					twitter.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TextView t = (TextView)v;
							
							
							
							String url = t.getText().toString();
							if (!url.contains("http://") && !url.contains("https://")) { 
								url = "http://" + url;
							}
							
							try{
							
								// As with Facebook, the text after the last ".com/" is used as the
								// screen name.
								String[]temp = url.split(".com/");

								System.out.println(temp[temp.length-1]);
								
								Intent intent;
								intent =  new Intent(Intent.ACTION_VIEW,
										Uri.parse("twitter://user?screen_name="+temp[temp.length-1]));

								// If no app handles the twitter scheme, startActivity throws and
								// the catch opens the URL in a browser.
								startActivity(intent);
							}catch(Exception e)
							{
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
							
							// stats
							Map<String, String> params = new HashMap<String, String>();
							params.put("INFO", "Twitter");
							CUserStatManager.sharedInstance().logEvent("VIEW_STORE_INFO", params);
							
						}
					});

					// Each payment field follows one rule: empty keeps the layout text, "0" shows
					// "Non" and any other value shows "Oui".
					if(!mainObject.getString("especes").equals(""))
					{
						if(mainObject.getString("especes").equalsIgnoreCase("0"))
						{
							especes.setText("Non");
						}
						else {
							especes.setText("Oui");
						}
					}

					if(!mainObject.getString("cheques").equals(""))
					{
						if(mainObject.getString("cheques").equalsIgnoreCase("0"))
						{
							cheques.setText("Non");
						}
						else {
							cheques.setText("Oui");
						}
					}
					if(!mainObject.getString("ticketRestau").equals(""))
					{
						if(mainObject.getString("ticketRestau").equalsIgnoreCase("0"))
						{
							ticketresto.setText("Non");
						}
						else {
							ticketresto.setText("Oui");
						}
					}
					if(!mainObject.getString("chequeVac").equals(""))
					{
						if(mainObject.getString("chequeVac").equalsIgnoreCase("0"))
						{
							chequevac.setText("Non");
						}
						else {
							chequevac.setText("Oui");
						}
					}

					if(!mainObject.getString("cb").equals(""))
					{
						if(mainObject.getString("cb").equalsIgnoreCase("0"))
						{
							cartebleue.setText("Non");
						}
						else {
							cartebleue.setText("Oui");

							// The card description is shown only when cards are accepted and the
							// description is not empty.
							if(!mainObject.getString("description_paiement").equals(""))
							{
								typecarte.setText(mainObject.getString("description_paiement"));	
							}
						}
					}

					if(!mainObject.getString("longitude").equals("") && !mainObject.getString("latitude").equals(""))
					{
						// getDouble parses the string fields; text that is not a number throws
						// JSONException and skips the rest of this method.
						locationShop = new LatLng(mainObject.getDouble("latitude"), mainObject.getDouble("longitude"));
					}

					// horaires : un jour par segment séparé par "|"
					if(!mainObject.getString("horaire").equals(""))
					{
						// Slashes are padded with spaces so each range reads apart, e.g.
						// "9h-12h/14h-19h" becomes "9h-12h / 14h-19h". After splitting on "|", the
						// segments run Monday to Sunday in order; days past the last segment are
						// left blank.
						String[] separated = Arrays.copyOf(mainObject.getString("horaire").replaceAll("\\/", " \\/ ").split("\\|", -1), 7);
						// Segments past the seventh are dropped by copyOf, and the split limit of
						// -1 keeps empty segments, so "a||" still fills three days.
						tvLundi.setText(separated[0]);
						tvMardi.setText(separated[1]);
						tvMercredi.setText(separated[2]);
						tvJeudi.setText(separated[3]);
						tvVendredi.setText(separated[4]);
						tvSamedi.setText(separated[5]);
						tvDimanche.setText(separated[6]);
					}
				}

			}

		}catch (JSONException e) {
			System.out.println("ERROR JSON PARSING");

		}
	}

	/**
	 * Rebuilds the comment list from keys "0" to "19"; missing keys are skipped, so at most 20
	 * comments appear, in key order. removeAllViews makes a reload replace the old list instead of
	 * adding to it.
	 */
	public void ProcessCommentsWithStoreId(String result){

		try{

			if(result != null){
				JSONObject mainObject = new JSONObject(result);//l'objet JSON correspondant aux données reçues par la requete

				if(mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")){

					boolean grey = false;

					LinearLayout llComments = (LinearLayout) findViewById(R.id.llcomment);

					llComments.removeAllViews();

					for(int i = 0; i < 20; i++){

						if(mainObject.has(String.valueOf(i))){

							JSONObject root  = mainObject.getJSONObject(String.valueOf(i));

							MainCellCommentView mccv = new MainCellCommentView(this, grey);
							mccv.setInfoView(root.getString("author"), root.getString("magasin_nom"), root.getString("message"), root.getInt("vote"), true); //remplies la vue avec les infos recuperees

							llComments.addView(mccv.getView());

							// grey flips only when a row is added, so shown rows alternate shading
							// even when keys are missing.
							if(grey){
								grey = false;
							}
							else{
								grey = true;
							}
						}
					}

				}

			}
		}
		catch (JSONException e)
		{
			System.out.println("ERROR JSON PARSING");
		}

	}

	/**
	 * Only failures are reported; a NO_ERROR reply shows nothing, and a null result shows nothing
	 * either.
	 */
	public void ProcessSendComment(String result){
		System.out.println(result);

		if(result != null){
			try {
				if(!new JSONObject(result).getString("RESULT").equalsIgnoreCase("NO_ERROR"))
					Crouton.makeText(this, "Commentaire non posté", Style.ALERT, R.id.croutonView).show();
			} catch (JSONException e) {
				System.out.println("ERROR JSON PARSING");
				Crouton.makeText(this, "Commentaire non posté", Style.ALERT, R.id.croutonView).show();
			}
		}
	}
	
	/**
	 * Rebuilds the tip list from keys "0" to "19", the same way as the comments, and logs a
	 * VIEW_TIP stat for each tip shown.
	 */
	public void ProcessTipsWithStoreId(String result){
		
		try{

			if(result != null){
				JSONObject mainObject = new JSONObject(result);//l'objet JSON correspondant aux données reçues par la requete

				if(mainObject.getString("RESULT").equalsIgnoreCase("NO_ERROR")){
					
					LinearLayout llBP = (LinearLayout)findViewById(R.id.llbp);

					llBP.removeAllViews();

					for(int i = 0; i < 20; i++){

						if(mainObject.has(String.valueOf(i))){

							JSONObject root  = mainObject.getJSONObject(String.valueOf(i));

							BPView mccv = new BPView(this);
							// A tip id that is not a number makes Integer.valueOf throw
							// NumberFormatException, which the JSONException catch here does not
							// handle.
							mccv.setInfoView(root.getString("titre"), root.getString("desc"), root.getString("nb_likes"), root.getString("nb_shares"), root.getString("user_like"), root.getString("user_enjoy"), Integer.valueOf(root.getString("id_bon_plan"))); //remplies la vue avec les infos recuperees
							
							// stats
							Map<String, String> params = new HashMap<String, String>();
							params.put("TIP_ID", root.getString("id_bon_plan"));
							CUserStatManager.sharedInstance().logEvent("VIEW_TIP", params);
							
							llBP.addView(mccv.getView());
							// textView1 is hidden as soon as one tip is added, and stays shown
							// when the response has no tips.
							findViewById(R.id.textView1).setVisibility(View.GONE);
						}
					}

				}

			}
		}
		catch (JSONException e)
		{
			System.out.println("ERROR JSON PARSING");
		}
		
	}

	/**
	 * DETECTION MOUVEMENT
	 *
	 */

	class MyGestureDetector extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(whatDetail < 7)
						hideEverythingExcept(whatDetail+1);
				}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					if(whatDetail > 1)
						hideEverythingExcept(whatDetail-1);
				}
			} catch (Exception e) {
			}
			// Returning false leaves the fling event unconsumed.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on the down event makes the touch listener consume it, so the swipe
			// area keeps receiving the following events needed to detect a fling.
			return true;
		}
	}

	/**
	 * Bound as the swipe area's click listener in onCreate; a tap there does nothing.
	 */
	@Override
	public void onClick(View v) {
	}

}
