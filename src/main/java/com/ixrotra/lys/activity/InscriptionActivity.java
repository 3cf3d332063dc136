/*
 * Checks the sign-up fields one at a time in screen order, shows a single message for the first
 * one that fails, and otherwise sends an account creation request. The inherited login handling
 * then deals with the reply. The request's success callback reaches this activity through its
 * target, which goNext sets before send.
 */
package com.ixrotra.lys.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixrotra.lys.R;
import com.ixrotra.lys.network.NetworkManager;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.network.RequestNetwork;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.tool.CUserStatManager;

import java.util.concurrent.Callable;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Sign-up form. The account creation answers like a login, so the reply goes to the
 * ProcessLogin of Connexion2Activity, which reads the e-mail from editText2 and the password from
 * editText1 as on the login form. As in ModifUserActivity, the User's first name field holds the
 * server's "nom" and its last name field the "prenom".
 */
public class InscriptionActivity extends Connexion2Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate runs first, and setContentView afterwards replaces any layout it
		// set, so the ids read in goNext come from the sign-up form.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inscription);
		CUserStatManager.sharedInstance().logEvent("VIEW_INSCRIPTION");
	}

	public void goNext(View view) {
		EditText etMail = (EditText) findViewById(R.id.editText2);
		EditText etPass = (EditText) findViewById(R.id.editText1);
		EditText etNom = (EditText) findViewById(R.id.editText3);
		EditText etPrenom = (EditText) findViewById(R.id.editText4);

		// The network check comes first, so without a connection no field message appears. The
		// field checks only test for empty text, so a lone space passes.
		if (!NetworkManager.getInstance().isConnectedOrConnecting())
			Crouton.makeText(this, "Pas de connexion réseau", Style.ALERT, R.id.croutonView).show();
		else if (etMail.getText().length() == 0)
			Crouton.makeText(this, "Veuillez spécifier votre e-mail", Style.INFO, R.id.croutonView).show();
		else if (etPass.getText().length() == 0)
			Crouton.makeText(this, "Veuillez spécifier votre mot de passe", Style.INFO, R.id.croutonView).show();
		else if (etNom.getText().length() == 0)
			Crouton.makeText(this, "Veuillez spécifier votre nom", Style.INFO, R.id.croutonView).show();
		else if (etPrenom.getText().length() == 0)
			Crouton.makeText(this, "Veuillez spécifier votre prénom", Style.INFO, R.id.croutonView).show();
		else {
			// The shared User instance is filled in, not a new object. The sign-up values, with an
			// empty Facebook id, phone number and avatar, overwrite whatever that instance held
			// before.
			User u = User.getInstance();
			u.setFacebookID("");
			u.setEmail(etMail.getText().toString());
			u.setPass(etPass.getText().toString());
			u.setFirstName(etNom.getText().toString());
			u.setLastName(etPrenom.getText().toString());
			u.setPhoneNumber("");
			u.setAvatar("");
			final RequestNetwork request = RequestManager.getInstance().requestCreateAccountForUser(u);
			// The callback casts target back to InscriptionActivity, so target must hold this
			// activity before the reply arrives. It is set below, after the callback and before
			// send.
			request.successCall = new Callable<Void>() {
				public Void call() throws Exception {
					((InscriptionActivity) request.target).ProcessLogin(request.getResult());
					return null;
				}
			};
			request.target = this;
			request.send();
		}
	}
}
