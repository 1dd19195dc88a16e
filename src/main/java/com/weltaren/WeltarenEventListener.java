package com.weltaren;

/**
 * Receives the SDK's events: initialisation, the offer wall and the popups opening and closing,
 * and errors.
 */
public interface WeltarenEventListener {
	public void onInitialized();
	/**
	 * Also receives popup and sponsored-by errors that have no listener of their own.
	 */
	public void onError(WeltarenError error);
	public void onShowOffers();
	public void onCloseOffers();
	public void onShowPopup();
	public void onClosePopup();
}
