/*
 * Shows the splash layout, logs a view event and finishes itself about two seconds after each
 * onStart, ignoring Back meanwhile.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.ixrotra.lys.R;
import com.ixrotra.lys.tool.CUserStatManager;

public class SplashscreenActivity extends Activity {

	public static final String PREFS_NAME = "SettingsToken";

	static final long MINIMUM_DELAY = 2000; // en millisecondes

	long lastTimestamp;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		
		CUserStatManager.sharedInstance().logEvent("VIEW_SPLASHSCREEN");

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every onStart, so a restart posts another delayed finish.
		processExit(MINIMUM_DELAY);
	}

	// back is ignored while the splash screen is shown
	@Override
	public void onBackPressed() {
		return;
	}

	private void exit() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void processExit(long delay) {
		if (delay < 0) {
			delay = 0;
		}
		// Clamps the delay to 0..MINIMUM_DELAY, e.g. 5000 becomes 2000 and -10 becomes 0; the
		// Handler posts to the thread that created it, here the main thread.
		delay = delay > MINIMUM_DELAY ? MINIMUM_DELAY : delay;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				exit();
			}
		}, delay);
	}
}
