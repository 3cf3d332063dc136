// Stand-in for the socialauth-android sign-in service (org.brickred.socialauth.android), which no
// registry serves: the error handed to a listener when sign-in or a request fails.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {
	private static final long serialVersionUID = 1L;

	public SocialAuthError(String message) {
		super(message);
	}
}
