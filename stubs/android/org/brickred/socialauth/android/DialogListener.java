// Stand-in for the socialauth-android sign-in service (org.brickred.socialauth.android), which no
// registry serves: the listener that hears how a sign-in ended.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {
	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
