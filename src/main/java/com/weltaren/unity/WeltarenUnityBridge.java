/*
 * Lets Unity scripts drive the Weltaren SDK. One shared instance holds a game object name, Unity's
 * current Activity and an event listener, and getInstance sets them, so it must be called before
 * any other method. The request methods turn empty strings from Unity into null, then post the
 * matching static Weltaren call to the Activity's UI thread. Results return to Unity through
 * UnitySendMessage, either via the event listener handed to init or via a listener made for each
 * call for points, counts and sponsored-by data. setStaging and setVerbose change static SDK flags
 * that every caller shares.
 */
package com.weltaren.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.animations.WeltarenAnimation;

public class WeltarenUnityBridge {

    private static final String UNITY_PLUGIN_VERSION = "Unity-Mercury-1.0.0";
    private static final String TAG = "Weltaren.UnityBridge";

    /**
     * Gates only this bridge's own log lines; setVerbose updates it together with
     * Weltaren.verbose.
     */
    private boolean isBridgeVerbose = false;

    private String mGameObjectName;
    private Activity mActivity;

    private WeltarenEventListener mListener;

    /**
     * Created eagerly with no name, Activity or listener; the first getInstance call fills them
     * in.
     */
    private static final WeltarenUnityBridge instance = new WeltarenUnityBridge();

    public static WeltarenUnityBridge getInstance(String gameObjectName) {
        // Reconfigures only for a different name, so repeated calls with the same name keep the
        // Activity captured the first time, even if Unity's current Activity has changed since.
        if (!gameObjectName.equals(instance.mGameObjectName)) {
            configureInstance(gameObjectName);
        }

        return instance;
    }

    private static void configureInstance(final String gameObjectName) {
        Log.d(TAG, "Configuring bridge for " + gameObjectName);

        instance.mGameObjectName = gameObjectName;
        // Read once here; every later SDK call and UI-thread post uses this Activity.
        instance.mActivity = UnityPlayer.currentActivity;
        // The callbacks capture the gameObjectName parameter, so each event goes to the object
        // named at configuration; events that carry no data send an empty message string.
        instance.mListener = new WeltarenEventListener() {

            @Override
            public void onShowPopup() {
                UnityPlayer.UnitySendMessage(gameObjectName, "onShowPopup", "");
            }

            @Override
            public void onShowOffers() {
                UnityPlayer.UnitySendMessage(gameObjectName, "onShowOffers", "");
            }

            @Override
            public void onInitialized() {
                UnityPlayer.UnitySendMessage(gameObjectName, "onInitialized", "");
            }

            @Override
            public void onError(final WeltarenError error) {
                UnityPlayer.UnitySendMessage(gameObjectName, "onError", error.name());
            }

            @Override
            public void onClosePopup() {
                UnityPlayer.UnitySendMessage(gameObjectName, "onClosePopup", "");
            }

            @Override
            public void onCloseOffers() {
                UnityPlayer.UnitySendMessage(gameObjectName, "onCloseOffers", "");
            }
        };
    }

