/*
 * Tests the sign-in flows end to end against the local web service: login at startup from saved
 * credentials, the login and sign-up forms, password reset, and Facebook sign-in through
 * SocialAuthAdapter's settable static profile. Each test resets the singletons and starts a server
 * in setUp. tearDown clears the Facebook profile and stops the server. Results are read from the
 * Save and User singletons and from the activities' started intents. Because requests answer on
 * background threads, the tests wait with idleUntil before checking.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.stub.WebServiceStub;
import com.ixrotra.lys.tool.Save;


import java.util.ArrayList;
import java.util.List;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The account the server already knows, with the password "secret".
	 */
	private static final String MAIL = "jean.dupont@example.com";
	private WebServiceStub server;

	@Before
	public void setUp() throws Exception {
		TestSupport.initApp();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// The profile is static; clearing it keeps one test's Facebook account from reaching the
		// next test.
		SocialAuthAdapter.setProfile(null);
		server.stop();
	}

	/** Saved credentials, device already registered: the start logs in, fills the user and keeps the session token. */
	@Test
	public void startLogsInWithSavedCredentials() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A registration id plus the current version code in MainActivity's preferences mark the
		// device as already registered, so the start goes straight to login.
		c.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString(MainActivity.PROPERTY_REG_ID, "device-1")
				.putInt("appVersion", c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode).commit();
		Save.getInstance().setLogin(MAIL);
		Save.getInstance().setPassword("secret");
		// save persists the credentials, where the new MainActivity reads them on start.
		Save.getInstance().save();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The login reply arrives on a background thread; isConnected becomes true once the main
		// looper has handled it.
		TestSupport.idleUntil(() -> Save.getInstance().isConnected());
		User u = User.getInstance();
		assertEquals(MAIL, u.getEmail());
		assertEquals("Anzin", u.getProCity());
		assertEquals(50.3718, u.getLocationPro().latitude, 1e-9);
		// Built from the three getters, so one assertion checks every part of the birth date.
		assertEquals("14/6/1985", u.getDateOfBirth().getDay() + "/" + u.getDateOfBirth().getMonth() + "/" + u.getDateOfBirth().getYear());
		// startedClasses drains the queue of started activities; the login screen must not be
		// among them.
		assertFalse(startedClasses(a).contains(ConnexionActivity.class.getName()));
		assertNotNull("token kept", Save.getInstance().getToken());
	}

	/** No credentials, or saved ones the server refuses: the start opens the login screen. */
	@Test
	public void startWithoutValidCredentialsOpensLoginScreen() {
		// The first start has no saved credentials, so the login screen is opened with no request
		// and no wait.
		assertTrue(startedClasses(Robolectric.buildActivity(MainActivity.class).setup().get()).contains(ConnexionActivity.class.getName()));
		Save.getInstance().setLogin(MAIL);
		Save.getInstance().setPassword("wrong");
		Save.getInstance().save();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.idleUntil(() -> TestSupport.shows(a, "Impossible de se connecter"));
		assertTrue(startedClasses(a).contains(ConnexionActivity.class.getName()));
		assertFalse(Save.getInstance().isConnected());
	}

	/** A wrong password is refused with a message; the right one opens home and saves the credentials. */
	@Test
	public void loginRightAndWrong() {
		Connexion2Activity a = Robolectric.buildActivity(Connexion2Activity.class).setup().get();
		// By fill's order, the e-mail goes in editText2 and the password in editText1.
		fill(a, MAIL, "wrong");
		a.connectMe(null);
		TestSupport.idleUntil(() -> TestSupport.shows(a, "Nom d'utilisateur ou mot de passe invalide"));
		// A refused login starts no activity; started would give null.
		assertNull(TestSupport.started(a));
		fill(a, MAIL, "secret");
		a.connectMe(null);
		// awaitStart waits for the start without consuming it, then takes the intent.
		assertEquals(MainActivity.class.getName(), awaitStart(a).getComponent().getClassName());
		assertTrue(Save.getInstance().isConnected());
		assertEquals(MAIL, Save.getInstance().getLogin());
		assertEquals("secret", Save.getInstance().getPassword());
		assertEquals("Dupont", User.getInstance().getFirstName());
	}

	/** Forgotten password: the dialog sends the address, the server changes the password, the screen confirms. */
	@Test
	public void forgottenPasswordResetsIt() throws Exception {
		Connexion2Activity a = Robolectric.buildActivity(Connexion2Activity.class).setup().get();
		// forget opens a dialog in which editText1 takes the address and button2 sends it.
		a.forget(null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText1)).setText(MAIL);
		d.findViewById(R.id.button2).performClick();
		assertFalse(d.isShowing());
		// No wait is needed beyond the single looper idle that shows runs itself.
		assertTrue(TestSupport.shows(a, "Réinitialisation du mot de passe confirmée"));
		// The old password now gets ERROR_LOGIN, which proves the server changed it.
		assertEquals("ERROR_LOGIN", new JSONObject(TestSupport.call(RequestManager.getInstance().requestLogin(MAIL, "secret", ""))).getString("RESULT"));
	}

	/** Sign-up: a taken e-mail (any case) is refused; a new one creates the account, logs in and opens home. */
	@Test
	public void signUpCreatesTheAccountTakenEmailIsRefused() throws Exception {
		InscriptionActivity a = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
		// The taken address is typed in upper and lower case to check that the server matches
		// e-mails without regard to case.
		fill(a, "JEAN.Dupont@example.com", "pw", "Marie", "Curie");
		a.goNext(null);
		TestSupport.idleUntil(() -> TestSupport.shows(a, "Nom d'utilisateur ou mot de passe invalide"));
		assertNull(TestSupport.started(a));
		// Only the e-mail is replaced; fill leaves the other three fields with their earlier
		// values.
		fill(a, "marie.curie@example.com");
		a.goNext(null);
		assertEquals(MainActivity.class.getName(), awaitStart(a).getComponent().getClassName());
		assertTrue(Save.getInstance().isConnected());
		assertEquals("marie.curie@example.com", Save.getInstance().getLogin());
		assertEquals(2, User.getInstance().getIndex());
		// Logging in with the sign-up password proves the account exists on the server.
		assertEquals("LOGIN_OK", new JSONObject(TestSupport.call(RequestManager.getInstance().requestLogin("marie.curie@example.com", "pw", ""))).getString("RESULT"));
	}

	/** Facebook: with no account on the device nothing is sent; with one, "f:<id>" is created, home opens, and the next start logs in by it. */
	@Test
	public void facebookSignIn() throws Exception {
		ConnexionActivity a = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
		// No profile is set, so goFB gets no account; settle is used because success here means
		// nothing happens.
		a.goFB(null);
		TestSupport.settle();
		assertNull(TestSupport.started(a));
		assertNull(User.getInstance().getFacebookID());
		Profile p = new Profile();
		p.setValidatedId("10001");
		p.setFirstName("Paul");
		p.setLastName("Martin");
		p.setGender("male");
		p.setProfileImageURL("http://graph.example/10001.jpg");
		SocialAuthAdapter.setProfile(p);
		a.goFB(null);
		assertEquals(MainActivity.class.getName(), awaitStart(a).getComponent().getClassName());
		// The Facebook id is stored with the prefix "f:".
		assertEquals("f:10001", Save.getInstance().getFacebookID());
		assertEquals("Paul", User.getInstance().getFirstName());
		assertEquals("http://graph.example/10001.jpg", User.getInstance().getAvatar());
		// Logs out locally and clears the avatar, so only a fresh Facebook login at the next start
		// can bring the avatar back.
		Save.getInstance().setConnected(false);
		User.getInstance().setAvatar("");
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleUntil(() -> Save.getInstance().isConnected());
		assertEquals("http://graph.example/10001.jpg", User.getInstance().getAvatar());
	}

	/** A Facebook profile that gives no gender signs in from both login screens. */
	@Test
	public void facebookProfileWithoutGenderSignsIn() {
		// setGender is never called, so the profile gives no gender.
		Profile p = new Profile();
		p.setValidatedId("10002");
		p.setFirstName("Léa");
		p.setLastName("Petit");
		SocialAuthAdapter.setProfile(p);
		Connexion2Activity a = Robolectric.buildActivity(Connexion2Activity.class).setup().get();
		a.goFB(null);
		assertEquals(MainActivity.class.getName(), awaitStart(a).getComponent().getClassName());
		ConnexionActivity b = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
		b.goFB(null);
		assertEquals(MainActivity.class.getName(), awaitStart(b).getComponent().getClassName());
	}

	/** Fills editText2, editText1, editText3, editText4 in that order. */
	private static void fill(Activity a, String... values) {
		// The ids follow the order of the arguments; with fewer values, only the first fields are
		// filled and the rest keep their text.
		int[] ids = {R.id.editText2, R.id.editText1, R.id.editText3, R.id.editText4};
		for (int i = 0; i < values.length; i++)
			((EditText) a.findViewById(ids[i])).setText(values[i]);
	}

	private static Intent awaitStart(Activity a) {
		// peekNextStartedActivity leaves the intent queued, so started can take it afterwards.
		TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return TestSupport.started(a);
	}

	/** The classes of every activity started so far (taken off the list). */
	private static List<String> startedClasses(Activity a) {
		List<String> names = new ArrayList<>();
		// Each started call removes one intent; the loop stops at null, leaving the queue empty.
		for (Intent i = TestSupport.started(a); i != null; i = TestSupport.started(a))
			names.add(i.getComponent().getClassName());
		return names;
	}

}
