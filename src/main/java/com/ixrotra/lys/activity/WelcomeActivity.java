/*
 * Shows the welcome layout, records a VIEW_WELCOME event with CUserStatManager, and closes with a
 * fade when goBack is called.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixrotra.lys.R;
import com.ixrotra.lys.tool.CUserStatManager;

/**
 * Shown once, at the first start: a word of welcome and a button that closes it.
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		CUserStatManager.sharedInstance().logEvent("VIEW_WELCOME");
	}

	/**
	 * Takes a View so that a layout click can call it. Calling overridePendingTransition right
	 * after finish swaps the default closing animation for a fade.
	 */
	public void goBack(View view) {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
