package com.weltaren;

/**
 * Receives the points the user earned since the last request.
 */
public interface WeltarenGetPointsListener {
	/**
	 * Points arrive as a double, so fractional amounts are passed through.
	 */
	public void onPointsRetrieved(double points);
	public void onError(WeltarenError error);
}
