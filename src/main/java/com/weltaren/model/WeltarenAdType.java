package com.weltaren.model;

/**
 * Kinds of offers. The server sends the ordinal, so the order is part of the protocol.
 */
public enum WeltarenAdType {
	APP_INSTALL,
	VIDEO,
	PURCHASE,
	FREE_TRIAL,
	REGISTRATION,
	MOBILE_CONTENT;

	public static WeltarenAdType fromOrdinal(int ordinal) {
		// An ordinal outside 0 to 5 throws ArrayIndexOutOfBoundsException; for example, 2 gives
		// PURCHASE.
		return values()[ordinal];
	}
}
