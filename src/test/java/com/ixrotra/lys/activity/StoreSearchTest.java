/*
 * Tests the store search form through to its result screen against the stub web server, with the
 * device position fixed by moveTo. Each test checks the extras of the intent that goSearch starts,
 * the store names the result screen lists, and how many stores were cached in the "magasin" table.
 * Searches run by category mask within a radius, by words across every category, or on the
 * home–work trip, and a search with nothing selected is refused.
 */
package com.ixrotra.lys.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.database.DatabaseManager;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.stub.WebServiceStub;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixrotra.lys.activity.TipSearchTest.rows;
import static com.ixrotra.lys.activity.TipSearchTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreSearchTest {

	private WebServiceStub server;
	private SearchShopActivity search;

	@Before
	public void setUp() throws Exception {
		TestSupport.initApp();
		Crouton.cancelAllCroutons();
		server = TestSupport.startServer();
		TestSupport.moveTo(50.359261, 3.519373);
		search = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void pick(int... buttons) {
		// checkBoxControll toggles each given category button as a click on it would.
		for (int b : buttons)
			search.checkBoxControll(search.findViewById(b));
	}

	/** Runs the search and returns the store names its result screen lists. */
	private List<String> results(Intent i) {
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		// Rows are read only after the spinner is GONE, which is when the result list has loaded.
		TipSearchTest.waitSpinner(r);
		return rows(r, R.id.llshop, R.id.textView1);
	}

	private int cached(String where, String... args) {
		// A null where counts every cached store.
		return DatabaseManager.getInstance().count("magasin", where, args);
	}

	@Test
	public void byCategoriesWithinTheRadiusAndCached() {
		pick(R.id.imageButton1, R.id.imageButton5);
		((SeekBar) search.findViewById(R.id.seekBar1)).setProgress(1000);
		search.goSearch(null);
		Intent i = TestSupport.started(search);
		// 384 is 256 + 128, bits 8 and 7, which are categories 9 and 8 by the trailing-zero rule
		// in SearchTest.
		assertEquals(384, i.getIntExtra("categorie", 0));
		assertEquals(1000, i.getIntExtra("distance", 0));
		assertFalse(i.hasExtra("words") || i.hasExtra("town") || i.hasExtra("trip"));
		assertEquals(Arrays.asList("Le Bistrot de la Place", "Pharmacie Saint-Géry"), results(i));
		// Only the stores found are cached, each once.
		assertEquals(2, cached(null));
		assertEquals(1, cached("`id` = ? AND `nom` = ?", "8", "Pharmacie Saint-Géry"));
	}

	@Test
	public void reloadListsEachStoreOnce() {
		Intent i = new Intent(search, SearchResultActivity.class).putExtra("categorie", 384).putExtra("distance", 1000);
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, i).setup().get();
		TipSearchTest.waitSpinner(r);
		// Reloading fetches the results again, and the list must not show a store twice.
		r.reloadData(null);
		TipSearchTest.waitSpinner(r);
		assertEquals(Arrays.asList("Le Bistrot de la Place", "Pharmacie Saint-Géry"), rows(r, R.id.llshop, R.id.textView1));
	}

	@Test
	public void byWordsInEveryCategoryAnyCaseOrAccent() {
		// Checking cb4 makes a word search. Its mask is 0, which covers every category without
		// selecting any.
		tap(search.getCb4());
		((EditText) search.findViewById(R.id.textViewSearch)).setText("CAFE Terrasse");
		search.goSearch(null);
		Intent i = TestSupport.started(search);
		assertEquals(0, i.getIntExtra("categorie", -1));
		assertEquals(Arrays.asList("Le Bistrot de la Place"), results(i));
		assertEquals(1, cached("`id` = ?", "3"));
		assertEquals(1, cached(null));
	}

	@Test
	public void noCategoryIsRefusedOutsideTheWordSearch() {
		// With no category and no words, nothing starts and a crouton explains why.
		search.goSearch(null);
		assertTrue(TestSupport.shows(search, "Vous devez selectionner au moins un type de commerce pour accéder à la recherche."));
		assertNull(TestSupport.started(search));
	}

	@Test
	public void homeWorkTripNeedsACityThenKeepsTheUsersTowns() {
		TipSearchTest.login();
		// The trip search needs a home or work town. With both blank, cb1 is refused and stays
		// unchecked.
		User.getInstance().setHomeCity("");
		User.getInstance().setProCity("");
		tap(search.getCb1());
		assertTrue(TestSupport.shows(search, "Veuillez compléter votre profil."));
		assertFalse(search.getCb1().isChecked());

		// A work town alone is enough to check cb1.
		User.getInstance().setProCity("Anzin");
		tap(search.getCb1());
		assertTrue(search.getCb1().isChecked());
		pick(R.id.imageButton3, R.id.imageButton4, R.id.imageButton2);
		search.goSearch(null);
		Intent i = TestSupport.started(search);
		assertTrue(i.getBooleanExtra("trip", false));
		assertEquals(Arrays.asList("Au Pain Doré", "Fromagerie du Hainaut", "Fleurs et Jardins"), results(i));
	}
}
