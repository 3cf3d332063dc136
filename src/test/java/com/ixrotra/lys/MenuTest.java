/*
 * Checks FavorisActivity's sliding side menu. openLayer opens it, Back closes it without finishing
 * the screen, and each of the seven buttons closes it and starts its screen. The loop reopens the
 * menu before every click since a click closes it, and buttons[k] pairs with screens[k]. No intent
 * may be left over once the loop is done.
 */
package com.ixrotra.lys;

import android.content.Intent;
import android.view.KeyEvent;

import com.ixrotra.lys.activity.CarActivity;
import com.ixrotra.lys.activity.FavorisActivity;
import com.ixrotra.lys.activity.HomeBPActivity;
import com.ixrotra.lys.activity.ParamActivity;
import com.ixrotra.lys.activity.SearchShopActivity;
import com.ixrotra.lys.activity.UserActivity;
import com.slidinglayer.SlidingLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void setUp() {
		TestSupport.initApp();
	}

	@Test
	public void sideMenuOpensClosesOnBackAndReachesEachScreen() {
		FavorisActivity a = Robolectric.buildActivity(FavorisActivity.class).setup().get();
		SlidingLayer layer = (SlidingLayer) a.findViewById(R.id.slidingLayer1);
		a.openLayer(null);
		assertTrue(layer.isOpened());
		// True from onKeyDown means closing the menu consumed the Back press instead of leaving
		// the screen.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(layer.isOpened());
		assertFalse(a.isFinishing());

		int[] buttons = { R.id.buttonHome, R.id.buttonProfil, R.id.buttonSearch, R.id.buttonBonPlan, R.id.buttonFavori,
				R.id.buttonCar, R.id.buttonParam };
		Class<?>[] screens = { MainActivity.class, UserActivity.class, SearchShopActivity.class, HomeBPActivity.class,
				FavorisActivity.class, CarActivity.class, ParamActivity.class };
		for (int k = 0; k < buttons.length; k++) {
			a.openLayer(null);
			assertTrue(a.findViewById(buttons[k]).performClick());
			assertFalse(layer.isOpened());
			Intent i = TestSupport.started(a);
			assertEquals(screens[k].getName(), i.getComponent().getClassName());
			// Compares two booleans: CarActivity's intent must carry notANotification, and every
			// other intent must lack it.
			assertEquals(screens[k] == CarActivity.class, i.hasExtra("notANotification"));
		}
		assertNull(TestSupport.started(a));
	}
}
