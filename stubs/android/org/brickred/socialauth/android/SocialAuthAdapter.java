// Stand-in for the socialauth-android sign-in service (org.brickred.socialauth.android), which no
// registry serves. This device has no social account: authorize reports an error unless a test has
// handed one in through setProfile. Once signed in, the adapter hands out that profile and accepts
// status posts (status 200). Listeners are called on the main Looper, as on a device.
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.brickred.socialauth.Profile;

import java.util.ArrayList;
import java.util.List;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK("facebook"), TWITTER("twitter");

		private final String name;

		Provider(String name) {
			this.name = name;
		}

		/** The provider's name, as handed to listeners ("facebook", "twitter"). */
		@Override
		public String toString() {
			return name;
		}
	}

	/** The account of this device; null: none. */
	private static Profile deviceProfile = null;

	private final DialogListener dialogListener;
	private final List<Provider> providers = new ArrayList<Provider>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Provider currentProvider;
	private Profile profile;

	public SocialAuthAdapter(DialogListener listener) {
		this.dialogListener = listener;
	}

	/** Test hook: the account later sign-ins get; null puts back the default (no account). */
	public static void setProfile(Profile p) {
		deviceProfile = p;
	}

	public void addProvider(Provider provider, int iconRes) {
		// iconRes is ignored; the library shows it as the provider's icon in its provider list.
		providers.add(provider);
	}

	/** A click on the button signs in with the first provider added. */
	public void enable(final Button button) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!providers.isEmpty())
					authorize(button.getContext(), providers.get(0));
			}
		});
	}

	public void authorize(Context context, final Provider provider) {
		currentProvider = provider;
		profile = deviceProfile;
		final Profile signedIn = profile;
		handler.post(new Runnable() {
			public void run() {
				if (signedIn == null) {
					dialogListener.onError(new SocialAuthError("Aucun compte " + provider + " sur cet appareil"));
				} else {
					Bundle values = new Bundle();
					values.putString("provider", provider.toString());
					dialogListener.onComplete(values);
				}
			}
		});
	}

	/** The profile of the signed-in account; null before a successful sign-in. */
	public Profile getUserProfile() {
		return profile;
	}

	public void getUserProfileAsync(final SocialAuthListener<Profile> listener) {
		final Profile signedIn = profile;
		handler.post(new Runnable() {
			public void run() {
				if (signedIn == null)
					listener.onError(new SocialAuthError("Non connecté"));
				else
					listener.onExecute(currentProvider.toString(), signedIn);
			}
		});
	}

	/**
	 * The message and shareOption are dropped: nothing is posted, and 200 comes back whenever a
	 * profile was set. The library sends the message to the provider.
	 */
	public void updateStatus(String message, final SocialAuthListener<Integer> listener, boolean shareOption) {
		final Profile signedIn = profile;
		handler.post(new Runnable() {
			public void run() {
				if (signedIn == null)
					listener.onError(new SocialAuthError("Non connecté"));
				else
					listener.onExecute(currentProvider.toString(), Integer.valueOf(200));
			}
		});
	}
}
