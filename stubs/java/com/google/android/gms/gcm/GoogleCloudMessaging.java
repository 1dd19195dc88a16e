// Stand-in for Google Play services' GoogleCloudMessaging: there is no GCM service here. register answers a
// registration id made from the sender id, after failing with IOException as many times as a test asks.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {

	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();
	private static int failuresLeft;
	private static int calls;

	public static GoogleCloudMessaging getInstance(Context context) {
		return INSTANCE;
	}

	public synchronized String register(String... senderIds) throws IOException {
		calls++;
		if (failuresLeft > 0) {
			failuresLeft--;
			throw new IOException("SERVICE_NOT_AVAILABLE");
		}
		// Uses only the first sender id, where the real one sends all.
		return "gcm-reg-" + senderIds[0];
	}

	/** For tests only: the next n registrations fail with IOException. */
	public static synchronized void failNextRegistrationsForTest(int n) {
		failuresLeft = n;
		calls = 0;
	}

	/** For tests only: register calls since failNextRegistrationsForTest. */
	public static synchronized int registerCallsForTest() {
		return calls;
	}
}
