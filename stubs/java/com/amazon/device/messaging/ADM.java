// Stand-in for Amazon Device Messaging's ADM: there is no Amazon device service here, so the device has no
// registration id and startRegister only records that it was asked.
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

	/** How many times registration was started (there is no service to answer it). */
	public static int registerRequests;

	public ADM(Context context) {
	}

	public String getRegistrationId() {
		return null;
	}

	/**
	 * Nothing answers this, unlike real ADM.
	 */
	public void startRegister() {
		registerRequests++;
		System.out.println("ADM.startRegister: no Amazon device messaging service here");
	}
}
