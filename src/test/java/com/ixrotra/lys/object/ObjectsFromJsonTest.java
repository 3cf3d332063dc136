/*
 * Checks how Store, Tip and Search read the web service's JSON objects. The tests cover keys that
 * are present or missing, decimal commas in coordinates, unreadable opening hours, and whether a
 * store counts as open at a fixed clock. store() builds the base record, which each Store test
 * changes.
 */
package com.ixrotra.lys.object;

import android.os.SystemClock;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ObjectsFromJsonTest {

	/**
	 * Latitude uses a decimal comma ("50,3585"). No credit-card or phone key is set; the first
	 * test expects 0 and "" for them.
	 */
	static JSONObject store(String horaire) throws Exception {
		return new JSONObject().put("id_magasin", 3).put("magasin_nom", "Au Pain Doré").put("id_categorie", 2)
				.put("horaire", horaire).put("wifi", 1).put("adresse", "14 rue de Paris").put("latitude", "50,3585").put("longitude", "3.5226");
	}

	@Test
	public void storeReadsItsKeysAndCommaDecimalCoordinates() throws Exception {
		Store s = new Store(store("09:00-12:00||||||"));
		assertEquals(3, s.index);
		assertEquals("Au Pain Doré", s.name);
		assertEquals(1, s.isWifiAvailable);
		assertEquals(0, s.isCreditCardAccepted);
		assertEquals("", s.phoneNumber);
		assertTrue(s.schedule.isScheduled);
		assertEquals(50.3585, s.coordinate.latitude, 1e-9);
		assertEquals(3.5226, s.coordinate.longitude, 1e-9);
	}

	@Test
	public void storeWithoutLongitudeKeepsItsFieldsButNoCoordinate() throws Exception {
		JSONObject json = store("");
		// Only longitude is dropped, yet the test expects no coordinate at all while the other
		// fields stay filled.
		json.remove("longitude");
		Store s = new Store(json);
		assertEquals("14 rue de Paris", s.address);
		assertNull(s.coordinate);
	}

	@Test
	public void storeWithUnreadableHoursKeepsItsOtherFields() throws Exception {
		// Hours that Schedule cannot parse: the store is still expected to be built, just
		// unscheduled. A bare new Schedule on the same kind of text throws (see ScheduleTest).
		Store s = new Store(store("9h-12h||||||"));
		assertFalse(s.schedule.isScheduled);
		assertEquals("14 rue de Paris", s.address);
		assertEquals(3.5226, s.coordinate.longitude, 1e-9);
		assertTrue(s.toString().startsWith("3 Au Pain Doré"));
	}

	@Test
	public void storeIsOpenOnlyWhenTodaysHoursHoldNow() throws Exception {
		// clear() zeroes seconds and milliseconds. 16 June 2030 is a Sunday, which the next assert
		// guards, so the seventh field of each hours string below is the one that counts.
		Calendar sundayNoon = Calendar.getInstance();
		sundayNoon.clear();
		sundayNoon.set(2030, Calendar.JUNE, 16, 12, 0);
		assertEquals(Calendar.SUNDAY, sundayNoon.get(Calendar.DAY_OF_WEEK));
		// Moves Robolectric's clock to that Sunday noon; the asserts below expect
		// isCurrentlyOpened to read now from it.
		SystemClock.setCurrentTimeMillis(sundayNoon.getTimeInMillis());
		String s = "11:00-13:00";
		assertTrue(new Store(store("||||||" + s)).isCurrentlyOpened());
		// Monday to Saturday open 11:00-13:00 but Sunday empty, so the store is closed.
		assertFalse(new Store(store(s + "|" + s + "|" + s + "|" + s + "|" + s + "|" + s + "|")).isCurrentlyOpened());
		// Neither Sunday slot holds noon: 13:00-14:00 starts after it and 08:00-11:30 ends before
		// it. The slots are also given out of order.
		assertFalse(new Store(store("||||||13:00-14:00/08:00-11:30")).isCurrentlyOpened());
		// A single day is not a week, so the schedule is unscheduled and the store counts as
		// closed.
		assertFalse(new Store(store(s)).isCurrentlyOpened());
		assertFalse(new Store(store("||||||11h-13h")).isCurrentlyOpened());
	}

	@Test
	public void tipReadsItsKeysAndStopsAtTheFirstMissingOne() throws Exception {
		JSONObject json = new JSONObject().put("id_bon_plan", 7).put("titre", "-20 %").put("desc", "Sur les gâteaux").put("magasin_nom", "Au Pain Doré")
				.put("id_magasin", 3).put("image_bandeau", "b.png").put("debut", "2030-01-01").put("fin", "2030-12-31").put("picto", 4)
				.put("latitude", "50.3585").put("longitude", "3.5226");
		Tip t = new Tip(json);
		assertEquals(7, t.id);
		assertEquals("Au Pain Doré", t.store_name);
		assertEquals(4, t.picture_id);
		assertEquals("3.5226", t.longitude);
		// With desc missing, title is still read, but description, store_name and store_id keep
		// null and 0.
		json.remove("desc");
		t = new Tip(json);
		assertEquals("-20 %", t.title);
		assertNull(t.description);
		assertNull(t.store_name);
		assertEquals(0, t.store_id);
	}

	@Test
	public void searchReadsItsKeys() throws Exception {
		Search s = new Search(new JSONObject().put("search_type", Search.SEARCH_TYPE_TIP).put("keywords", "pain").put("distance", "5")
				.put("options", "2").put("coordinates", "50.35,3.52"));
		assertEquals(Search.SEARCH_TYPE_TIP, s.type);
		assertEquals("pain", s.keywords);
		assertEquals("50.35,3.52", s.coordinates);
	}
}
