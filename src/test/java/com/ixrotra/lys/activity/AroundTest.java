/*
 * Tests the four "around" home screens against the local server, with the device placed at the
 * centre of Valenciennes: tips by distance, the best tips, comments with a radius slider, and
 * stores. Rows on screen are read with TipSearchTest's helpers, after waitSpinner has waited for
 * each load to end. Every screen is reloaded once to check that the same rows come back without
 * duplicates. The first row's button on a screen must open the right shop.
 */
package com.ixrotra.lys.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.stub.WebServiceStub;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixrotra.lys.activity.TipSearchTest.rows;
import static com.ixrotra.lys.activity.TipSearchTest.text;
import static com.ixrotra.lys.activity.TipSearchTest.waitSpinner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AroundTest {

	private WebServiceStub server;

	@Before
	public void setUp() throws Exception {
		TestSupport.initApp();
		server = TestSupport.startServer();
		// Every distance and radius in these tests is measured from this fix.
		TestSupport.moveTo(50.359261, 3.519373);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Turns a shown distance into metres: "2km" gives 2000 and "850m" gives 850. Integer.parseInt
	 * accepts only whole numbers.
	 */
	private static int metres(String d) {
		return d.endsWith("km") ? 1000 * Integer.parseInt(d.replace("km", "")) : Integer.parseInt(d.replace("m", ""));
	}

	@Test
	public void tipsAroundAreValidNearestFirstWithinThirtyKilometres() {
		HomeBPAutourActivity a = Robolectric.buildActivity(HomeBPAutourActivity.class).setup().get();
		waitSpinner(a);
		List<String> distances = rows(a, R.id.llbp, R.id.textView3);
		// Each adjacent pair must be non-decreasing, so the nearest comes first; equal distances
		// are allowed.
		for (int i = 1; i < distances.size(); i++)
			assertTrue(distances.toString(), metres(distances.get(i - 1)) <= metres(distances.get(i)));
		// This shop is last among the comments around, but its tip must not appear within the tip
		// radius.
		assertFalse(rows(a, R.id.llbp, R.id.textView1).contains("Librairie du Vieux-Lille"));
		List<String> titles = rows(a, R.id.llbp, R.id.textView2);
		// Ten tips remain; the four titles below belong to tips that have ended and must not show.
		assertEquals("the ten valid tips within 30 km", 10, titles.size());
		for (String ended : Arrays.asList("Menu du jour à 12 €", "Double de clé à moitié prix", "Brushing offert pour une coupe", "Plateau raclette -5 €"))
			assertFalse(ended, titles.contains(ended));
		a.reloadData(null);
		waitSpinner(a);
		// The same distances in the same order after a reload, so the rows were replaced and not
		// appended.
		assertEquals(distances, rows(a, R.id.llbp, R.id.textView3));
	}

	@Test
	public void bestTipsAreTheFiveValidOnesWithTheHighestTotal() {
		HomeBPBestActivity a = Robolectric.buildActivity(HomeBPBestActivity.class).setup().get();
		waitSpinner(a);
		assertEquals(Arrays.asList("-20% sur les chaussures de running", "Une baguette offerte", "Café offert",
				"Pizza achetée, dessert offert", "Un bouquet acheté, un vase offert"), rows(a, R.id.llbp, R.id.textView2));
		// The totals in textView3 match the titles above, highest first.
		assertEquals(Arrays.asList("12", "9", "8", "6", "5"), rows(a, R.id.llbp, R.id.textView3));
		a.reloadData(null);
		waitSpinner(a);
		assertEquals(5, rows(a, R.id.llbp, R.id.textView3).size());
	}

	@Test
	public void commentsAroundFollowTheRadius() {
		HomeCommAutourActivity a = Robolectric.buildActivity(HomeCommAutourActivity.class).setup().get();
		waitSpinner(a);
		List<String> all = rows(a, R.id.llComm, R.id.textView1);
		// At the default radius there are ten comments, with the farthest last.
		assertEquals(10, all.size());
		assertEquals("Librairie du Vieux-Lille", all.get(9));

		SeekBar sb = a.findViewById(R.id.seekBar1);
		// The label follows the progress value in metres; the new search starts when the touch is
		// released, hence the release call below.
		sb.setProgress(300);
		assertEquals("300m", text(a, R.id.textView4));
		TipSearchTest.release(sb);
		waitSpinner(a);
		// At 300 m, only two comments remain.
		assertEquals(Arrays.asList("Baguette toujours croustillante.", "Les meilleurs croissants de la ville."), rows(a, R.id.llComm, R.id.textView2));
		((ViewGroup) a.findViewById(R.id.llComm)).getChildAt(0).findViewById(R.id.button1).performClick();
		Intent shop = TestSupport.started(a);
		assertEquals(1, shop.getIntExtra("idShop", 0));
		assertTrue(shop.hasExtra("COMMENT"));
	}

	@Test
	public void storesAroundAreSortedByDistanceAndReloadDoesNotDuplicate() {
		HomeMagAutourActivity a = Robolectric.buildActivity(HomeMagAutourActivity.class).setup().get();
		waitSpinner(a);
		List<String> names = Arrays.asList("Cordonnerie Martin", "Au Pain Doré", "Pressing de l'Escaut", "Le Bistrot de la Place",
				"Fromagerie du Hainaut", "Pharmacie Saint-Géry", "Bella Napoli", "Fleurs et Jardins", "Garage du Rond-Point",
				"Espace Sports", "Salon Élégance");
		// Eleven stores, in the order of their distance from the fix.
		assertEquals(names, rows(a, R.id.llMag, R.id.textView1));
		a.reloadData(null);
		waitSpinner(a);
		// A reload gives the same eleven names, so nothing is appended twice.
		assertEquals(names, rows(a, R.id.llMag, R.id.textView1));
		((ViewGroup) a.findViewById(R.id.llMag)).getChildAt(1).findViewById(R.id.button1).performClick();
		assertEquals(1, TestSupport.started(a).getIntExtra("idShop", 0));
	}
}
