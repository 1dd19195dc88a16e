/*
 * Checks, in order, that the SDK may be used: a non-empty app id, an active network connection,
 * retrieval of the advertising id, and SDK initialization. The first two run synchronously and
 * stop the sequence on failure by clearing sKeepChecking. The last two finish through callbacks.
 * Each passing check sets its flag and calls checkVerificationEnd, which calls
 * onVerificationSuccess with the retrieved advertiser id only once all four flags are set. All
 * state is static, so each verifyApiUsage call resets the flags and replaces the listener.
 */
package com.weltaren;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

/* package */ class WeltarenVerifier {

    private final static String TAG = "WeltarenInitVerifier";
    private static boolean sFinishedInitCheck;
    private static boolean sFinishedAdIdCheck;
    private static boolean sFinishedConnectivityCheck;
    private static boolean sFinishedAppIdCheck;
    private static boolean sKeepChecking;
    /**
     * This flag is package-visible and is not reset per run, so internalInit runs again only until
     * it has succeeded once.
     */
    static boolean sInitialized;
    private static IWeltarenVerificationListener sInitListener;
    private static String sRetrievedAdvertiserId;

    /**
     * Verifies conditions such as AppId validity, network connectivity, advertiser id retrieval and initialization.
     */
    static void verifyApiUsage(Activity activity, String appId, IWeltarenVerificationListener verifyListener) {
        sInitListener = verifyListener;
        sKeepChecking = true;
        // The flags are cleared so that results from an earlier run cannot complete this one.
        sFinishedAppIdCheck = false;
        sFinishedConnectivityCheck = false;
        sFinishedAdIdCheck = false;
        sFinishedInitCheck = false;

        // sKeepChecking was just set, so the first check always runs; the later ifs skip the
        // remaining steps after a synchronous failure.
        if (sKeepChecking) {
            checkAppId(appId);
        }

        if (sKeepChecking) {
            checkConnectivity(activity);
        }

        if (sKeepChecking) {
            doAsyncChecks(activity);
        }
    }

    /**
     * Both checks are started without waiting for each other; their callbacks may arrive in either
     * order, and whichever completes last triggers the success call.
     */
    private static void doAsyncChecks(Activity activity) {
        checkAndRetrieveAdvertiserId(activity);
        checkInit(activity);
    }


    private static void checkAppId(String appId) {
        if (Weltaren.verbose) Log.i(TAG, "Starting Check: checkAppId");
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(appId)) {
            if (Weltaren.sEventListener != null) {
                Weltaren.sEventListener.onError(WeltarenError.API_ERROR_INVALID_APP);
            }
            sInitListener.onVerificationFailure();
            sKeepChecking = false;
        } else {
            sFinishedAppIdCheck = true;
            checkVerificationEnd();
        }
    }

    private static void checkConnectivity(Activity activity) {
        if (Weltaren.verbose) Log.i(TAG, "Starting Check: checkConnectivity");
        String networkType = WeltarenServer.getNetworkType(activity);
        // MOBILE, WIFI and OTHER all pass this check.
        if (WeltarenServer.NO_CONNECTION.equalsIgnoreCase(networkType)) {
            if (Weltaren.sEventListener != null) {
                Weltaren.sEventListener.onError(WeltarenError.API_ERROR_NO_INTERNET_CONNECTION);
            }
            sInitListener.onVerificationFailure();
            sKeepChecking = false;
        } else {
            sFinishedConnectivityCheck = true;
            checkVerificationEnd();
        }
    }

    private static void checkAndRetrieveAdvertiserId(final Activity activity) {
        if (Weltaren.verbose) Log.i(TAG, "Starting Check: checkAndRetrieveAdvertiserId");
        WeltarenUtils.AdvertisingIdClient.getAdvertisingId(activity, new WeltarenUtils.AdvertiserIdListener() {
        	
            @Override
            public void finishedRetrievingAdvertiserId(String advertiserId) {
                if (Weltaren.verbose) Log.i(TAG, "advertiserId " + advertiserId);
                sRetrievedAdvertiserId = advertiserId;
                sFinishedAdIdCheck = true;
                checkVerificationEnd();
            }

            @Override
            public void failedRetrievingAdvertiserId(WeltarenError error) {
                if (Weltaren.verbose) Log.i(TAG, error.toString());
                // Only opt-out gets handling: it goes to the global event listener if one is set,
                // otherwise a dialog is shown. For other errors only the log runs, and the ad id
                // flag stays unset.
                if (error == WeltarenError.API_ERROR_USER_OPT_OUT) {
                    if (Weltaren.sEventListener != null) {
                        Weltaren.sEventListener.onError(error);
                    } else {
                        WeltarenUtils.showOptOutDialog(activity);
                    }

                    sKeepChecking = false;
                }
            }
        });
    }

    private static void checkInit(Activity activity) {
        // Once initialization has succeeded, this check passes immediately without calling
        // internalInit.
        if (!sInitialized) {
            if (Weltaren.verbose) Log.i(TAG, "Starting Check: checkInit");
            Weltaren.internalInit(activity, new Weltaren.InitializeListener() {
                @Override
                public void initializedSuccessfully() {
                    sInitialized = true;
                    sFinishedInitCheck = true;
                    checkVerificationEnd();
                }

                @Override
                public void initializedFailed(WeltarenError error) {
                    // On this path the error goes only to the global event listener;
                    // onVerificationFailure is not called.
                    sInitialized = false;
                    if (Weltaren.sEventListener != null) {
                        Weltaren.sEventListener.onError(error);
                    }
                    sKeepChecking = false;
                }
            });
        } else {
            sFinishedInitCheck = true;
            checkVerificationEnd();
        }
    }

    /**
     * Synchronized on the class so that callers from different callbacks read the four flags
     * consistently. If init finishes before the ad id, the first call logs "One or more checks
     * failed." even though a check is only pending, and the later ad id callback then reports
     * success.
     */
    private synchronized static void checkVerificationEnd() {
    	
        if (sFinishedAppIdCheck && sFinishedConnectivityCheck && sFinishedAdIdCheck && sFinishedInitCheck) {
            if (Weltaren.verbose) Log.i(TAG, "All checks approved.");
            sInitListener.onVerificationSuccess(sRetrievedAdvertiserId);
        } else {
            if (Weltaren.verbose) Log.i(TAG, "One or more checks failed.");
        }
    }


}
