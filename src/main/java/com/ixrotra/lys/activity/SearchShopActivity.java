/*
 * Drives a shop search form: four check boxes pick one search mode at a time, twelve toggle
 * buttons pick shop categories, a seek bar picks a distance, and goSearch packs all of it into
 * extras for SearchResultActivity. The mode boxes never toggle themselves; touch listeners
 * installed in onCreate consume the gesture and set all four boxes plus the enabled state of the
 * town and keyword fields together, so one box stays checked after each accepted tap. The category
 * toggles live in the tb flags, flipped by checkBoxControll and read only by goSearch. A sliding
 * side menu set up by initMenu is closed before every navigation and by the Back key.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixrotra.lys.MainActivity;
import com.ixrotra.lys.R;
import com.ixrotra.lys.object.User;
import com.ixrotra.lys.tool.CUserStatManager;
import com.ixrotra.lys.tool.SpecialButton;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;
import com.slidinglayer.SlidingLayer;

public class SearchShopActivity extends Activity {

	/**
	 * Side menu layer; assigned in initMenu and dereferenced by openLayer, closeLayer, onKeyDown
	 * and every navigation method, so initMenu must run first.
	 */
	private SlidingLayer mSlidingLayer;

	/**
	 * Mode boxes: cb1 trip, cb2 town, cb3 plain category search, cb4 keywords, matching the extras
	 * goSearch adds for each.
	 */
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;

	/**
	 * Category filter states, one per button imageButton1 to imageButton12; checkBoxControll flips
	 * them and goSearch maps each to one bit of the category mask, in an order that differs from
	 * their numbers.
	 */
	private boolean tb1 = false;
	private boolean tb2 = false;
	private boolean tb3 = false;
	private boolean tb4 = false;
	private boolean tb5 = false;
	private boolean tb6 = false;
	private boolean tb7 = false;
	private boolean tb8 = false;
	private boolean tb9 = false;
	private boolean tb10 = false;
	private boolean tb11 = false;
	private boolean tb12 = false;

	/**
	 * Distance seek bar; its raw progress is sent as the distance extra, and 0 is shown as
	 * Illimité.
	 */
	private SeekBar sb;

	/**
	 * Town field, enabled only in cb2 mode; its text becomes the town extra.
	 */
	AutoCompleteTextView actv;
	/**
	 * Keyword field, enabled only in cb4 mode; its text becomes the words extra.
	 */
	EditText tvs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recherche_magasin);
		// initMenu must run after setContentView, since it looks up the sliding layer in the
		// inflated layout.
		initMenu();

		// log the view event.
		CUserStatManager.sharedInstance().logEvent("VIEW_STORE_SEARCH");

		sb = (SeekBar) findViewById(R.id.seekBar1);

		this.setCb1((CheckBox) findViewById(R.id.checkBox1));
		this.setCb2((CheckBox) findViewById(R.id.checkBox2));
		this.setCb3((CheckBox) findViewById(R.id.checkBox3));
		this.setCb4((CheckBox) findViewById(R.id.checkBox4));

		actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		tvs = (EditText) findViewById(R.id.textViewSearch);

		// Both fields start disabled to match the cb3 mode checked at the end of onCreate.
		actv.setEnabled(false);
		tvs.setEnabled(false);


		// Trip mode handler. Each handler returns true on ACTION_DOWN so the view keeps getting
		// the gesture and sees ACTION_UP; because the event is consumed the CheckBox's own toggle
		// never runs, so the check state comes only from these handlers. Other actions, such as a
		// move or cancel, return false and change nothing.
		View.OnTouchListener otl1 = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Trip mode needs a home or pro city in the profile; if both are null or empty
					// a notice is shown and all boxes and fields are left as they were.
					if ((User.getInstance().getHomeCity() == null || User.getInstance().getHomeCity().equals(""))
							&& (User.getInstance().getProCity() == null || User.getInstance().getProCity().equals(""))){
						
						Crouton.cancelAllCroutons();
						Crouton.makeText(SearchShopActivity.this, "Veuillez compléter votre profil.", Style.INFO, R.id.croutonView).show();
					}
					else{
						getCb1().setChecked(true);
						getCb2().setChecked(false);
						getCb3().setChecked(false);
						getCb4().setChecked(false);

						actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
						tvs = (EditText) findViewById(R.id.textViewSearch);

						actv.setText("");
						tvs.setText("");
						actv.clearFocus();
						tvs.clearFocus();
						actv.setEnabled(false);
						tvs.setEnabled(false);

						// Hides the soft keyboard if a view still holds focus; getCurrentFocus can
						// return null, hence the check.
						InputMethodManager inputManager = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						View focused = getCurrentFocus();
						if (focused != null)
							inputManager.hideSoftInputFromWindow(
									focused.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				} else {
					// Do Nothing
					return false;
				}
			}
		};
		// Town mode: clears only the keyword text, keeping any town already typed, and moves focus
		// to the town field.
		View.OnTouchListener otl2 = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					getCb1().setChecked(false);
					getCb2().setChecked(true);
					getCb3().setChecked(false);
					getCb4().setChecked(false);

					actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
					tvs = (EditText) findViewById(R.id.textViewSearch);

					tvs.setText("");

					actv.setEnabled(true);
					tvs.setEnabled(false);
					actv.requestFocus();

					return true;
				} else {
					// Do Nothing
					return false;
				}
			}
		};
		// Plain mode, also the initial one: same field reset as trip mode but with no profile
		// check.
		View.OnTouchListener otl3 = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					getCb1().setChecked(false);
					getCb2().setChecked(false);
					getCb3().setChecked(true);
					getCb4().setChecked(false);

					actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
					tvs = (EditText) findViewById(R.id.textViewSearch);

					actv.setText("");
					tvs.setText("");
					actv.clearFocus();
					tvs.clearFocus();

					actv.setEnabled(false);
					tvs.setEnabled(false);

					InputMethodManager inputManager = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					View focused = getCurrentFocus();
					if (focused != null)
						inputManager.hideSoftInputFromWindow(
								focused.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

					return true;
				} else {
					// Do Nothing
					return false;
				}
			}
		};
		// Keyword mode: clears the town text and focuses the keyword field.
		View.OnTouchListener otl4 = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					getCb1().setChecked(false);
					getCb2().setChecked(false);
					getCb3().setChecked(false);
					getCb4().setChecked(true);

					actv = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
					tvs = (EditText) findViewById(R.id.textViewSearch);

					actv.setText("");

					actv.setEnabled(false);
					tvs.setEnabled(true);
					tvs.requestFocus();

					return true;
				} else {
					// Do Nothing
					return false;
				}
			}
		};

		TextView tv1 = (TextView) findViewById(R.id.textView1);
		TextView tv12 = (TextView) findViewById(R.id.textView12);

		this.getCb1().setOnTouchListener(otl1);
		this.getCb2().setOnTouchListener(otl2);
		this.getCb3().setOnTouchListener(otl3);
		this.getCb4().setOnTouchListener(otl4);

		// The two labels share the trip and plain handlers, so tapping them acts like tapping cb1
		// or cb3.
		tv1.setOnTouchListener(otl1);
		tv12.setOnTouchListener(otl3);

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {

				TextView tv4 = (TextView) findViewById(R.id.textView4);
				// Integer division rounds the label down to whole hundreds, e.g. progress 250
				// gives 250 / 100 * 100 = 200m, while goSearch sends 250.
				if (progresValue == 0)
					tv4.setText("Illimité");
				else
					tv4.setText(progresValue / 100 * 100 + "m");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		
		// Set after the listeners are attached; setChecked does not pass through the touch
		// listeners, so the fields keep the disabled state set above.
		getCb3().setChecked(true);
	}

	public void test1(View v) {
		
	}

	public void test2(View v) {
		
	}

	@Override
	protected void onResume() {
		// This local sb hides the SeekBar field; the search button is shown pressed and made
		// unclickable.
		SpecialButton sb = (SpecialButton) findViewById(R.id.buttonSearch);

		sb.setClickable(false);
		sb.setPressed(true);
		
		super.onResume();
	}

	public void goSearch(View view) {
		// Every navigation method closes the side menu first, so it is not left open when this
		// screen comes back.
		closeLayer(null);
		
		// each selected filter sets its own bit in the category mask
		int categories = 0;

		// Example: with tb6 and tb1 on, bits 0 and 7 are set, giving 1 + 128 = 129; all twelve on
		// gives 4095.
		if (tb6)
			categories |= (1 << 0);
		if (tb2)
			categories |= (1 << 1);
		if (tb10)
			categories |= (1 << 2);
		if (tb11)
			categories |= (1 << 3);
		if (tb7)
			categories |= (1 << 4);
		if (tb3)
			categories |= (1 << 5);
		if (tb4)
			categories |= (1 << 6);
		if (tb1)
			categories |= (1 << 7);
		if (tb5)
			categories |= (1 << 8);
		if (tb9)
			categories |= (1 << 9);
		if (tb8)
			categories |= (1 << 10);
		if (tb12)
			categories |= (1 << 11);
		
		// An empty mask is refused unless keyword mode is on, so a keyword search may run with no
		// category.
		if (categories == 0  && !getCb4().isChecked()) {
			// Selectionnez au moins une categorie
			Crouton.cancelAllCroutons();
			Crouton.makeText(
					this,
					"Vous devez selectionner au moins un type de commerce pour accéder à la recherche.",
					Style.INFO, R.id.croutonView).show();
		} else {
			Intent i;

			i = new Intent(getApplicationContext(), SearchResultActivity.class);

			// distance is the raw progress, 0 meaning no limit as the label shows, and categorie
			// is the mask, which can be 0 in keyword mode.
			i.putExtra("distance", sb.getProgress());
			i.putExtra("categorie", categories);
			
			// Each text extra is added only for its own mode and only if non-empty, so the result
			// screen gets at most one of words, town or trip.
			if (getCb4().isChecked() && !tvs.getText().toString().equals(""))
				i.putExtra("words", tvs.getText().toString());

			if (getCb2().isChecked() && !actv.getText().toString().equals(""))
				i.putExtra("town", actv.getText().toString());

			if (getCb1().isChecked())
				i.putExtra("trip", true);

			startActivity(i);

			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	public void goHome(View view) {
		closeLayer(null);
		Intent i;

		i = new Intent(getApplicationContext(), MainActivity.class);

		startActivity(i);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	public void goProfil(View view) {
		closeLayer(null);
		Intent i;

		i = new Intent(getApplicationContext(), UserActivity.class);

		startActivity(i);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	/**
	 * Starts a fresh instance of this same screen, with the default mode and no filters.
	 */
	public void goSearchShop(View view) {
		closeLayer(null);
		Intent i;

		i = new Intent(getApplicationContext(), SearchShopActivity.class);

		startActivity(i);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goBP(View view) {
		closeLayer(null);
		Intent i;

		i = new Intent(getApplicationContext(), HomeBPActivity.class);

		startActivity(i);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goFavoris(View view) {
		closeLayer(null);
		Intent i;

		i = new Intent(getApplicationContext(), FavorisActivity.class);

		startActivity(i);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goCar(View view) {
		closeLayer(null);
		Intent i;

		i = new Intent(getApplicationContext(), CarActivity.class);
		// CarActivity receives the notANotification key with an empty string value.
		i.putExtra("notANotification","");

		startActivity(i);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void goParam(View view) {
		closeLayer(null);
		Intent i;

		i = new Intent(getApplicationContext(), ParamActivity.class);

		startActivity(i);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public void initMenu() {
		// Anchors the layer to the left edge of its parent; the cast requires that parent to be a
		// RelativeLayout.
		mSlidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer1);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSlidingLayer
				.getLayoutParams();
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mSlidingLayer.setLayoutParams(rlp);

		mSlidingLayer.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingLayer.setShadowDrawable(R.drawable.sidebar_shadow);
		// Offset width is read in pixels from a dimension resource.
		mSlidingLayer.setOffsetWidth(getResources().getDimensionPixelOffset(
				R.dimen.offset_width));
	}

	/**
	 * Opening and closing are guarded by isOpened, so repeated calls such as closeLayer(null) from
	 * each navigation method do nothing when the layer is already in that state.
	 */
	public void openLayer(View v) {
		if (!mSlidingLayer.isOpened())
			mSlidingLayer.openLayer(true);
	}

	public void closeLayer(View v) {
		if (mSlidingLayer.isOpened())
			mSlidingLayer.closeLayer(true);
	}

	/**
	 * Back closes an open side menu and is consumed; otherwise it goes to the default handling,
	 * which ends in onBackPressed and its fade transition.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mSlidingLayer.isOpened()) {
				mSlidingLayer.closeLayer(true);
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	public CheckBox getCb1() {
		return cb1;
	}

	public void setCb1(CheckBox cb1) {
		this.cb1 = cb1;
	}

	public CheckBox getCb2() {
		return cb2;
	}

	public void setCb2(CheckBox cb2) {
		this.cb2 = cb2;
	}

	public CheckBox getCb3() {
		return cb3;
	}

	public void setCb3(CheckBox cb3) {
		this.cb3 = cb3;
	}

	/**
	 * Click handler for the twelve filter buttons: the view id picks which flag to flip and the
	 * image is swapped to match, btn_filter_on when the flag becomes true. Views with other ids
	 * are ignored; the view must be an ImageButton for the cast.
	 */
	public void checkBoxControll(View view) {
		switch (view.getId()) {

		case R.id.imageButton1:
			if (tb1) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb1 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb1 = true;
			}
			break;
		case R.id.imageButton3:
			if (tb3) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb3 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb3 = true;
			}
			break;
		case R.id.imageButton2:
			if (tb2) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb2 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb2 = true;
			}
			break;
		case R.id.imageButton4:
			if (tb4) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb4 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb4 = true;
			}
			break;
		case R.id.imageButton5:
			if (tb5) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb5 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb5 = true;
			}
			break;
		case R.id.imageButton6:
			if (tb6) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb6 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb6 = true;
			}
			break;
		case R.id.imageButton7:
			if (tb7) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb7 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb7 = true;
			}
			break;
		case R.id.imageButton8:
			if (tb8) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb8 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb8 = true;
			}
			break;
		case R.id.imageButton9:
			if (tb9) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb9 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb9 = true;
			}
			break;
		case R.id.imageButton10:
			if (tb10) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb10 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb10 = true;
			}
			break;
		case R.id.imageButton11:
			if (tb11) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb11 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb11 = true;
			}
			break;
		case R.id.imageButton12:
			if (tb12) {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_off);
				tb12 = false;
			} else {
				((ImageButton)view).setImageResource(R.drawable.btn_filter_on);
				tb12 = true;
			}
			break;
		}
	}

	public CheckBox getCb4() {
		return cb4;
	}

	public void setCb4(CheckBox cb4) {
		this.cb4 = cb4;
	}
}
