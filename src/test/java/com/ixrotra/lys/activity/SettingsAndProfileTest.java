/*
 * Tests for logging out from the settings screen, for the required names when editing the profile,
 * and for the car map hand-off. The logout test seeds a saved session and runs against the stub
 * web server, so MainActivity's launch can be replayed after logout. The profile test fills the
 * User singleton directly. The car map tests reach CarMapActivity through the intent that
 * CarActivity starts, first with no position stored and then with one stored in shared
 * preferences.
 */
package com.ixrotra.lys.activity;

import android.content.Intent;
import android.widget.EditText;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.object.BirthDate;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.stub.WebServiceStub;
import com.ixrotra.lys.tool.Save;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndProfileTest {

	@Before
	public void setUp() {
		TestSupport.initApp();
	}

	@Test
	public void logoutForgetsTheSessionButKeepsTheLoginAndShowsTheLoginScreenWithNoError() throws Exception {
		WebServiceStub server = TestSupport.startServer();
		Save s = Save.getInstance();
		s.setLogin("jean.dupont@example.com");
		s.setPassword("secret");
		s.setToken("abc");
		s.setFacebookID("f:42");
		s.setConnected(true);
		s.save();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The empty loop drains every intent MainActivity started at launch, so the checks after
		// logout see only intents started afterwards.
		while (TestSupport.started(main.get()) != null)
			; // the splash and welcome screens
		ParamActivity a = Robolectric.buildActivity(ParamActivity.class).setup().get();
		a.logout(null);
		// Logout empties the token and the Facebook id and clears the connected flag, but the
		// login email is kept.
		assertEquals("", s.getToken());
		assertEquals("", s.getFacebookID());
		assertFalse(s.isConnected());
		assertEquals("jean.dupont@example.com", s.getLogin());
		Intent home = TestSupport.started(a);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

		// The home intent is handed back to the running main activity, and settle lets its
		// background work finish before the server stops.
		main.newIntent(home);
		TestSupport.settle();
		server.stop();
		assertEquals(ConnexionActivity.class.getName(), TestSupport.started(main.get()).getComponent().getClassName());
		// The session was cleared, yet the login screen opens without the connection error
		// message.
		assertFalse(TestSupport.shows(main.get(), "Impossible de se connecter"));
	}

	@Test
	public void profileEditRequiresBothNames() {
		// With these arguments, getFirstName is expected to give "Dupont" (the fourth argument)
		// and getLastName "Jean" (the fifth).
		User.getInstance().setCurrentUser(1, "jean.dupont@example.com", "secret", "Dupont", "Jean", new BirthDate(23, 4, 1990), "",
				"", "", "0", "", "", "", "0", "", "", null, null);
		ModifUserActivity a = Robolectric.buildActivity(ModifUserActivity.class).setup().get();
		String message = "Veuillez spécifier tout les champs obligatoire";
		((EditText) a.findViewById(R.id.editText3)).setText("");
		a.goNext(null);
		assertTrue(TestSupport.shows(a, message));
		// A refused edit leaves the User singleton unchanged.
		assertEquals("Dupont", User.getInstance().getFirstName());

		// The first crouton is cancelled so the second check can only pass on a fresh message.
		Crouton.cancelAllCroutons();
		((EditText) a.findViewById(R.id.editText3)).setText("Dupont");
		((EditText) a.findViewById(R.id.editText4)).setText("");
		a.goNext(null);
		assertTrue(TestSupport.shows(a, message));
		assertEquals("Jean", User.getInstance().getLastName());
	}

	private static CarMapActivity carMap() {
		// goFindMyCar makes CarActivity start an intent, and that intent is what builds the
		// CarMapActivity.
		CarActivity car = Robolectric.buildActivity(CarActivity.class, new Intent().putExtra("notANotification", "")).setup().get();
		car.goFindMyCar(null);
		return Robolectric.buildActivity(CarMapActivity.class, TestSupport.started(car)).setup().get();
	}

	@Test
	public void carMapHandsTheSavedPositionToTheMapsAppOrSaysThereIsNone() {
		CarMapActivity none = carMap();
		assertTrue(TestSupport.shows(none, "Aucune position de voiture enregistrée"));
		// With no stored position, the screen shows the message and stays open.
		assertFalse(none.isFinishing());

		// Coordinates are stored as strings beside a flag that says they are set. commit writes
		// synchronously, so the next carMap call reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences(CarActivity.PREFS_NAME, 0).edit().putString("carLat", "50.3576")
				.putString("carLon", "3.5232").putBoolean("carCoordonateDefine", true).commit();
		CarMapActivity map = carMap();
		Intent maps = TestSupport.started(map);
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		// The two coordinate strings go into the daddr parameter as they were stored, joined by a
		// comma.
		assertEquals("http://maps.google.com/maps?daddr=50.3576,3.5232", maps.getDataString());
		assertTrue(map.isFinishing());
	}
}
