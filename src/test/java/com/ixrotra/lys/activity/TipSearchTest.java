/*
 * Tests for the tip list screen's three location modes: around the fixed position, in the user's
 * home and work towns, and in a typed town. Each changes the radius with the seek bar and waits
 * for the spinner to hide. The class also holds the static helpers that ShopTest and
 * StoreSearchTest share: login, tap, release, rows, text and waitSpinner. Each test starts from a
 * fresh app, a running stub server and a fixed position.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.stub.WebServiceStub;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.ixrotra.lys.tool.Save;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TipSearchTest {

	private WebServiceStub server;

	@Before
	public void setUp() throws Exception {
		TestSupport.initApp();
		Crouton.cancelAllCroutons();
		server = TestSupport.startServer();
		TestSupport.moveTo(50.359261, 3.519373);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Logs jean.dupont in through the login screen. */
	static void login() {
		// editText2 takes the email and editText1 the password. The helper returns only once Save
		// reports the session as connected.
		Connexion2Activity c = Robolectric.buildActivity(Connexion2Activity.class).setup().get();
		((EditText) c.findViewById(R.id.editText2)).setText("jean.dupont@example.com");
		((EditText) c.findViewById(R.id.editText1)).setText("secret");
		c.connectMe(null);
		TestSupport.idleUntil(() -> Save.getInstance().isConnected());
	}

	/** A finger down then up on the view. */
	static void tap(View v) {
		// The events are built at time 0 and position (0,0), with no meta state. Some views here
		// act on raw touch events, not on performClick, so a tap sends the down and up events
		// itself.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		release(v);
	}

	static void release(View v) {
		// The up event alone is what ends a seek bar drag, which anotherCityIsTheTypedTown relies
		// on.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The text of view textId in each row of the list. */
	static List<String> rows(Activity a, int list, int textId) {
		ViewGroup g = a.findViewById(list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++)
			texts.add(((TextView) g.getChildAt(i).findViewById(textId)).getText().toString());
		return texts;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitSpinner(Activity a) {
		TestSupport.idleUntil(() -> a.findViewById(R.id.spinner).getVisibility() == View.GONE);
	}

	private HomeBPActivity open() {
		HomeBPActivity a = Robolectric.buildActivity(HomeBPActivity.class).setup().get();
		waitSpinner(a);
		return a;
	}

	private void search(HomeBPActivity a, View box) {
		tap(box);
		waitSpinner(a);
	}

	@Test
	public void aroundMeKeepsValidTipsWithinTheRadiusAndZeroIsUnlimited() {
		HomeBPActivity a = open();
		// Radius 0 is shown as "Illimité" and applies no distance limit.
		assertEquals("Illimité", text(a, R.id.textView4));
		List<String> all = rows(a, R.id.llbp, R.id.textView2);
		// 11 tips pass. The excluded ones are left out by validity, since the radius is unlimited.
		assertEquals(11, all.size());
		assertTrue(all.contains("Marque-page offert"));
		assertFalse(all.contains("Menu du jour à 12 €"));
		assertFalse(all.contains("Double de clé à moitié prix"));

		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(500);
		assertEquals("500m", text(a, R.id.textView4));
		search(a, a.getCb3());
		assertEquals(Arrays.asList("Café offert", "Une baguette offerte", "2 chemises pour le prix d'une", "Café offert"), rows(a, R.id.llbp, R.id.textView2));
		// The distances come out in ascending order, which sets the order of the tips.
		assertEquals(Arrays.asList("244m", "244m", "306m", "340m"), rows(a, R.id.llbp, R.id.textView3));
	}

	@Test
	public void myCityNeedsACityInTheProfileThenUsesHomeAndWorkTowns() {
		login();
		HomeBPActivity a = open();
		User.getInstance().setHomeCity("");
		User.getInstance().setProCity("");
		tap(a.getCb1());
		assertTrue(TestSupport.shows(a, "Veuillez compléter votre profil."));
		assertFalse(a.getCb1().isChecked());

		User.getInstance().setHomeCity("Valenciennes");
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(500);
		search(a, a.getCb1());
		// Choosing cb1 unchecks cb3, so only one location mode is active at a time.
		assertTrue(a.getCb1().isChecked() && !a.getCb3().isChecked());
		List<String> shops = rows(a, R.id.llbp, R.id.textView1);
		assertEquals(8, shops.size());
		assertEquals("Fleurs et Jardins", shops.get(7));
		assertFalse(shops.contains("Espace Sports"));
	}

	/** A reply with a tip it cannot read stops the spinner and tells the user. */
	@Test
	public void unreadableReplyStopsTheSpinnerWithAnAlert() {
		HomeBPActivity a = open();
		tap(a.getCb3());
		// A tip with only a "valid" field cannot be read. The reply is fed straight to
		// ProcessTipsWithDistance.
		a.ProcessTipsWithDistance("{\"RESULT\":\"NO_ERROR\",\"0\":{\"valid\":\"1\"}}");
		assertEquals(View.GONE, a.findViewById(R.id.spinner).getVisibility());
		assertTrue(TestSupport.shows(a, "Erreur lors du chargement des données"));
	}

	@Test
	public void anotherCityIsTheTypedTown() {
		HomeBPActivity a = open();
		tap(a.getCb2());
		// cb2 enables the town field actv.
		assertTrue(a.actv.isEnabled());
		a.actv.setText("LILLE");
		((SeekBar) a.findViewById(R.id.seekBar1)).setProgress(500);
		// Letting go of the seek bar starts the search with the typed town and the new radius.
		release(a.findViewById(R.id.seekBar1));
		waitSpinner(a);
		assertEquals(Arrays.asList("Marque-page offert"), rows(a, R.id.llbp, R.id.textView2));
		assertEquals(Arrays.asList("44km"), rows(a, R.id.llbp, R.id.textView3));
	}
}
