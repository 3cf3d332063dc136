/*
 * Robolectric tests of the home screen against the server started by TestSupport.startServer, with
 * the position moved near 50.36, 3.52 before each test. home builds MainActivity and waits with
 * idleUntil until all three lists hold five rows, because they fill from network replies. rows
 * flattens each row's three texts so that a list compares as a list of strings. tearDown stops the
 * server so that the next setUp starts its own.
 */
package com.ixrotra.lys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrotra.lys.activity.ShopActivity;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.stub.WebServiceStub;
import com.ixrotra.lys.tool.Save;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private WebServiceStub server;

	@Before
	public void setUp() throws Exception {
		TestSupport.initApp();
		server = TestSupport.startServer();
		// Set before any activity is built, so the first load already uses this position.
		TestSupport.moveTo(50.359261, 3.519373);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Home: the nearest tips, one per shop (MainCellView.titre holds the shop), nearest first; the five newest comments; the five best tips by total. */
	@Test
	public void homeListsTipsAroundLatestCommentsAndBestTips() {
		MainActivity a = home();
		List<String> tips = new ArrayList<>();
		for (String r : rows(a, R.id.linearLayoutBonsPLans))
			tips.add(r.replaceAll("\\|.*\\|", " "));
		assertEquals(Arrays.asList("Au Pain Doré 244m", "Pressing de l'Escaut 306m", "Le Bistrot de la Place 340m", "Fromagerie du Hainaut 539m",
				"Pharmacie Saint-Géry 542m"), tips);
		assertEquals(Arrays.asList("Garage du Rond-Point|Réparation correcte mais délai long.|Hugo B.", "Pharmacie Saint-Géry|Pharmacienne à l'écoute.|Jean D.",
				"Bella Napoli|Pizza généreuse, pâte fine.|Emma R.", "Au Pain Doré|Baguette toujours croustillante.|Jean D.",
				"Espace Sports|Bons conseils pour mes chaussures de course.|Lucas P."), rows(a, R.id.linearLayoutComment));
		assertEquals(Arrays.asList("Espace Sports|-20% sur les chaussures de running|12", "Au Pain Doré|Une baguette offerte|9",
				"Le Bistrot de la Place|Café offert|8", "Bella Napoli|Pizza achetée, dessert offert|6", "Fleurs et Jardins|Un bouquet acheté, un vase offert|5"),
				rows(a, R.id.linearLayoutBestBonsPLans));
	}

	/** Reload after a move: the tips around are those of the new place. */
	@Test
	public void reloadRefillsFromTheNewPosition() {
		MainActivity a = home();
		TestSupport.moveTo(50.6400, 3.0620);
		a.reloadData(null);
		// Waits on the first row's shop name because the row count alone, already five, cannot
		// show that the reload is done.
		TestSupport.idleUntil(() -> rows(a, R.id.linearLayoutBonsPLans).get(0).startsWith("Librairie"));
		List<String> tips = rows(a, R.id.linearLayoutBonsPLans);
		assertEquals("Librairie du Vieux-Lille|Marque-page offert|0m", tips.get(0));
		// Every other row must be 10 to 99 km away: a digit 1 to 9, one more digit, then "km".
		for (String r : tips.subList(1, tips.size()))
			assertTrue(r, r.matches(".*\\|[1-9]\\dkm"));
	}

	/** A tip row opens its shop on the tips panel, a comment row on the comments panel. */
	@Test
	public void rowsOpenTheirShop() {
		MainActivity a = home();
		// Each call clicks button1 of a list's first row. 1, 10 and 9 are the shop ids expected
		// for those first rows.
		assertShop(a, R.id.linearLayoutBonsPLans, 1, "BP");
		assertShop(a, R.id.linearLayoutComment, 10, "COMMENT");
		assertShop(a, R.id.linearLayoutBestBonsPLans, 9, "BP");
	}

	/** Without a stored registration id, the start registers the device, sends it and keeps it. */
	@Test
	public void startRegistersForPushAndKeepsTheId() throws Exception {
		// Built without home because only the push registration matters here. idleUntil waits for
		// the asynchronous registration to store its id.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.idleUntil(() -> Save.getInstance().getRegID() != null);
		String id = Save.getInstance().getRegID();
		// The same id must also be stored under PROPERTY_REG_ID in the "MainActivity" preferences,
		// so that it outlives this instance.
		assertEquals(id, RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString(MainActivity.PROPERTY_REG_ID, ""));
		// Sends the id again through TestSupport.call and expects RESULT to be TOKEN_UPDATED for
		// it.
		assertEquals("TOKEN_UPDATED", new JSONObject(TestSupport.call(RequestManager.getInstance().addToken("lys", id, "android", "fr", 0))).getString("RESULT"));
	}

	private static void assertShop(Activity a, int list, int shop, String panel) {
		((ViewGroup) a.findViewById(list)).getChildAt(0).findViewById(R.id.button1).performClick();
		// TestSupport.started gives the next intent the activity started. It must target
		// ShopActivity, with idShop and the panel flag, BP or COMMENT, set.
		Intent i = TestSupport.started(a);
		assertEquals(ShopActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(shop, i.getIntExtra("idShop", 0));
		assertTrue(i.getBooleanExtra(panel, false));
	}

	private static MainActivity home() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// All three lists must be full before any assertion, since their replies can arrive in any
		// order.
		TestSupport.idleUntil(() -> rows(a, R.id.linearLayoutBonsPLans).size() == 5 && rows(a, R.id.linearLayoutComment).size() == 5
				&& rows(a, R.id.linearLayoutBestBonsPLans).size() == 5);
		return a;
	}

	/** The rows of a home list, each as its three texts joined by "|". */
	private static List<String> rows(Activity a, int list) {
		// Every row must contain textView1 to textView3; a row lacking one would throw here.
		ViewGroup g = a.findViewById(list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++) {
			View r = g.getChildAt(i);
			rows.add(((TextView) r.findViewById(R.id.textView1)).getText() + "|" + ((TextView) r.findViewById(R.id.textView2)).getText() + "|"
					+ ((TextView) r.findViewById(R.id.textView3)).getText());
		}
		return rows;
	}
}
