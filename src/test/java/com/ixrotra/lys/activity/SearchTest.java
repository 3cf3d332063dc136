/*
 * Robolectric tests for the store search screen and for saved searches. The first test clicks each
 * of the twelve category buttons in turn. It reads the "categorie" bit mask from the intent that
 * goSearch starts and matches each bit to a row of the category table. The second test saves a
 * result screen's search under a name through its dialog. It then reopens that search from the
 * favourites list, removes it from a reopened result screen, and checks that the list empties.
 * Every test starts from TestSupport.initApp, and intents are read back with TestSupport.started.
 */
package com.ixrotra.lys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.database.DatabaseHelper;
import com.ixrotra.lys.database.DatabaseManager;
import com.ixrotra.lys.tool.FavorisStorage;

import java.text.Normalizer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		TestSupport.initApp();
	}

	/** The plain-ASCII start of a name, accents dropped (the seeded names may hold mis-encoded ones). */
	private static String start(CharSequence name) {
		// NFD splits each accented letter into a base letter plus a combining mark, and \p{M}
		// strips the marks. The last replace cuts from the first character outside printable ASCII
		// to the end. So "Café" becomes "Cafe", and a name holding a non-ASCII character partway
		// through keeps only the part before it.
		return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^\\x20-\\x7E].*", "");
	}

	@Test
	public void eachCategoryButtonSetsTheBitOfItsCategoryId() throws Exception {
		SearchShopActivity a = Robolectric.buildActivity(SearchShopActivity.class).setup().get();
		int[] buttons = { R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4, R.id.imageButton5,
				R.id.imageButton6, R.id.imageButton7, R.id.imageButton8, R.id.imageButton9, R.id.imageButton10,
				R.id.imageButton11, R.id.imageButton12 };
		int all = 0;
		for (int id : buttons) {
			View b = a.findViewById(id);
			// performClick returns true only when a click listener ran, so every category button
			// must have one.
			assertTrue(b.performClick());
			a.goSearch(null);
			int mask = TestSupport.started(a).getIntExtra("categorie", 0);
			// Each button must add exactly one bit, and that bit must not belong to an earlier
			// button, so the twelve buttons map to twelve distinct bits.
			assertEquals(1, Integer.bitCount(mask));
			assertEquals(0, all & mask);
			all |= mask;
			JSONObject rows = DatabaseManager.getInstance().select(DatabaseHelper.TABLE_CATEGORY, null,
					DatabaseHelper.COLUMN_CATEGORY_ID + " = ?", new String[] { String.valueOf(Integer.numberOfTrailingZeros(mask) + 1) }, null, null);
			String label = start(b.getContentDescription()), name = start(rows.getJSONObject("0").getString(DatabaseHelper.COLUMN_CATEGORY_NAME));
			assertTrue(label + " / " + name, !name.isEmpty() && label.startsWith(name));
			// A second click deselects the button, so the next pass's mask holds only the next
			// button's bit.
			b.performClick();
		}
		// 4095 is 2^12 − 1, meaning all twelve low bits were seen once each.
		assertEquals(4095, all);
		a.goSearch(null);
		// With every button deselected again, goSearch starts no activity.
		assertNull(TestSupport.started(a));
	}

	@Test
	public void savedSearchIsNamedListedReopenedAndRemoved() {
		Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra("categorie", 129).putExtra("distance", 2500).putExtra("town", "Valenciennes");
		SearchResultActivity r = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get();
		r.goFav(null);
		Dialog d = ShadowDialog.getLatestDialog();
		// Saving with the name field still empty keeps the dialog open and stores nothing.
		d.findViewById(R.id.button2).performClick();
		assertTrue(d.isShowing());
		assertTrue(FavorisStorage.getInstance().getFavorisStore().isEmpty());
		((EditText) d.findViewById(R.id.editText1)).setText("Courses");
		d.findViewById(R.id.button2).performClick();
		assertFalse(d.isShowing());
		assertEquals("Courses", FavorisStorage.getInstance().getFavorisStore().get(0).name);

		// The controller is kept so the favourites screen can be paused and resumed after the
		// favourite is removed.
		ActivityController<FavorisActivity> fc = Robolectric.buildActivity(FavorisActivity.class).setup();
		FavorisActivity f = fc.get();
		LinearLayout list = (LinearLayout) f.findViewById(R.id.llshop);
		assertEquals(1, list.getChildCount());
		// textView1 is hidden while the list has rows and shows again once it is empty.
		assertEquals(View.GONE, f.findViewById(R.id.textView1).getVisibility());
		assertTrue(TestSupport.shows(f, "Courses"));
		list.getChildAt(0).findViewById(R.id.button1).performClick();
		Intent again = TestSupport.started(f);
		assertEquals(SearchResultActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(129, again.getIntExtra("categorie", 0));
		assertEquals(2500, again.getIntExtra("distance", 0));
		assertEquals("Valenciennes", again.getStringExtra("town"));
		// The reopened search also carries an "id" extra of 0, and no words or trip extras are
		// added that the saved search lacked.
		assertEquals(0, again.getIntExtra("id", -1));
		assertFalse(again.hasExtra("words") || again.hasExtra("trip"));

		SearchResultActivity saved = Robolectric.buildActivity(SearchResultActivity.class, again).setup().get();
		// On a screen opened from a saved search, the star's dialog button2 removes that favourite
		// instead of saving a new one.
		saved.goFav(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		assertTrue(FavorisStorage.getInstance().getFavorisStore().isEmpty());
		saved.goFav(null);
		assertNotNull("once removed, the star offers to save again", ShadowDialog.getLatestDialog().findViewById(R.id.editText1));
		// The list is only checked after a pause and resume, which is when the screen shows the
		// removal.
		fc.pause().resume();
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, f.findViewById(R.id.textView1).getVisibility());
	}
}
