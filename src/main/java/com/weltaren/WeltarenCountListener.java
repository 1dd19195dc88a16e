package com.weltaren;

/**
 * Receives the number of offers or popups the server has for the user.
 */
public interface WeltarenCountListener {
	/**
	 * onOffersCount answers countOffers and onPopupCount answers countPopups; a missing count
	 * arrives as 0.
	 */
	public void onOffersCount(int count);
	public void onPopupCount(int count);
	public void onError(WeltarenError error);
}
