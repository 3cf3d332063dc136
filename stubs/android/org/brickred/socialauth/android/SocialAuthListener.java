// Stand-in for the socialauth-android sign-in service (org.brickred.socialauth.android), which no
// registry serves: the listener of a request made once signed in (profile, status post).
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {
	void onExecute(String provider, T t);

	void onError(SocialAuthError error);
}
