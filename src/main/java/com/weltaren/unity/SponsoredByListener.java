/*
 * Sends sponsored-by results to a Unity game object: a ready object is flattened to JSON text by
 * WeltarenSponsoredByUtil and sent to onReadyHandler, and errors go by enum name to
 * onErrorHandler, names unlike those the other listeners use.
 */
package com.weltaren.unity;

import com.unity3d.player.UnityPlayer;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenSponsoredByListener;
import com.weltaren.model.WeltarenSponsoredBy;

class SponsoredByListener implements WeltarenSponsoredByListener {

	private String mGameObjectName;

	public SponsoredByListener(final String gameObjectName) {
		mGameObjectName = gameObjectName;
	}

	@Override
	public void onReady(WeltarenSponsoredBy sponsoredBy) {
		final String deflatedJson = WeltarenSponsoredByUtil.deflateSponsoredByObj(sponsoredBy);
		UnityPlayer.UnitySendMessage(mGameObjectName, "onReadyHandler", deflatedJson);
	}

	@Override
	public void onError(WeltarenError error) {
		UnityPlayer.UnitySendMessage(mGameObjectName, "onErrorHandler", error.name());
	}
}
