/*
 * Login entry screen with links to email login and registration, plus a Facebook sign-in that runs
 * through the SocialAuth adapter. A Facebook sign-in goes from goFB to
 * ResponseListener.onComplete, then ProfileDataListener.onExecute, then FBRequest. FBRequest fills
 * the shared User singleton from the profile and sends an account-creation request, and its
 * success callback hands the server's JSON reply to ProcessLogin. ProcessLogin stores the token
 * and connected flag in Save, loads the user record into User and opens the main screen.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

public class ConnexionActivity extends Activity 
{
	/**
	 * Created anew on each Facebook attempt in goFB; ResponseListener reads it later to fetch the
	 * profile, so it must be set before the authorization dialog completes.
	 */
	private SocialAuthAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connexion);
		
		CUserStatManager.sharedInstance().logEvent("VIEW_CONNECTION");
	}	

	// Back navigation is disabled on this screen
	@Override
	  public void onBackPressed() 
	  {
		
	  }
	
	/**
	 * Click handler that opens the email/password login screen with a fade transition.
	 */
	public void goConnect(View v)
	{
		Intent i = new Intent(getApplicationContext(),Connexion2Activity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goInscription(View v)
	{
		Intent i = new Intent(getApplicationContext(),InscriptionActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	
	/**
	 * Parses the server's login reply. Only the RESULT values ERROR_LOGIN and LOGIN_OK are acted
	 * on; any other value, or null output, does nothing. A missing key or malformed JSON goes to
	 * the catch, which only prints a message, and anything stored before the failing read stays
	 * stored.
	 */
	public void ProcessLogin(String output)
	{
		System.out.println(output);
		if(output != null)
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
					// Session data is saved before USER_DATA is read, so the token and connected
					// flag persist even if later parsing fails. The Facebook ID is copied from the
					// User singleton that FBRequest filled.
					Save.getInstance().setToken(mainObject.getString("TOKEN"));
					Save.getInstance().setConnected(true);
					Save.getInstance().setFacebookID(User.getInstance().getFacebookID());
					Save.getInstance().save();
					
					mainObject = mainObject.getJSONObject("USER_DATA");
					// Each point stays null when its latitude string is empty.
					LatLng ll1 = null,ll2 = null;
					
					// A non-empty latitude means longitude is read too; commas become dots, so
					// "48,85" parses as 48.85.
					if(mainObject.getString("latitude").compareToIgnoreCase("") != 0)
					{
						ll1 = new LatLng(Double.parseDouble(mainObject.getString("latitude").replace(",", ".")),Double.parseDouble(mainObject.getString("longitude").replace(",", ".")));
					}
					// Same rule for the work address coordinates.
					if(mainObject.getString("latitude_pro").compareToIgnoreCase("") != 0)
					{
						ll2 = new LatLng(Double.parseDouble(mainObject.getString("latitude_pro").replace(",", ".")),Double.parseDouble(mainObject.getString("longitude_pro").replace(",", ".")));
					}
					
					BirthDate d = null;
					
					// dateOfBirth is formatted as year-month-day
					if(mainObject.getString("dateOfBirth").compareToIgnoreCase("") != 0)
					{
						String[] s = mainObject.getString("dateOfBirth").split("-");
						// The parts are passed as day, month, year: "1990-05-21" splits into
						// ["1990","05","21"] and gives BirthDate(21, 5, 1990).
						d = new BirthDate(Integer.parseInt(s[2]),Integer.parseInt(s[1]),Integer.parseInt(s[0]));
						
					}
					User.getInstance().setCurrentUser(mainObject.getInt("id"),
													  mainObject.getString("email"),
													  mainObject.getString("pass"),
													  mainObject.getString("nom"),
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
													  ll2
													
													);
					// Only a successful login leaves this screen.
					Intent i = new Intent(getApplicationContext(),MainActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
				
			} 
			catch (JSONException e) 
			{
				System.out.println("ERROR JSON PARSING");
			}
		}
	}
	
	/**
	 * Copies the Facebook profile into the User singleton, prefixing the ID with "f:" and blanking
	 * email, password and phone, then asks the server to create an account for that user.
	 */
	public void FBRequest(Profile profileMap) 
	{
		if("male".equals(profileMap.getGender()))
		{
		}
		User user = User.getInstance();
		user.setFacebookID("f:" + profileMap.getValidatedId());
		user.setEmail("");
		user.setPass("");
		user.setFirstName(profileMap.getFirstName());
		user.setLastName(profileMap.getLastName());
		user.setPhoneNumber("");
		user.setAvatar(profileMap.getProfileImageURL());
		
		
		final RequestNetwork request = RequestManager.getInstance().requestCreateAccountForUser(user);
		
		// The callback casts request.target back to this activity, so target must be set before
		// send; the reply goes through the same ProcessLogin path as other logins.
		request.successCall  = new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				
				((ConnexionActivity)request.target).ProcessLogin(request.getResult());
				return null;
			}
				
		};
		
		request.target = this;
		request.send();
		
	}
	
	
	/**
	 * Starts Facebook authorization only when the network manager reports a connection; otherwise
	 * pending croutons are cancelled so the no-network alert shows at once.
	 */
	public void goFB(View v)
	{
		
		if(NetworkManager.getInstance().isConnected())
		{
			adapter = new SocialAuthAdapter(new ResponseListener());
			adapter.authorize(this, SocialAuthAdapter.Provider.FACEBOOK);
		}
		else
		{
			Crouton.cancelAllCroutons();
			Crouton.makeText(this, "Pas de connexion r\u00e9seau", Style.ALERT,R.id.croutonView).show();
		}
	}
	
	  /**
	   * Receives the asynchronously fetched profile: an error shows an alert, and success forwards
	   * the profile to FBRequest.
	   */
	  private final class ProfileDataListener implements SocialAuthListener<Profile> 
	  {

		
		@Override
		public void onError(SocialAuthError error) 
		{	
			Crouton.cancelAllCroutons();
			Crouton.makeText(ConnexionActivity.this, "Erreur lors de la connexion au compte via Facebook", Style.ALERT,R.id.croutonView).show();
		}


		@Override
		public void onExecute(String provider, Profile profile) 
		{
			FBRequest(profile);			
		}
		  
	  }
	  
	  /**
	   * Dialog callbacks for Facebook authorization. Only onComplete acts, fetching the profile
	   * through the adapter stored in the field; back, cancel and error leave the screen as it is.
	   */
	  private final class ResponseListener implements DialogListener 
	  {
	  
		

		@Override
		public void onBack() 
		{
		}


		@Override
		public void onCancel() 
		{
		}


		@Override
		public void onComplete(Bundle values) 
		{		
			adapter.getUserProfileAsync(new ProfileDataListener());			
		}


		@Override
		public void onError(SocialAuthError error) 
		{
		}
	  }
}
