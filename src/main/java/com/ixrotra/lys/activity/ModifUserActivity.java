/*
 * Lets the signed-in user edit their profile and send it to the server. onCreate fills the form
 * from the User singleton and the saved password, shows the avatar from a URL or a local file, and
 * formats the stored birth date. The picture picker, the date dialog and a Facebook sign-in
 * through SocialAuthAdapter each change picturePath, the date fields or the form text. goNext
 * copies the form into the fields below, checks that both names are filled, writes the values into
 * the User singleton and sends an update request. That request's success callback hands the server
 * reply to ProcessUpdateUserInfos.
 */
package com.ixrotra.lys.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotra.lys.R;
import com.ixrotra.lys.imageloader.ImageLoaderSingleton;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.object.BirthDate;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.tool.Save;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class ModifUserActivity extends Activity {
	/**
	 * Dialog id passed to showDialog by getCalendar and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	
	/**
	 * Birth date parts shown and edited here; after onCreate, month holds 1 to 12 as BirthDate
	 * stores it, and onCreateDialog subtracts one for the picker.
	 */
	private int year;
	private int month;
	private int day;
	
	/**
	 * Avatar value sent by goNext: an http(s) URL from the stored avatar or from Facebook, or a
	 * local file path from the gallery pick.
	 */
	private String picturePath = "";
	/**
	 * Form values copied here by goNext through the setters, then written into the User singleton;
	 * nom backs getFirstName and setFirstName, prenom backs getLastName and setLastName.
	 */
	private String mail = "";
	private String pass = "";
	private String nom = "";
	private String prenom = "";
	private String telephone = "";
	private String homeAdr = "";
	private String homeVille = "";
	private String homeCP = "";
	private String proAdr = "";
	private String proVille = "";
	private String proCP = "";
	private String homeRue = "";
	private String proRue = "";
	private BirthDate birthDate;

	
	/**
	 * The adapter this screen's onCreate built; the button listener reads it at click time.
	 */
	private SocialAuthAdapter adapter;
	/**
	 * Request code for the gallery pick started in getPic and checked in onActivityResult.
	 */
	private static int RESULT_LOAD_IMAGE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modif_user);

		// Today's date is only a first value; the lines after the form is filled overwrite all
		// three parts with the user's stored birth date.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		
		EditText et1 = ((EditText)findViewById(R.id.editText1));
		EditText et2 = ((EditText)findViewById(R.id.editText2));
		EditText et3 = ((EditText)findViewById(R.id.editText3));
		EditText et4 = ((EditText)findViewById(R.id.editText4));
		EditText et5 = ((EditText)findViewById(R.id.editText5));
		EditText et6 = ((EditText)findViewById(R.id.editText6));
		EditText et01 = ((EditText)findViewById(R.id.EditText01));
		EditText et7 = ((EditText)findViewById(R.id.editText7));
		EditText et02 = ((EditText)findViewById(R.id.EditText02));
		EditText et8 = ((EditText)findViewById(R.id.editText8));
		EditText et03 = ((EditText)findViewById(R.id.EditText03));
		EditText et9 = ((EditText)findViewById(R.id.editText9));
		EditText et04 = ((EditText)findViewById(R.id.EditText04));
		
		// Form fields start from the User singleton, except the password, which comes from Save.
		et1.setText(User.getInstance().getEmail());
		et2.setText(Save.getInstance().getPassword());	
		et3.setText(User.getInstance().getFirstName());
		et4.setText(User.getInstance().getLastName());
		et5.setText(User.getInstance().getPhoneNumber());
		
		if(User.getInstance().getHomeRue() != null)
			et6.setText(User.getInstance().getHomeRue());
		if(User.getInstance().getHomeAddress() != null)
			et01.setText(User.getInstance().getHomeAddress());
		// A home zip code of "0" counts as none and leaves the field empty; the professional zip
		// code below follows the same rule.
		if(User.getInstance().getHomeZipCode() != null && User.getInstance().getHomeZipCode().compareToIgnoreCase("0") != 0)
			et7.setText(User.getInstance().getHomeZipCode());
		et02.setText(User.getInstance().getHomeCity());
		
		if(User.getInstance().getProRue() != null)
			et8.setText(User.getInstance().getProRue());
		if(User.getInstance().getProAddress() != null)
			et03.setText(User.getInstance().getProAddress());
			
		
		if(User.getInstance().getProZipCode().compareToIgnoreCase("0") != 0)
			et9.setText(User.getInstance().getProZipCode());
		
		
		et04.setText(User.getInstance().getProCity());
		
		if(!User.getInstance().getAvatar().equalsIgnoreCase("")){
			ImageView imageView = (ImageView)findViewById(R.id.imageView6);
			if(User.getInstance().getAvatar().contains("http://") || User.getInstance().getAvatar().contains("https://"))
				loadImage(R.drawable.noavatar, imageView, User.getInstance().getAvatar());
			else
				imageView.setImageBitmap(BitmapFactory.decodeFile(User.getInstance().getAvatar()));
		}
		
		// picturePath keeps the current avatar, so a save without a new picture sends it
		// unchanged.
		picturePath = User.getInstance().getAvatar();
		day = User.getInstance().getDateOfBirth().getDay();
		month = User.getInstance().getDateOfBirth().getMonth();
		year = User.getInstance().getDateOfBirth().getYear();
		
		String dayS = day +"";
		String monthS = month+"";
		
		
		// Pads single digits to two, e.g. day 5, month 3, year 1990 gives 05/03/1990; values of 10
		// and above are left as they are.
		if(month < 10)
			monthS = "0" + month;
		if(day < 10)
			dayS = "0" + day;
		
		String date = dayS+"/"+monthS+"/"+year;
		
		TextView tv = ((TextView)findViewById(R.id.textView6));
		tv.setText(date);
		// birthDate starts as the stored date, so goNext sends it even if the picker is never
		// opened.
		this.setBirthDate(new BirthDate(day, month, year));
		
		// Facebook sign-in results arrive in ResponseListener, which fills the name fields and the
		// avatar.
		adapter = new SocialAuthAdapter(new ResponseListener());
		Button share = (Button)findViewById(R.id.button1);
		share.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				adapter.authorize(ModifUserActivity.this, SocialAuthAdapter.Provider.FACEBOOK);
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the fade animation to the closing of this screen.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	/**
	 * Closes the screen through finish, without the fade that onBackPressed adds.
	 */
	public void goBack(View view){
		finish();
	}
	
	/**
	 * Shows image_url in image through the shared image loader, with loader as the drawable
	 * resource id shown meanwhile.
	 */
	public void loadImage(int loader,ImageView image,String image_url){
		ImageLoaderSingleton.getInstance().getImgLoader().DisplayImage(image_url, loader, image, false);
	}
	
	public void goNext(View view){
		
		EditText et1 = ((EditText)findViewById(R.id.editText1));
		EditText et2 = ((EditText)findViewById(R.id.editText2));
		EditText et3 = ((EditText)findViewById(R.id.editText3));
		EditText et4 = ((EditText)findViewById(R.id.editText4));
		EditText et5 = ((EditText)findViewById(R.id.editText5));
		EditText et6 = ((EditText)findViewById(R.id.editText6));
		EditText et01 = ((EditText)findViewById(R.id.EditText01));
		EditText et7 = ((EditText)findViewById(R.id.editText7));
		EditText et02 = ((EditText)findViewById(R.id.EditText02));
		EditText et8 = ((EditText)findViewById(R.id.editText8));
		EditText et03 = ((EditText)findViewById(R.id.EditText03));
		EditText et9 = ((EditText)findViewById(R.id.editText9));
		EditText et04 = ((EditText)findViewById(R.id.EditText04));
		
		// Every field is read again at submit time, so typed edits, Facebook names and restored
		// values all reach the request.
		setMail(et1.getText().toString());
		setPass(et2.getText().toString());
		setFirstName(et3.getText().toString());
		setLastName(et4.getText().toString());
		setTelephone(et5.getText().toString());
		setHomeRue(et6.getText().toString());
		setHomeAdr(et01.getText().toString());
		setProRue(et8.getText().toString());
		setProAdr(et03.getText().toString());
		setHomeVille(et02.getText().toString());
		setProVille(et04.getText().toString());
		setHomeCP(et7.getText().toString());
		setProCP(et9.getText().toString());
		
		// Only the two name fields are required; email, password, phone and addresses may be
		// empty.
		if(getFirstName().isEmpty() || getLastName().isEmpty())
		{
			Crouton.makeText(ModifUserActivity.this, "Veuillez spécifier tout les champs obligatoire", Style.INFO,R.id.croutonView).show();
		}
		else{
			// Without a connection nothing is written to the User singleton and no request is
			// sent.
			if(NetworkManager.getInstance().isConnected()){
				// The singleton is updated before the request goes out, so it holds the new values
				// whatever the server answers.
				User u = User.getInstance();
				u.setAvatar(picturePath);
				u.setEmail(mail);
				u.setPass(pass);
				u.setFirstName(nom);
				u.setLastName(prenom);
				u.setPhoneNumber(telephone);
				u.setDateOfBirth(birthDate);
				u.setHomeAddress(homeAdr);
				u.setHomeRue(homeRue);
				u.setProRue(proRue);
				u.setHomeCity(homeVille);
				u.setHomeZipCode(homeCP);
				u.setProAddress(proAdr);
				u.setProCity(proVille);
				u.setProZipCode(proCP);
				
				RequestNetwork request = RequestManager.getInstance().requestUpdateUserInfos(u);		
				// The callback reaches this activity through request.target and passes the raw
				// response to ProcessUpdateUserInfos.
				request.successCall = new Callable<Void>(){
					@Override
					public Void call() throws Exception {
						((ModifUserActivity)request.target).ProcessUpdateUserInfos(request.getResult());
						return null;
					}
	
				};
				// target is set before send so the callback has an activity to cast to.
				request.target = this;
				request.send();
			}
			else {
				Crouton.makeText(ModifUserActivity.this, "Pas de connexion réseau", Style.ALERT,R.id.croutonView).show();
			}
		}
	}
	
	public void getPic(View view){
		// Opens the gallery of external images; the chosen picture comes back in onActivityResult.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, RESULT_LOAD_IMAGE);
	}
	
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
 
    // A canceled pick, another request code or null data leaves picturePath and the shown picture
    // as they were.
    if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
        Uri selectedImage = data.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
 
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // Stores the file path from the MediaStore DATA column rather than the content URI,
        // because onCreate decodes non-http avatars as files. A pick with no row or no DATA
        // column keeps the previous picturePath and picture.
        if (cursor.moveToFirst() && columnIndex >= 0) {
            picturePath = cursor.getString(columnIndex);
            ImageView imageView = (ImageView) findViewById(R.id.imageView6);
            imageView.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }
        cursor.close();
    }
}
	
	public void getCalendar(View view){
		// Android builds the dialog through onCreateDialog the first time this id is shown and
		// reuses it afterwards, so year, month and day are read into it only at that first call.
		this.showDialog(DATE_DIALOG_ID);
	 }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		DatePickerDialog dpd = null;
		switch (id) {
		case DATE_DIALOG_ID:
			
			// DatePickerDialog takes a 0-based month, hence month - 1 from the 1-based field.
			dpd = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, datePickerListener,
                        year, month - 1, day);
			
			dpd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			return dpd;
		}
		// Any other id gets no dialog.
		return null;
	}
	
	
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		 
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			// The picker's month is 0-based; adding one keeps the field 1-based, so choosing March
			// gives selectedMonth 2 and month 3.
			month = selectedMonth + 1;
			day = selectedDay;
			String dayS = day +"";
			String monthS = month+"";
			
			
			if(month < 10)
				monthS = "0" + month;
			if(day < 10)
				dayS = "0" + day;
			
			
			// Show selected date 
			TextView tv = ((TextView)findViewById(R.id.textView6));
			
			// Replaces birthDate with a new object, which is the value goNext later sends.
			setBirthDate(new BirthDate(day, month, year));
			
			tv.setText(new StringBuilder().append(dayS)
			  .append("/").append(monthS).append("/").append(year).toString());
 
		   }
	};

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public BirthDate getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(BirthDate birthDate) {
		this.birthDate = birthDate;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getFirstName() {
		// First name is held in nom; goNext hands nom to the User's setFirstName.
		return nom;
	}

	public void setFirstName(String nom) {
		this.nom = nom;
	}

	public String getLastName() {
		return prenom;
	}

	public void setLastName(String prenom) {
		this.prenom = prenom;
	}

	public String getHomeAdr() {
		return homeAdr;
	}

	public void setHomeAdr(String homeAdr) {
		this.homeAdr = homeAdr;
	}

	public String getHomeVille() {
		return homeVille;
	}

	public void setHomeVille(String homeVille) {
		this.homeVille = homeVille;
	}

	public String getHomeCP() {
		return homeCP;
	}

	public void setHomeCP(String homeCP) {
		this.homeCP = homeCP;
	}

	public String getProAdr() {
		return proAdr;
	}

	public void setProAdr(String proAdr) {
		this.proAdr = proAdr;
	}

	public String getProVille() {
		return proVille;
	}

	public void setProVille(String proVille) {
		this.proVille = proVille;
	}

	public String getProRue() {
		return proRue;
	}

	public void setProRue(String proRue) {
		this.proRue = proRue;
	}

	public String getHomeRue() {
		return homeRue;
	}

	public void setHomeRue(String homeRue) {
		this.homeRue = homeRue;
	}

	public String getProCP() {
		return proCP;
	}

	public void setProCP(String proCP) {
		this.proCP = proCP;
	}
	
    /**
     * Handles the server response to the profile update and stores the new credentials on success.
     * @param output
     * 			- the response coming from the server
     */

    public void ProcessUpdateUserInfos(String output)
    {
	    System.out.println(output);
	    // A null response shows nothing and changes nothing.
	    if(output != null)
        {
	    	try {
	      		JSONObject obj = new JSONObject(output);
	      		// getString throws JSONException when RESULT is missing, which reaches the catch
	      		// below and shows the same error message as a non-matching result.
	      		String result = obj.getString("RESULT");
	      		
	      		// Only a RESULT equal to PROFILE_MODIFY, ignoring case, counts as success.
	      		if(result.equalsIgnoreCase("PROFILE_MODIFY"))
	      		{
	      			Crouton.makeText(ModifUserActivity.this, "Le Compte a été mise à jour", Style.CONFIRM,R.id.croutonView).show();
		        	// Login and password are read again from the form, not from the User
		        	// singleton, and persisted through Save.
		        	EditText et1 = ((EditText)findViewById(R.id.editText1));
		        	EditText et2 = ((EditText)findViewById(R.id.editText2));
		        	Save.getInstance().setLogin(et1.getText().toString());
		    		Save.getInstance().setPassword(et2.getText().toString());
		    		Save.getInstance().save();
	      		}
	      		else{
	      			Crouton.makeText(ModifUserActivity.this, "Erreur lors de la mise à jour des informations", Style.ALERT,R.id.croutonView).show();
	      		}
	      	}
	      	catch (JSONException e){
	      		System.out.println("ERROR JSON PARSING");
	      		Crouton.makeText(ModifUserActivity.this, "Erreur lors de la mise à jour des informations", Style.ALERT,R.id.croutonView).show();
	      	}
        }
	    
    }
	
	/**
	 * Receives SocialAuthAdapter's Facebook sign-in outcome; only onComplete changes the screen.
	 */
	private final class ResponseListener implements DialogListener
	{
		@Override
		public void onComplete(Bundle values) {
			Log.d("Custom -UI", "Authentication Successful");
		
			// The profile comes from the adapter field, which onCreate set before the button could
			// start a sign-in.
			Profile profileMap = adapter.getUserProfile();
			
			EditText et4 = ((EditText)findViewById(R.id.editText4));
			// Facebook's last name goes to editText4 and first name to editText3, the same fields
			// onCreate fills with the User's last and first names.
			et4.setText(profileMap.getLastName());
			
			EditText et3 = ((EditText)findViewById(R.id.editText3));
			et3.setText(profileMap.getFirstName());
			
			ImageView imageView = (ImageView)findViewById(R.id.imageView6);
			ModifUserActivity.this.loadImage(R.drawable.noavatar, imageView, profileMap.getProfileImageURL());
			// picturePath becomes the profile image URL, so goNext sends it and onCreate treats it
			// as a URL when it finds it in the User avatar.
			picturePath = profileMap.getProfileImageURL();
		}
		@Override
		public void onBack() {
		}
		@Override
		public void onCancel() {
			
		}
		@Override
		public void onError(SocialAuthError arg0) {
			
		}
	}
}
