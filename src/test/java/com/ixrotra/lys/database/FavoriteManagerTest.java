package com.ixrotra.lys.database;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.object.Search;
import com.ixrotra.lys.object.Store;
import com.ixrotra.lys.stub.WebServiceStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerTest {

	private WebServiceStub server;
	private final FavoriteManager favorites = FavoriteManager.getInstance();

	@Before
	public void setUp() throws Exception {
		TestSupport.initApp();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void storeFavoriteOutlivesMainActivity() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		Store store = new Store(new JSONObject().put("id_magasin", 5).put("magasin_nom", "Fleurs").put("horaire", "09:00-12:00||||||")
				.put("latitude", "50.35").put("longitude", "3.52"));
		assertTrue(favorites.addStore(store));
		first.pause().stop();
		// Empties the in-memory list, so the hasStore check below can pass only if setting up the
		// second MainActivity reads the favourites back in.
		favorites.parseString("[]");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(favorites.hasStore(store));
		// The data string joins the store's fields with ";; ". Longitude 3.52 comes before
		// latitude 50.35, and the hours keep their pipes.
		assertEquals("0;; ;; Fleurs;; 5;; 0;; 0;; 0;; 09:00-12:00||||||;; 3.52;; 50.35", favorites.allFavorites().get(0).getString(FavoriteManager.KEY_DATA));
	}

	@Test
	public void savedSearchIsFoundAndRemovedByItsStrings() {
		assertTrue(favorites.addSearch(new Search("1", "pain", "5", "2", "50.35,3.52")));
		assertTrue(favorites.hasSearch(new Search("1", "PAIN", "5", "2", "50.35,3.52")));
		assertFalse(favorites.hasSearch(new Search("2", "pain", "5", "2", "50.35,3.52")));
		assertFalse(favorites.hasSearch(new Search("1", "pain", "10", "2", "50.35,3.52")));
		// This search differs from the saved one only in its fourth string ("4" against "2"), so
		// nothing is deleted and the call gives false.
		assertFalse(favorites.deleteSearch(new Search("1", "pain", "5", "4", "50.35,3.52")));
		assertTrue(favorites.deleteSearch(new Search("1", "pain", "5", "2", "50.35,3.52")));
		assertFalse(favorites.hasSearch(new Search("1", "pain", "5", "2", "50.35,3.52")));
	}
}
