/*
 * Sends the result of a points query to a Unity game object: points go to its onPointsRetrieved
 * method, and errors go by enum name to onError.
 */
package com.weltaren.unity;

import com.unity3d.player.UnityPlayer;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;

class GetPointsListener implements WeltarenGetPointsListener {

    private String mGameObjectName;

    public GetPointsListener(final String gameObjectName) {
        mGameObjectName = gameObjectName;
    }

    @Override
    public void onError (final WeltarenError error) {
        UnityPlayer.UnitySendMessage(mGameObjectName, "onError", error.name());
    }

	@Override
	public void onPointsRetrieved(final double points) {
		// String.valueOf on a double keeps a fraction part, so 25 points arrive as "25.0" and
		// Unity must parse the text as a floating-point number.
		UnityPlayer.UnitySendMessage(mGameObjectName, "onPointsRetrieved", String.valueOf(points));
	}

}
