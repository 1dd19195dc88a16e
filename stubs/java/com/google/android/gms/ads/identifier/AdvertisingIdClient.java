// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier), which is not to be had here.
// The advertising id is a random UUID made once per device and kept in SharedPreferences; ad tracking is not
// limited unless a test's own call to setLimitAdTrackingEnabled(true) says so.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

	private static final String PREFS = "standin_advertising_id";
	private static volatile boolean sLimitAdTracking = false;

	/** A test's own switch: while true, the info says ad tracking is limited. */
	public static void setLimitAdTrackingEnabled(boolean limited) {
		sLimitAdTracking = limited;
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		// Unlike the real client, this does not throw when called on the main thread.
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		synchronized (AdvertisingIdClient.class) {
			String id = prefs.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString("id", id).commit();
			}
			return new Info(id, sLimitAdTracking);
		}
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
