package com.weltaren;

import com.weltaren.model.WeltarenSponsoredBy;

/**
 * Receives the sponsored-by offer the server chose.
 */
public interface WeltarenSponsoredByListener {
	/**
	 * Called before the default dialog is shown, when getSponsoredBy asks for that dialog.
	 */
	public void onReady(WeltarenSponsoredBy sponsoredBy);
	public void onError(WeltarenError error);
}
