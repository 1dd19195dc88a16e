// Stand-in for Google Analytics v3's Tracker: prints each hit and keeps it in a list instead of sending it.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {

	/** Every hit sent through any Tracker, in order. */
	public static final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		System.out.println("Tracker(" + trackingId + ").send(" + params + ")");
		sentHits.add(params);
	}
}
