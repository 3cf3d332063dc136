/*
 * Tests the profile screens against the local server: UserActivity's counters and its last-tip and
 * last-comment buttons, the edit form with picture upload and Facebook name filling, and
 * ParamActivity's channel toggles. Most tests first sign in with login. login waits for
 * isConnected and discards the home intent, so later started calls see only the screen under test.
 * The nested Gallery provider answers the gallery queries, and its static path chooses which file
 * every pick returns.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.stub.WebServiceStub;
import com.ixrotra.lys.tool.Save;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private WebServiceStub server;

	@Before
	public void setUp() throws Exception {
		TestSupport.initApp();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// The Facebook profile is static; clearing it keeps it from reaching the next test.
		SocialAuthAdapter.setProfile(null);
		server.stop();
	}

	/** Jean's profile: tips enjoyed and comments posted; the last tip and the last comment open their shop's panel. */
	@Test
	public void profileCountsAndLastTipAndComment() {
		login("jean.dupont@example.com", "secret");
		UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
		// Waits until the account's two tips and three comments are counted.
		TestSupport.idleUntil(() -> text(a, R.id.textView2).equals("2") && text(a, R.id.textView4).equals("3"));
		a.goLastBP(null);
		// The last tip opens shop 1 with the BP panel flag; the last comment opens shop 8 with the
		// COMMENT flag.
		assertShop(a, 1, "BP");
		a.goLastComm(null);
		assertShop(a, 8, "COMMENT");
	}

	/** A fresh account has enjoyed and posted nothing: both buttons say "never". */
	@Test
	public void freshAccountGetsTheNeverMessages() {
		InscriptionActivity s = Robolectric.buildActivity(InscriptionActivity.class).setup().get();
		setText(s, R.id.editText2, "marie.curie@example.com");
		setText(s, R.id.editText1, "pw");
		setText(s, R.id.editText3, "Marie");
		setText(s, R.id.editText4, "Curie");
		s.goNext(null);
		TestSupport.idleUntil(() -> Save.getInstance().isConnected());
		// Drops the home intent started by sign-up.
		TestSupport.started(s);
		UserActivity a = Robolectric.buildActivity(UserActivity.class).setup().get();
		a.goLastBP(null);
		TestSupport.idleUntil(() -> TestSupport.shows(a, "Vous n'avez jamais profité de bon plan."));
		// Clears the first message so that only the second is on screen while waiting.
		Crouton.cancelAllCroutons();
		a.goLastComm(null);
		TestSupport.idleUntil(() -> TestSupport.shows(a, "Vous n'avez jamais commenté."));
		// Neither button starts a shop for an account with no history.
		assertNull(TestSupport.started(a));
	}

	/** Edit profile: the changes and the picture chosen in the gallery are saved; a new login gives them back. */
	@Test
	public void editProfileSavesAndUploadsThePicture() throws Exception {
		login("jean.dupont@example.com", "secret");
		File picture = File.createTempFile("avatar", ".png");
		// These bytes are written as the picture and later compared with what the server serves
		// back.
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		Files.write(picture.toPath(), bytes);
		Gallery.path = picture.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("media");
		ModifUserActivity a = Robolectric.buildActivity(ModifUserActivity.class).setup().get();
		a.getPic(null);
		// Delivers a gallery pick; the id in the URI does not matter because query always returns
		// path.
		shadowOf(a).receiveResult(TestSupport.started(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		setText(a, R.id.editText5, "0700000000");
		setText(a, R.id.EditText02, "Saint-Saulve");
		a.goNext(null);
		TestSupport.idleUntil(() -> TestSupport.shows(a, "Le Compte a été mise à jour"));
		// Resets the singletons, so the values checked below come from a new login and not from
		// memory; the server keeps running.
		TestSupport.initApp();
		login("jean.dupont@example.com", "secret");
		User u = User.getInstance();
		assertEquals("0700000000", u.getPhoneNumber());
		assertEquals("Saint-Saulve", u.getHomeCity());
		// Fields left untouched on the form keep their values.
		assertEquals("Anzin", u.getProCity());
		assertEquals(1985, u.getDateOfBirth().getYear());
		// The avatar points under the server's avatars/ path, and reading it gives back the bytes
		// written.
		assertTrue(u.getAvatar(), u.getAvatar().startsWith(server.getUrl() + "avatars/"));
		try (InputStream in = new URL(u.getAvatar()).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
		picture.delete();
	}

	/** Facebook on the edit form fills the two name fields from the profile. */
	@Test
	public void facebookFillsTheNameFields() {
		login("jean.dupont@example.com", "secret");
		Profile p = new Profile();
		p.setFirstName("Paul");
		p.setLastName("Martin");
		p.setEmail("paul.martin@example.com");
		p.setProfileImageURL("http://graph.example/10001.jpg");
		SocialAuthAdapter.setProfile(p);
		ModifUserActivity a = Robolectric.buildActivity(ModifUserActivity.class).setup().get();
		a.findViewById(R.id.button1).performClick();
		// Waits until the last-name field no longer holds the account's own value.
		TestSupport.idleUntil(() -> !text(a, R.id.editText4).equals("Jean"));
		assertEquals("Paul", text(a, R.id.editText3));
		assertEquals("Martin", text(a, R.id.editText4));
	}

	/** A gallery pick that gives no file path keeps the avatar. */
	@Test
	public void aPickWithoutAFilePathKeepsTheAvatar() {
		login("jean.dupont@example.com", "secret");
		String avatar = User.getInstance().getAvatar();
		// A null path makes query return an empty cursor, so the pick gives no file.
		Gallery.path = null;
		Robolectric.buildContentProvider(Gallery.class).create("media");
		ModifUserActivity a = Robolectric.buildActivity(ModifUserActivity.class).setup().get();
		a.getPic(null);
		shadowOf(a).receiveResult(TestSupport.started(a), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		a.goNext(null);
		assertEquals(avatar, User.getInstance().getAvatar());
	}

	/** Settings: each toggle sends the device's channel (1: all tips, else 2); the server keeps it. */
	@Test
	public void channelTogglesUpdateTheDevice() throws Exception {
		// The device id must be saved for the toggles to update it; the server starts it on
		// channel 1.
		Save.getInstance().setRegID("device-1");
		Save.getInstance().save();
		assertEquals("1", channels());
		ParamActivity a = Robolectric.buildActivity(ParamActivity.class).setup().get();
		View spinner = a.findViewById(R.id.spinner);
		// The spinner shows while the update request runs and is hidden when the reply arrives;
		// this toggle moves the device to channel 2.
		a.findViewById(R.id.toggleButton6).performClick();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		TestSupport.idleUntil(() -> spinner.getVisibility() == View.GONE);
		assertEquals("2", channels());
		// The other toggle brings the device back to channel 1.
		a.findViewById(R.id.toggleButton5).performClick();
		TestSupport.idleUntil(() -> spinner.getVisibility() == View.GONE);
		assertEquals("1", channels());
	}

	/** The gallery of the device: every picture is the file at path (none while path is null). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can set it before the provider is built; every instance reads the
		 * same value.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// A single DATA column, where a gallery file path is read; the cursor has no rows
			// while path is null.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			if (path != null)
				c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static void login(String mail, String pass) {
		// Marks the app logged out first, so isConnected turning true can only come from this
		// login's reply.
		Save.getInstance().setConnected(false);
		Connexion2Activity c = Robolectric.buildActivity(Connexion2Activity.class).setup().get();
		setText(c, R.id.editText2, mail);
		setText(c, R.id.editText1, pass);
		c.connectMe(null);
		TestSupport.idleUntil(() -> Save.getInstance().isConnected());
		// Takes the home intent off the queue.
		TestSupport.started(c);
	}

	private static void assertShop(Activity a, int shop, String panel) {
		// Waits for the start without consuming it, then takes it below.
		TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = TestSupport.started(a);
		assertEquals(ShopActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(shop, i.getIntExtra("idShop", 0));
		assertTrue(i.getBooleanExtra(panel, false));
	}

	/** The device's channels as the server keeps them (addToken answers them back). */
	private static String channels() throws Exception {
		// Sent for the same device-1 id the tests use, so the reply carries that device's current
		// channels.
		return new JSONObject(TestSupport.call(RequestManager.getInstance().addToken("lys", "device-1", "android", "fr", 0))).getString("channels");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}
