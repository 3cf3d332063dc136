// Stand-in for Google Play services' cloud messaging client: register gives this device a
// registration id for the sender, the same one for as long as the process lives.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private final String deviceId = UUID.randomUUID().toString();

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		// Made up locally with no network call. The real register contacts Google's servers and
		// fails with an IOException when they cannot be reached.
		return senderIds[0] + ":" + deviceId;
	}
}