    public void init() {
        // runOnUiThread runs the block at once when already on the UI thread and queues it
        // otherwise, so the SDK call may happen after this method returns.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hands the SDK the listener built in configureInstance, whose callbacks message
                // the configured game object.
                Weltaren.init(mActivity, mListener);

                if (isBridgeVerbose) {
                    Log.d(TAG, "Weltaren Init called");
                }
            }
        });
    }

    public void getPoints(String appId, String userId, String secret, String gameObjectName) {
        // Here and in the other request methods, an empty string becomes null, and a null argument
        // stays null because "".equals(null) is false.
        if ("".equals(appId)) {
            appId = null;
        }

        if ("".equals(userId)) {
            userId = null;
        }

        if ("".equals(secret)) {
            secret = null;
        }

        // Final copies are needed because the parameters were reassigned above, and an anonymous
        // class may only capture effectively final locals.
        final String appIdFinal = appId;
        final String userIdFinal = userId;
        final String secretRef = secret;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) {
                    Log.d(TAG, "showOffers()");
                }
                // The result goes to the game object named by this call's argument, which may
                // differ from the instance's game object.
                Weltaren.getPoints(mActivity, appIdFinal, userIdFinal, secretRef, new GetPointsListener(gameObjectName));
            }
        });
    }

    /**
     * Takes no game object name, so no listener is built for this call and none is passed to the
     * SDK.
     */
    public void showOffers(String appId, String userId, String customParameter, String usrStat, String level) {
        if ("".equals(customParameter)) {
            customParameter = null;
        }
        if ("".equals(usrStat)) {
            usrStat = null;
        }
        if ("".equals(appId)) {
            appId = null;
        }
        if ("".equals(userId)) {
            userId = null;
        }
        if ("".equals(level)) {
            level = null;
        }

        final String customParamsFinal = customParameter;
        final String usrStatFinal = usrStat;
        final String appIdFinal = appId;
        final String userIdFinal = userId;
        final String levelFinal = level;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) {
                    Log.d(TAG, "showOffers()");
                }
                Weltaren.showOffers(mActivity, appIdFinal, userIdFinal, customParamsFinal, usrStatFinal, levelFinal);
            }
        });
    }

    public void showPopup(String appId, String userId, String customParams, String usrStat, String level, int adType) {
        if ("".equals(appId)) {
            appId = null;
        }

        if ("".equals(userId)) {
            userId = null;
        }

        if ("".equals(customParams)) {
            customParams = null;
        }

        if ("".equals(usrStat)) {
            usrStat = null;
        }

        if ("".equals(level)) {
            level = null;
        }

        // Delegates with a null animation; the private overload takes the animation as its third
        // argument.
        showPopup(appId, userId, null, customParams, usrStat, level, adType);
    }

    private void showPopup(final String appId, final String userId, final WeltarenAnimation animation, final String customParams, final String usrStat, final String level, final int adType) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) {
                    Log.d(TAG, "showPopup()");
                }
                // adType is an enum ordinal from Unity and must match the declaration order of
                // WeltarenAdType.
                Weltaren.showPopup(mActivity, animation, appId, userId, customParams, usrStat, level, WeltarenAdType.fromOrdinal(adType));
            }
        });
    }

    public void countOffers(String appId, String userId, String customParameter, String usrStat, String level, String gameObjectName) {
        if ("".equals(appId)) {
            appId = null;
        }

        if ("".equals(userId)) {
            userId = null;
        }

        if ("".equals(customParameter)) {
            customParameter = null;
        }

        if ("".equals(usrStat)) {
            usrStat = null;
        }

        if ("".equals(level)) {
            level = null;
        }

        final String appIdFinal = appId;
        final String userIdFinal = userId;
        final String customParamsFinal = customParameter;
        final String usrStatFinal = usrStat;
        final String levelFinal = level;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) {
                    Log.d(TAG, "queryOffersCount()");
                }
                // Each count request gets a fresh CountListener, so its results go to the game
                // object named in this call.
                Weltaren.countOffers(mActivity, appIdFinal, userIdFinal, customParamsFinal, usrStatFinal, levelFinal, new CountListener(gameObjectName));
            }
        });
    }

    /**
     * Like countOffers, plus an ad type given as a WeltarenAdType ordinal.
     */
    public void countPopups(String appId, String userId, int adType, String customParameter, String usrStat, String level, String gameObjectName) {
        if ("".equals(appId)) {
            appId = null;
        }

        if ("".equals(userId)) {
            userId = null;
        }

        if ("".equals(customParameter)) {
            customParameter = null;
        }

        if ("".equals(usrStat)) {
            usrStat = null;
        }

        if ("".equals(level)) {
            level = null;
        }

        final String appIdFinal = appId;
        final String userIdFinal = userId;
        final String customParamsFinal = customParameter;
        final String usrStatFinal = usrStat;
        final String levelFinal = level;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) {
                    Log.d(TAG, "queryOffersCount()");
                }
                Weltaren.countPopups(mActivity, WeltarenAdType.fromOrdinal(adType), appIdFinal, userIdFinal, customParamsFinal, usrStatFinal, levelFinal, new CountListener(gameObjectName));
            }
        });
    }

    public void getSponsoredBy(String appId, String userId, String customParams, String usrStat, String level, String gameObjectName) {
        if ("".equals(appId)) {
            appId = null;
        }

        if ("".equals(userId)) {
            userId = null;
        }

        if ("".equals(customParams)) {
            customParams = null;
        }

        if ("".equals(usrStat)) {
            usrStat = null;
        }

        if ("".equals(level)) {
            level = null;
        }

        // Passes showDefault false and this call's game object name, unlike getAndShowSponsoredBy.
        getSponsoredBy(appId, userId, customParams, usrStat, level, false, gameObjectName);
    }

    private void getSponsoredBy(final String appId, final String userId, final String customParams, final String usrStat, final String level, final boolean showDefault, final String gameObjectName) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null name means no listener at all; getAndShowSponsoredBy relies on this by
                // passing null with showDefault true.
                SponsoredByListener listener = gameObjectName == null ? null : new SponsoredByListener(gameObjectName);
                Weltaren.getSponsoredBy(mActivity, appId, userId, customParams, usrStat, level, listener, showDefault);
            }
        });
    }

    public void showSponsoredBy(String appId, String userId, String customParams, String usrStat, String level, String sponsoredByObj) {
        // Null or empty JSON is rejected at once through mListener, on the calling thread rather
        // than the UI thread, and before the SDK is called.
        if (TextUtils.isEmpty(sponsoredByObj)) {
            mListener.onError(WeltarenError.ERROR_SPONSORED_BY_OBJECT_INVALID);
            return;
        }

        if ("".equals(appId)) {
            appId = null;
        }

        if ("".equals(userId)) {
            userId = null;
        }

        if ("".equals(customParams)) {
            customParams = null;
        }

        if ("".equals(usrStat)) {
            usrStat = null;
        }

        if ("".equals(level)) {
            level = null;
        }

        final String appIdFinal = appId;
        final String userIdFinal = userId;
        final String customParamsFinal = customParams;
        final String usrStatFinal = usrStat;
        final String levelFinal = level;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // inflateSponsoredByObj returns null for malformed or incomplete JSON, and that
                // null is passed on to the SDK as it is.
                Weltaren.showSponsoredBy(mActivity, appIdFinal, userIdFinal, customParamsFinal, usrStatFinal, levelFinal, WeltarenSponsoredByUtil.inflateSponsoredByObj(sponsoredByObj));
            }
        });
    }

    public void getAndShowSponsoredBy(String appId, String userId, String customParams, String usrStat, String level) {
        if ("".equals(appId)) {
            appId = null;
        }

        if ("".equals(userId)) {
            userId = null;
        }

        if ("".equals(customParams)) {
            customParams = null;
        }

        if ("".equals(usrStat)) {
            usrStat = null;
        }

        if ("".equals(level)) {
            level = null;
        }

        // With no game object name there is no result listener, and showDefault true is passed to
        // the SDK.
        getSponsoredBy(appId, userId, customParams, usrStat, level, true, null);
    }

    public void showNonIncentivisedPopup(String appId, String userId, String customParams, String usrStat, String level, int adType) {


        if ("".equals(appId)) {
            appId = null;
        }

        if ("".equals(userId)) {
            userId = null;
        }

        if ("".equals(customParams)) {
            customParams = null;
        }

        if ("".equals(usrStat)) {
            usrStat = null;
        }

        if ("".equals(level)) {
            level = null;
        }

        // Delegates with a null animation, which this private overload takes as its last argument,
        // unlike showPopup's overload.
        showNonIncentivisedPopup(appId, userId, customParams, usrStat, level, adType, null);
    }

    private void showNonIncentivisedPopup(final String appId, final String userId, final String customParams, final String usrStat, final String level, final int adType, final WeltarenAnimation animation) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Weltaren.showNonIncentivisedPopup(mActivity, animation, appId, userId, customParams, usrStat, level, WeltarenAdType.fromOrdinal(adType));
            }
        });
    }

    /**
     * Unlike setVerbose, this writes the static flag directly on the calling thread without
     * posting to the UI thread.
     */
    public void setStaging(boolean staging) {
        Weltaren.staging = staging;

        if (isBridgeVerbose) {
            Log.d(TAG, "staging set to " + Weltaren.staging);
        }
    }

    /**
     * The flag change is posted to the UI thread, so it takes effect after calls queued earlier;
     * the log line checks the old value, so it appears only when verbose was already on.
     */
    public void setVerbose(final boolean verbose) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isBridgeVerbose) {
                    Log.d(TAG, "setVerbose(): " + verbose);
                }

                isBridgeVerbose = verbose;
                // Weltaren.verbose also controls the logging in WeltarenGetPoints.
                Weltaren.verbose = verbose;
            }
        });
    }

    /**
     * Runs on the calling thread and does not use the Activity.
     */
    public String getSdkVersion() {
        return Weltaren.getVersion();
    }

}
