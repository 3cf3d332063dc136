/*
 * Tests for the page of shop 1 against the stub web server: its detail panels, downloaded images,
 * opening hours, comments, and the like, enjoy and share counters on its two tips. setUp clears
 * croutons, starts the server and removes any social profile, and tearDown removes the profile
 * again, so no test inherits one. Only the share test installs a profile. Row, text and tap
 * helpers come from TipSearchTest.
 */
package com.ixrotra.lys.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrotra.lys.R;
import com.ixrotra.lys.TestSupport;
import com.ixrotra.lys.network.RequestManager;
import com.ixrotra.lys.stub.WebServiceStub;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.Arrays;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.ixrotra.lys.activity.TipSearchTest.rows;
import static com.ixrotra.lys.activity.TipSearchTest.tap;
import static com.ixrotra.lys.activity.TipSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	private WebServiceStub server;

	@Before
	public void setUp() throws Exception {
		TestSupport.initApp();
		Crouton.cancelAllCroutons();
		server = TestSupport.startServer();
		SocialAuthAdapter.setProfile(null);
	}

	@After
	public void tearDown() {
		SocialAuthAdapter.setProfile(null);
		server.stop();
	}

	private static int count(ShopActivity a, int list) {
		return ((ViewGroup) a.findViewById(list)).getChildCount();
	}

	/** The Pain Doré's page, once its store, comments and two tips have landed. */
	private static ShopActivity open() {
		ShopActivity a = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("idShop", 1)).setup().get();
		// Store data, comments and tips arrive asynchronously, so the test waits until the
		// carousel and comment list have at least one row and the tip list has exactly two.
		TestSupport.idleUntil(() -> count(a, R.id.caroussel) > 0 && count(a, R.id.llcomment) > 0 && count(a, R.id.llbp) == 2);
		return a;
	}

	private static Button tipButton(ShopActivity a, int row, int id) {
		return ((ViewGroup) a.findViewById(R.id.llbp)).getChildAt(row).findViewById(id);
	}

	private static int colour(Button b) {
		// Reads the solid colour of the button's GradientDrawable background. The cast throws if
		// the background is some other drawable.
		return ((GradientDrawable) b.getBackground()).getColor().getDefaultColor();
	}

	/** The colour of the image's first pixel, or 0 while it shows no downloaded bitmap. */
	private static int pixel(ImageView v) {
		// A downloaded image always has an opaque first pixel (alpha FF) in these checks, so 0
		// cannot be mistaken for a loaded image.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0) : 0;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailsPanelsPhotosCommentsAndTips() {
		ShopActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl2).getVisibility());
		assertEquals("Au Pain Doré", text(a, R.id.textView5));
		assertEquals("Alimentation", text(a, R.id.textView3));
		assertEquals("Relais colis : Non", text(a, R.id.textView7));
		assertEquals("0327000001", text(a, R.id.textView26));
		assertEquals("www.paindore.example", text(a, R.id.textView30));
		assertEquals(Arrays.asList("Oui", "Non", "Oui", "Non", "Oui", "CB dès 5 €"), Arrays.asList(text(a, R.id.textView36), text(a, R.id.textView38),
				text(a, R.id.textViewticketresto2), text(a, R.id.textViewchequevac2), text(a, R.id.textView40), text(a, R.id.textView42)));
		// Opening hours fill one view per day. Here the first day view is blank, another shows two
		// ranges joined by " / ", and a later one shows a single range.
		assertEquals("", text(a, R.id.textView10));
		assertEquals("07:00-13:00 / 15:00-19:30", text(a, R.id.textView12));
		assertEquals("07:00-12:30", text(a, R.id.textView22));
		assertEquals(3, count(a, R.id.caroussel));
		ImageView photo = (ImageView) ((ViewGroup) a.findViewById(R.id.caroussel)).getChildAt(0);
		// The header images and the first carousel photo download separately, so the test waits
		// until each shows its expected colour.
		TestSupport.idleUntil(() -> pixel(a.findViewById(R.id.imageView2)) == 0xFFFFB300 && pixel(a.findViewById(R.id.imageView5)) == 0xFF5D4037
				&& pixel(photo) == 0xFF26A69A);
		assertEquals(Arrays.asList("Baguette toujours croustillante.", "Les meilleurs croissants de la ville."), rows(a, R.id.llcomment, R.id.textView2));
		assertEquals(Arrays.asList("Une baguette offerte", "Café offert"), rows(a, R.id.llbp, R.id.textView1));
		assertEquals(View.GONE, a.findViewById(R.id.textView1).getVisibility());
		// goShopDetail7 swaps the visible panel from rl2 to rl7.
		a.goShopDetail7(null);
		assertTrue(a.findViewById(R.id.rl7).getVisibility() == View.VISIBLE && a.findViewById(R.id.rl2).getVisibility() == View.GONE);
	}

	@Test
	public void hoursGivenForFewerDaysFillThoseDays() throws Exception {
		ShopActivity a = open();
		// The stub's real reply is fetched through RequestManager, edited, and fed straight to
		// ProcessStoreWithId.
		JSONObject reply = new JSONObject(TestSupport.call(RequestManager.getInstance().requestStoreWithId(1)));
		// With only two "|"-separated entries, the second lands in textView12, and the later day
		// in textView22 becomes blank instead of keeping the value the full reply gave it.
		reply.getJSONObject("0").put("horaire", "09:00-19:00|10:00-18:00");
		a.ProcessStoreWithId(reply.toString());
		assertEquals("10:00-18:00", text(a, R.id.textView12));
		assertEquals("", text(a, R.id.textView22));
	}

	@Test
	public void aCommentNeedsARatingAndTextThenIsListedFirst() {
		// Commenting, liking and enjoying all run as the logged-in user.
		TipSearchTest.login();
		ShopActivity a = open();
		a.addComment(null);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText message = d.findViewById(R.id.editText1);
		// With no text and no rating, the activity shows the message.
		d.findViewById(R.id.button2).performClick();
		assertTrue(TestSupport.shows(a, "Veuillez specifier un commentaire et une note !"));
		message.setText("Pain encore tiède à 19 h.");
		d.findViewById(R.id.button2).performClick();
		// Text with no rating keeps the dialog open.
		assertTrue(d.isShowing());
		// Tapping imageView4 in the dialog gives the rating, which the next send still needs text
		// to go with.
		tap(d.findViewById(R.id.imageView4));
		message.setText("");
		d.findViewById(R.id.button2).performClick();
		assertTrue(d.isShowing());

		// Characters such as é, œ and € must survive the round trip to the server and back into
		// the list.
		message.setText("Pain encore tiède à 19 h, un œuf à 1 €.");
		d.findViewById(R.id.button2).performClick();
		assertFalse(d.isShowing());
		TestSupport.idleUntil(() -> rows(a, R.id.llcomment, R.id.textView2).get(0).equals("Pain encore tiède à 19 h, un œuf à 1 €."));
		View row = ((ViewGroup) a.findViewById(R.id.llcomment)).getChildAt(0);
		// The author is shown as the first name plus an initial.
		assertEquals("Jean D.", rows(a, R.id.llcomment, R.id.textView3).get(0));
		assertTrue(row.findViewById(R.id.imageView9).getVisibility() == View.VISIBLE && row.findViewById(R.id.imageView10).getVisibility() != View.VISIBLE);
		// The new comment comes before the shop's existing comments, making three rows in all.
		assertEquals(3, count(a, R.id.llcomment));
	}

	@Test
	public void likeAndEnjoyToggleOnTheServerAndLookTheSameReloaded() {
		TipSearchTest.login();
		ShopActivity a = open();
		// For the logged-in user, the first tip opens with 4 likes and its enjoy button already
		// pressed.
		assertEquals("4", tipButton(a, 0, R.id.button1).getText().toString());
		assertTrue(tipButton(a, 0, R.id.button3).isPressed());
		// Tapping like on a tip already liked takes the count from 4 to 3. Enjoying the second tip
		// shows a reminder crouton.
		tap(tipButton(a, 0, R.id.button1));
		tap(tipButton(a, 1, R.id.button3));
		assertTrue(TestSupport.shows(a, "N'oubliez pas de montrer ce bon plan à votre commerçant."));
		assertEquals("3", tipButton(a, 0, R.id.button1).getText().toString());
		int enjoyed = colour(tipButton(a, 1, R.id.button3));
		// settle lets the toggles reach the server before the page is loaded again.
		TestSupport.settle();

		ShopActivity b = open();
		assertEquals("3", tipButton(b, 0, R.id.button1).getText().toString());
		assertTrue(tipButton(b, 1, R.id.button3).isPressed());
		// The colour of the pressed enjoy button after the reload must match its colour right
		// after the tap.
		assertEquals("enjoy button look after a reload", enjoyed, colour(tipButton(b, 1, R.id.button3)));
	}

	@Test
	public void sharingTheFirstTipCountsOneShare() {
		// An empty social profile is enough for the share button to go ahead.
		SocialAuthAdapter.setProfile(new Profile());
		ShopActivity a = open();
		assertEquals("3", tipButton(a, 0, R.id.button2).getText().toString());
		tipButton(a, 0, R.id.button2).performClick();
		TestSupport.settle();
		assertEquals("4", tipButton(a, 0, R.id.button2).getText().toString());
		// A fresh page reads 4 shares from the server, so the share was recorded there and not
		// only on screen.
		assertEquals("4", tipButton(open(), 0, R.id.button2).getText().toString());
	}
}
