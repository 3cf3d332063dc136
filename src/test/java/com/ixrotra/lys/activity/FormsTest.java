/*
 * Checks that the login and sign-up forms ask for each empty field in turn, with one message per
 * submit as the fields are filled one by one. No server is started because each submit stops at a
 * missing field. fill cancels the Croutons on screen after every entry.
 */
package com.ixrotra.lys.activity;

import android.widget.EditText;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	@Before
	public void setUp() {
		TestSupport.initApp();
	}

	private static void fill(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
		// Without this, the previous message would still be showing and shows could match it.
		Crouton.cancelAllCroutons();
	}

	@Test
	public void loginFormAsksForEachEmptyField() {
		Connexion2Activity a = Robolectric.buildActivity(Connexion2Activity.class).setup().get();
		a.findViewById(R.id.editText2).performClick();
		a.connectMe(null);
		assertTrue(TestSupport.shows(a, "Veuillez spécifier votre nom d'utilisateur"));
		fill(a, R.id.editText2, "jean.dupont@example.com");
		a.connectMe(null);
		assertTrue(TestSupport.shows(a, "Veuillez spécifier votre mot de passe"));
	}

	@Test
	public void signUpFormAsksForEachEmptyField() {
		InscriptionActivity a = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
		a.goNext(null);
		// Sign-up checks the e-mail, then the password, then the two name fields, in the order of
		// the assertions below.
		assertTrue(TestSupport.shows(a, "Veuillez spécifier votre e-mail"));
		fill(a, R.id.editText2, "marie@example.com");
		a.goNext(null);
		assertTrue(TestSupport.shows(a, "Veuillez spécifier votre mot de passe"));
		fill(a, R.id.editText1, "motdepasse");
		a.goNext(null);
		assertTrue(TestSupport.shows(a, "Veuillez spécifier votre nom"));
		fill(a, R.id.editText3, "Martin");
		a.goNext(null);
		assertTrue(TestSupport.shows(a, "Veuillez spécifier votre prénom"));
	}
}
