// Stand-in for Google Play services' availability check: this device is taken to have Play
// services, so the check answers SUCCESS; the error dialog is a plain dialog.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		// True for SERVICE_MISSING alone. Play services also counts codes such as a required
		// update or a disabled service as recoverable.
		return errorCode == ConnectionResult.SERVICE_MISSING;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services indisponible (" + errorCode + ")").create();
	}
}
