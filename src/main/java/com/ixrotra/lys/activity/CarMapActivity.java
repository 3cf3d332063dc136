/*
 * Sends the car's saved position to the maps application as a destination, but only when the
 * starting intent's carCoordonateDefine extra is true. Otherwise it shows its own layout with an
 * alert that no car position is saved, and goBack closes that screen with a fade.
 */
package com.ixrotra.lys.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ixrotra.lys.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Hands the car's saved position to the maps application, as ShopActivity.goMap does for a shop.
 */
public class CarMapActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getBoolean("carCoordonateDefine", false)) {
			Intent intentGPS = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse("http://maps.google.com/maps?daddr=" + extras.getString("carLat") + "," + extras.getString("carLon")));
			startActivity(intentGPS);
			// Finishing right after startActivity keeps this layout-less screen out of the back
			// stack, so leaving the map returns to the screen that opened this one.
			finish();
			return;
		}
		setContentView(R.layout.activity_car_map);
		Crouton.makeText(this, "Aucune position de voiture enregistrée", Style.ALERT, R.id.croutonView).show();
	}

	public void goBack(View v) {
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
