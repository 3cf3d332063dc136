/*
 * Tests the local SQLite layer: the schema and its twelve seeded categories, a rebuild by
 * onUpgrade, and DatabaseManager's insert, select, count, update and delete. They also cover
 * OfflineRequest's asynchronous database queries and UpdateManager's store upserts.
 * DatabaseManager returns rows as a JSONObject keyed "0", "1" and so on. OfflineRequest reports
 * writes as a RESULT of OK or KO.
 */
package com.ixrotra.lys.database;

import android.content.ContentValues;

import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.network.OfflineRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private final DatabaseManager db = DatabaseManager.getInstance();

	@Before
	public void setUp() {
		TestSupport.initApp();
	}

	private static String run(OfflineRequest r) {
		// successCall is given a lambda that returns null. Because send finishes asynchronously,
		// the helper polls until a result appears.
		r.successCall = () -> null;
		r.send();
		TestSupport.idleUntil(() -> r.getResult() != null);
		return r.getResult();
	}

	private static JSONObject store(int id, String name) throws Exception {
		// Each extra column is set to its own key name, so a read-back value shows which JSON key
		// filled it.
		JSONObject s = new JSONObject().put("id_magasin", id).put("magasin_nom", name).put("id_categorie", 2).put("latitude", "50.3585");
		for (String key : new String[] {"description_categorie", "adresse", "horaire", "description_paiement", "description_wifi", "description_relais",
				"description", "telephone", "norme_label", "nom_du_patron", "photo_du_patron", "mot_du_patron", "image_bandeau", "mots_cles"})
			s.put(key, key);
		return s;
	}

	@Test
	public void schemaHoldsTheTablesAndTwelveCategories() throws Exception {
		// sqlite_sequence and android_metadata are SQLite and Android tables, not the app's own.
		// The seven app tables sort from bons_plans to profiles.
		JSONObject tables = db.rawSelect("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'sqlite_sequence' AND name != 'android_metadata' ORDER BY name", null, null);
		assertEquals(7, tables.length());
		assertEquals("bons_plans", tables.getJSONObject("0").getString("name"));
		assertEquals("profiles", tables.getJSONObject("6").getString("name"));
		JSONObject c = db.select(DatabaseHelper.TABLE_CATEGORY, null, null, null, "id", null);
		assertEquals(12, c.length());
		for (int i = 0; i < 12; i++)
			assertEquals(i + 1, c.getJSONObject(String.valueOf(i)).getInt("id"));
		assertEquals("Administration", c.getJSONObject("0").getString("nom"));
		assertEquals("Restaurant", c.getJSONObject("7").getString("nom"));
		assertEquals("Divers", c.getJSONObject("11").getString("nom"));
	}

	@Test
	public void upgradeRebuildsEveryTable() throws Exception {
		DatabaseHelper h = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Running the upgrade from version 1 to 2 must leave all seven tables and the twelve
		// categories, just as a fresh install does.
		h.onUpgrade(h.getWritableDatabase(), 1, 2);
		h.close();
		assertEquals(7, db.rawSelect("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'sqlite_sequence' AND name != 'android_metadata'", null, null).length());
		assertEquals(12, db.count(DatabaseHelper.TABLE_CATEGORY, null, null));
	}

	@Test
	public void managerInsertsSelectsCountsUpdatesAndDeletes() throws Exception {
		ContentValues v = new ContentValues();
		v.put("nom", "vélo");
		long id = db.insert(DatabaseHelper.TABLE_PICTURE, v);
		// The first insert into the empty picture table gets id 1.
		assertEquals(1, id);
		v.put("nom", "train");
		db.insert(DatabaseHelper.TABLE_PICTURE, v);
		// An empty row is refused in profiles, and insert returns -1.
		assertEquals(-1, db.insert(DatabaseHelper.TABLE_PROFILE, new ContentValues()));
		assertEquals(2, db.count(DatabaseHelper.TABLE_PICTURE, null, null));
		// Ordering by nom with limit "1" returns "train", because it sorts before "vélo".
		JSONObject rows = db.select(DatabaseHelper.TABLE_PICTURE, new String[] {"nom"}, "id > ?", new String[] {"0"}, "nom", "1");
		assertEquals("{\"0\":{\"nom\":\"train\"}}", rows.toString());
		v.put("nom", "bus");
		assertEquals(1, db.update(DatabaseHelper.TABLE_PICTURE, v, "id = ?", new String[] {"1"}));
		assertEquals(1, db.count(DatabaseHelper.TABLE_PICTURE, "nom = ?", new String[] {"bus"}));
		// delete with a null where removes every row and returns the count, here 2.
		assertEquals(2, db.delete(DatabaseHelper.TABLE_PICTURE, null, null));
		JSONObject raw = db.rawSelect("SELECT NULL AS gone, 2.5 AS half, ? AS arg", new String[] {"x"}, null);
		// A NULL column is left out of the row. 2.5 stays a number, and the bound argument comes
		// back as a string.
		assertEquals("{\"0\":{\"half\":2.5,\"arg\":\"x\"}}", raw.toString());
		assertEquals("{}", db.select(DatabaseHelper.TABLE_PICTURE, null, null, null, null, null).toString());
	}

	@Test
	public void offlineRequestRunsEachKindOnTheDatabase() throws Exception {
		OfflineRequest r = new OfflineRequest(DatabaseHelper.TABLE_CATEGORY);
		// Select with columns, where, args, no ordering and a limit of 5. Only category 12,
		// "Divers", matches.
		r.initSelectRequest(new String[] {"nom"}, "id = ?", new String[] {"12"}, null, 5);
		assertEquals("Divers", new JSONObject(run(r)).getJSONObject("0").getString("nom"));
		r = new OfflineRequest(DatabaseHelper.TABLE_CATEGORY);
		// Two ids, 11 and 12, are above 10. A raw result carries RESULT "NO_ERROR" beside its
		// rows.
		r.initRawRequest("SELECT count(*) AS n FROM categorie WHERE id > ?", new String[] {"10"});
		JSONObject raw = new JSONObject(run(r));
		assertEquals(2, raw.getJSONObject("0").getInt("n"));
		assertEquals("NO_ERROR", raw.getString("RESULT"));
		ContentValues v = new ContentValues();
		v.put("nom", "Bio");
		r = new OfflineRequest(DatabaseHelper.TABLE_CATEGORY);
		r.initInsertRequest(v);
		assertEquals("{\"RESULT\":\"OK\"}", run(r));
		r = new OfflineRequest(DatabaseHelper.TABLE_STORE);
		r.initInsertRequest(v);
		// The same values inserted into the store table fail and give KO.
		assertEquals("{\"RESULT\":\"KO\"}", run(r));
		v.put("nom", "Bio et local");
		r = new OfflineRequest(DatabaseHelper.TABLE_CATEGORY);
		r.initUpdateRequest(v, "nom = ?", new String[] {"Bio"});
		assertEquals("{\"RESULT\":\"OK\"}", run(r));
		r = new OfflineRequest(DatabaseHelper.TABLE_CATEGORY);
		r.initUpdateRequest(v, "nom = ?", new String[] {"Bio"});
		// The rename left no category named "Bio", so updating zero rows gives KO. The delete pair
		// below follows the same rule.
		assertEquals("{\"RESULT\":\"KO\"}", run(r));
		r = new OfflineRequest(DatabaseHelper.TABLE_CATEGORY);
		r.initDeleteRequest("id > ?", new String[] {"12"});
		assertEquals("{\"RESULT\":\"OK\"}", run(r));
		r = new OfflineRequest(DatabaseHelper.TABLE_CATEGORY);
		r.initDeleteRequest("id > ?", new String[] {"12"});
		assertEquals("{\"RESULT\":\"KO\"}", run(r));
		// A request with no init call also ends in KO.
		assertEquals("{\"RESULT\":\"KO\"}", run(new OfflineRequest(DatabaseHelper.TABLE_CATEGORY)));
	}

	@Test
	public void updateStoreInsertsThenUpdatesByIdAndClearRestartsIds() throws Exception {
		UpdateManager u = UpdateManager.getInstance();
		u.updateStore(store(40, "Fleurs"));
		// The second upsert holds only the id and name. It updates row 40 in place and keeps the
		// latitude and telephone from the first call.
		u.updateStore(new JSONObject().put("id_magasin", 40).put("magasin_nom", "Fleurs et Jardins"));
		JSONObject row = db.select(DatabaseHelper.TABLE_STORE, null, null, null, null, null).getJSONObject("0");
		assertEquals(1, db.count(DatabaseHelper.TABLE_STORE, null, null));
		assertEquals(40, row.getInt("id"));
		assertEquals("Fleurs et Jardins", row.getString("nom"));
		assertEquals("50.3585", row.getString("latitude"));
		assertEquals("telephone", row.getString("telephone"));
		// A store with no "id_magasin" makes updateStore throw JSONException.
		assertThrows(org.json.JSONException.class, () -> u.updateStore(new JSONObject().put("magasin_nom", "Sans id")));
		u.clearStores();
		assertEquals(0, db.count(DatabaseHelper.TABLE_STORE, null, null));
		// clearStores also drops the table's sqlite_sequence entry, so new store ids start again
		// from 1.
		assertFalse(db.rawSelect("SELECT * FROM sqlite_sequence WHERE name = ?", new String[] {"magasin"}, null).has("0"));
	}
}
