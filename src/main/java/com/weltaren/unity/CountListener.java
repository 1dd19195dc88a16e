/*
 * Forwards offer and popup count results to a Unity game object through UnitySendMessage, sending
 * counts as decimal text and errors as the enum constant's name; the game object needs methods
 * named onOffersCount, onPopupCount and onError.
 */
package com.weltaren.unity;

import com.unity3d.player.UnityPlayer;
import com.weltaren.WeltarenCountListener;
import com.weltaren.WeltarenError;

class CountListener implements WeltarenCountListener {

    private String mGameObjectName;

    public CountListener(final String gameObjectName) {
        mGameObjectName = gameObjectName;
    }

    @Override
    public void onError (final WeltarenError error) {
        UnityPlayer.UnitySendMessage(mGameObjectName, "onError", error.name());
    }

    @Override
    public void onOffersCount(final int count) {
    	UnityPlayer.UnitySendMessage(mGameObjectName, "onOffersCount", String.valueOf(count));
    }

    @Override
    public void onPopupCount(final int count) {
    	UnityPlayer.UnitySendMessage(mGameObjectName, "onPopupCount", String.valueOf(count));
    }

}
