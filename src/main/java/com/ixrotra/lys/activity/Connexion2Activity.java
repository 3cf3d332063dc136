/*
 * Login screen with three entry points: username and password login, a forgotten-password dialog,
 * and Facebook sign-in through SocialAuth. Both connectMe and the Facebook path send a
 * RequestNetwork whose success callback casts request.target back to this activity and calls
 * ProcessLogin. ProcessLogin then stores the session in the Save singleton, fills the User
 * singleton from the reply, and opens the main screen. The Facebook path runs as a chain: goFB
 * authorizes, ResponseListener asks for the profile, and ProfileDataListener hands it to
 * FBRequest.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.object.BirthDate;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.Save;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.Callable;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONException;
import org.json.JSONObject;

public class Connexion2Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connexion2);
		if(!NetworkManager.getInstance().isConnectedOrConnecting())
			Crouton.makeText(this, "Pas de connexion réseau",Style.ALERT,R.id.croutonView).show();
		
		// editText2 holds the username and editText1 the password; connectMe and ProcessLogin read
		// the same ids. The username is pre-filled from the saved login.
		EditText et1=(EditText) findViewById(R.id.editText2);
		et1.setText(Save.getInstance().getLogin());

		EditText et2=(EditText) findViewById(R.id.editText1);
		et2.setImeActionLabel("Se connecter", EditorInfo.IME_ACTION_GO);
		// Pressing Enter on the password field submits the form, reacting only to the key-down
		// event so that one press sends only one login.
		et2.setOnKeyListener(new OnKeyListener() 
		{
		    public boolean onKey(View v, int keyCode, KeyEvent event) 
		    {
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER))
		        {
		           connectMe(null);
		           return true;
		        }
		        return false;
		    }
		});
		CUserStatManager.sharedInstance().logEvent("VIEW_LOGIN");
	}

	@Override
	public void onBackPressed() 
	{
	    super.onBackPressed();
	    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);   
	}
	
	/**
	 * Ends this screen directly, with the same fade that onBackPressed uses.
	 */
	public void goBack(View view)
	{
		finish();
	    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);   
	}

	/**
	 * button1 only closes the dialog. button2 sends a reset request for whatever is typed, even if
	 * it is empty, and shows the confirmation right after send() rather than after a reply
	 * arrives.
	 */
	public void forget(View view)
	{
		final Dialog dialog = new Dialog(Connexion2Activity.this,R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);

		Button dialogButton1 = (Button) dialog.findViewById(R.id.button1);
		Button dialogButton2 = (Button) dialog.findViewById(R.id.button2);
		// if button is clicked, close the custom dialog
		dialogButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialogButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				EditText et=(EditText)dialog.findViewById(R.id.editText1);
				RequestNetwork r=RequestManager.getInstance().requestNewPassword(et.getText().toString());
				r.send();
				System.out.println(et.getText().toString());
				dialog.dismiss();
				Crouton.makeText(Connexion2Activity.this, "Réinitialisation du mot de passe confirmée",Style.CONFIRM,R.id.croutonView).show();
			}
		});

		dialog.show();
	}	
	
	public void connectMe(View view)
	{
		EditText et1=(EditText) findViewById(R.id.editText2);
		EditText et2=(EditText) findViewById(R.id.editText1);
		
		// The network check comes first. The username is checked before the password, so only the
		// first missing field is reported.
		if(NetworkManager.getInstance().isConnectedOrConnecting())
		{
			//Check if some info is missing
			if(et1.getText().length()==0)
				Crouton.makeText(this, "Veuillez spécifier votre nom d'utilisateur",Style.INFO,R.id.croutonView).show();
			else if(et2.getText().length()==0)
				Crouton.makeText(this, "Veuillez spécifier votre mot de passe",Style.INFO,R.id.croutonView).show();
			else
			{
				// The third argument is passed as an empty string.
				final RequestNetwork request=RequestManager.getInstance().requestLogin(et1.getText().toString(), et2.getText().toString(),"");
				// The callback reaches this activity through request.target, not through the
				// enclosing instance. target is set before send(), so it is already filled in when
				// the reply arrives.
				request.successCall=new Callable<Void>()
				{
					public Void call() throws Exception {
						((Connexion2Activity)request.target).ProcessLogin(request.getResult());
						return null;
					}
				};
				request.target=this;
				request.send();

			}
		}
		else
		{
			Crouton.makeText(this, "Pas de connexion réseau",Style.ALERT,R.id.croutonView).show();
		}
	}
	
	/**
	 * A null output is ignored without any message. Only the RESULT values ERROR_LOGIN and
	 * LOGIN_OK are acted on, compared without regard to case, and any other value leaves the
	 * screen unchanged.
	 */
	public void ProcessLogin(String output)
	{
		if(output!=null)
		{
			try 
			{
				JSONObject mainObject = new JSONObject(output);
				if(mainObject.getString("RESULT").equalsIgnoreCase("ERROR_LOGIN"))
				{
					Crouton.makeText(this, "Nom d'utilisateur ou mot de passe invalide",Style.ALERT,R.id.croutonView).show();
					Save.getInstance().setConnected(false);
				}
				else if(mainObject.getString("RESULT").equalsIgnoreCase("LOGIN_OK"))
				{
					EditText et1=(EditText) findViewById(R.id.editText2);
					EditText et2=(EditText) findViewById(R.id.editText1);
					
					// The session, the typed credentials and User's current Facebook id are saved
					// before USER_DATA is read. A missing key further down therefore still leaves
					// them stored, even though the catch shows a failure.
					Save.getInstance().setToken(mainObject.getString("TOKEN"));
					Save.getInstance().setConnected(true);
					Save.getInstance().setLogin(et1.getText().toString());
					Save.getInstance().setPassword(et2.getText().toString());
					Save.getInstance().setFacebookID(User.getInstance().getFacebookID());
					Save.getInstance().save();
					
					mainObject=mainObject.getJSONObject("USER_DATA");
					
					LatLng ll1=null;
					LatLng ll2=null;
					// An empty latitude leaves the position null. Commas are swapped for dots
					// before parsing, so "48,85" becomes 48.85. Only the latitude is checked; the
					// longitude is read whenever the latitude is not empty.
					if(mainObject.getString("latitude").compareToIgnoreCase("")!=0)
					{
						ll1=new LatLng(Double.parseDouble(mainObject.getString("latitude").replace(",", ".")),Double.parseDouble(mainObject.getString("longitude").replace(",", ".")));
					}
					if(mainObject.getString("latitude_pro").compareToIgnoreCase("")!=0)
					{
						ll2=new LatLng(Double.parseDouble(mainObject.getString("latitude_pro").replace(",", ".")),Double.parseDouble(mainObject.getString("longitude_pro").replace(",", ".")));
					}	
		
					BirthDate d=null;
					if(mainObject.getString("dateOfBirth").compareToIgnoreCase("")!=0)
					{
						// The date is split on "-" and its parts are passed in reverse order. For
						// example, "1990-05-21" gives s = {1990, 05, 21}, so BirthDate receives
						// 21, 5, 1990.
						String[] s= mainObject.getString("dateOfBirth").split("-");
						d=new BirthDate(Integer.parseInt(s[2]), Integer.parseInt(s[1]),Integer.parseInt(s[0]));
					}
					// The arguments are positional, so their order must match setCurrentUser
					// exactly.
					User.getInstance().setCurrentUser(
							mainObject.getInt("id"),
							mainObject.getString("email"),
							mainObject.getString("pass"),
							mainObject.getString("nom"),//Last
							mainObject.getString("prenom"),
							d,
							mainObject.getString("telephone"),
							mainObject.getString("rue"),
							mainObject.getString("adresse"),
							mainObject.getString("cp"),
							mainObject.getString("ville"),
							mainObject.getString("rue_pro"),
							mainObject.getString("adresse_pro"),
							mainObject.getString("cp_pro"),
							mainObject.getString("ville_pro"),
							mainObject.getString("avatar"),
							ll1,
							ll2);
					Intent i = new Intent(getApplicationContext(),MainActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out); 
				}
			}
			catch (JSONException e) 
			{
				// A JSONException can come from any absent key, including TOKEN or USER_DATA, and
				// ends in one generic failure message.
				System.out.println("ERROR JSON PARSING");
				Crouton.makeText(this, "Impossible de se connecter", Style.ALERT, R.id.croutonView).show();
			}  	
		}
	}
	
	//  -------------------------------------SOCIAL CODE--------------------------------------------------------
	private SocialAuthAdapter adapter;

	
	/**
	 * Builds the user from the Facebook profile, with an id made of "f:" followed by the validated
	 * id, and with email, password and phone left empty. The account-creation reply is routed to
	 * ProcessLogin, so it is read there in the same RESULT/TOKEN/USER_DATA form as a login reply.
	 */
	public void FBRequest(Profile t)
	{
		String gender="";
		if("male".equals(t.getGender())) gender="0";
		else gender="1";
		
		User u=User.getInstance();
		u.setFacebookID("f:"+t.getValidatedId());
		u.setEmail("");
		u.setPass("");
		u.setFirstName(t.getFirstName());
		u.setLastName(t.getLastName());
		u.setPhoneNumber("");
		u.setAvatar(t.getProfileImageURL());
		final RequestNetwork request=RequestManager.getInstance().requestCreateAccountForUser(u);
		request.successCall=new Callable<Void>()
		{
			public Void call() throws Exception {
				((Connexion2Activity)request.target).ProcessLogin(request.getResult());
				return null;
			}
		};
		request.target=this;
		request.send();
	}
	
	/**
	 * Unlike connectMe, this checks isConnected() and not isConnectedOrConnecting(). It cancels
	 * any queued banners so that the alert shows at once.
	 */
	public void goFB(View view)
	{
		if(NetworkManager.getInstance().isConnected())
		{
			adapter = new SocialAuthAdapter(new ResponseListener());
			adapter.authorize(this,SocialAuthAdapter.Provider.FACEBOOK);
		}
		else
		{
			Crouton.cancelAllCroutons();
			Crouton.makeText(this, "Pas de connexion réseau",Style.ALERT,R.id.croutonView).show();
		}
	}
	
	/**
	 * Only a completed authorization moves on, by fetching the profile from the same adapter that
	 * authorized. Back, cancel and error do nothing, so the screen stays as it was.
	 */
	private final class ResponseListener implements DialogListener {
		public void onComplete(Bundle values) {
			adapter.getUserProfileAsync(new ProfileDataListener());
		}

		public void onBack() {
		}

		public void onCancel() {
		}

		public void onError(SocialAuthError e) {
		}
	}

	private final class ProfileDataListener implements SocialAuthListener<Profile> {
		/**
		 * Passes the fetched profile to FBRequest, which sends the account-creation request.
		 */
		public void onExecute(String providerName, Profile t) {
			FBRequest(t);
		}

		/**
		 * Clears any banners on screen so that the error message shows at once.
		 */
		public void onError(SocialAuthError e){
			Crouton.cancelAllCroutons();
			Crouton.makeText(Connexion2Activity.this, "Erreur lors de la connexion au compte via Facebook",Style.ALERT,R.id.croutonView).show();
		}        
	}
}
