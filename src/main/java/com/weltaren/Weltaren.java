/*
 * Static entry points of the SDK. init keeps the event listener and chains config, localisation
 * and asset loading through nested callbacks, marking the verifier initialised only when the last
 * step succeeds. Every other public call builds an anonymous VerifiedCall whose constructor starts
 * verification; its run method does the work once a client id and advertiser id are known, and on
 * a failed verification nothing runs. The request calls build a URL with WeltarenUtils, fetch JSON
 * through WeltarenServer, and report to the listener passed in or, where none is given, to the
 * shared listener in sEventListener.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.model.WeltarenGetPoints;
import com.weltaren.view.OfferAppDescriptionPopupActivity;
import com.weltaren.view.OfferWallActivity;
import com.weltaren.view.SponsoredByDialog;
import com.weltaren.view.animations.WeltarenAnimation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's front: initialisation, the offer wall, popups, points, counts and sponsored-by offers.
 * Every call but init first passes WeltarenVerifier.
 */
public class Weltaren {

	private static final String TAG = "Weltaren";

	/**
	 * Also sent with every ad request as the sdkVer parameter by
	 * WeltarenUtils.getFinalAdRequestUrl.
	 */
	public static final String VERSION = "1.6.2";

	/**
	 * When true, extra diagnostics are logged here and in WeltarenUtils.
	 */
	public static boolean verbose = false;
	public static boolean staging = false;

	/**
	 * Set by init. The popup, sponsored-by and showSponsoredBy paths fall back to it for events
	 * and errors, and every use checks it for null first.
	 */
	static WeltarenEventListener sEventListener;

	public static WeltarenEventListener getEventListener() {
		return sEventListener;
	}

	public static String getVersion() {
		return VERSION;
	}

	public static String getVersionNumber() {
		return VERSION;
	}

	public interface InitializeListener {
		public void initializedSuccessfully();
		public void initializedFailed(WeltarenError error);
	}

	/**
	 * The listener is stored before loading starts, so the later calls can report to it. init
	 * itself does not go through verification.
	 */
	public static void init(Activity activity, final WeltarenEventListener listener) {
		sEventListener = listener;
		internalInit(activity, new InitializeListener() {
			@Override
			public void initializedSuccessfully() {
				// This is the only place that sets the flag, so a failed initialisation leaves it
				// as it was.
				WeltarenVerifier.sInitialized = true;
				if (listener != null) {
					listener.onInitialized();
				}
			}

			@Override
			public void initializedFailed(WeltarenError error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		});
	}

	/**
	 * Loads the config, then the localisation (a failure keeps the hard-coded texts), then the
	 * assets.
	 */
	static void internalInit(final Context context, final InitializeListener listener) {
		WeltarenConfig.init(context, new WeltarenConfig.ConfigInitListener() {
			@Override
			public void configurationLoadedSuccessfully() {
				// Nested in the config callback, so localisation starts only after the config has
				// loaded. Both of its outcomes go on to the assets.
				WeltarenLocalisation.init(context, new WeltarenLocalisation.LocalisationInitListener() {
					@Override
					public void localisationLoadedSuccessfully() {
						loadAssets(context, listener);
					}

					@Override
					public void localisationFailed(Exception e) {
						if (verbose) Log.i(TAG, "localisation failed, using the defaults");
						loadAssets(context, listener);
					}
				});
			}

			@Override
			public void configurationFailed(Exception error) {
				// A config failure ends the chain here: neither localisation nor assets are
				// loaded.
				listener.initializedFailed(WeltarenError.API_ERROR_INIT_FAILED);
			}
		});
	}

	private static void loadAssets(Context context, final InitializeListener listener) {
		// Assets load last, and their success flag alone decides which InitializeListener method
		// runs.
		WeltarenAssets.init(context, new WeltarenAssets.AssetsLoaderListener() {
			@Override
			public void finishedLoadingAssets(boolean success) {
				if (success) {
					listener.initializedSuccessfully();
				} else {
					listener.initializedFailed(WeltarenError.API_ERROR_INIT_FAILED);
				}
			}
		});
	}

	/**
	 * Runs the work once the verification passes; it gets the advertiser id and the client id,
	 * which is the user id where one is given.
	 */
	private abstract static class VerifiedCall implements IWeltarenVerificationListener {
		final Activity activity;
		final String userId;

		VerifiedCall(Activity activity, String appId, String userId) {
			this.activity = activity;
			this.userId = userId;
			// The fields are assigned before this call, so they are already set when the verifier
			// calls back. Creating the anonymous subclass is therefore the whole public call.
			WeltarenVerifier.verifyApiUsage(activity, appId, this);
		}

		@Override
		public void onVerificationSuccess(String advertiserId) {
			// Example: userId "u1" is used as given. A null userId uses the id kept in the SDK's
			// preferences, which is created on first use.
			run(userId != null ? userId : WeltarenUtils.generateClientId(activity), advertiserId);
		}

		/**
		 * A failed verification runs nothing and reports nothing to any listener.
		 */
		@Override
		public void onVerificationFailure() {
		}

		abstract void run(String clientId, String advertiserId);
	}

	public static void showOffers(final Activity activity, final String appId, String userId, final String customParams, final String usrStat, final String level) {
		new VerifiedCall(activity, appId, userId) {
			@Override
			void run(String clientId, String advertiserId) {
				// The offer wall gets its request parameters as intent extras under these literal
				// keys.
				Intent intent = new Intent(activity, OfferWallActivity.class);
				intent.putExtra("APP_ID_EXTRA", appId);
				intent.putExtra("CLIENT_ID_EXTRA", clientId);
				intent.putExtra("ADVERTISER_ID_EXTRA", advertiserId);
				intent.putExtra("CUSTOM_PARAMS_EXTRA", customParams);
				intent.putExtra("USR_STAT_EXTRA", usrStat);
				intent.putExtra("LEVEL_EXTRA", level);
				activity.startActivity(intent);
			}
		};
	}

	/**
	 * The points request uses the resolved client id, so a null userId falls back to the stored
	 * device id as in the other calls.
	 */
	public static void getPoints(final Activity activity, final String appId, final String userId, final String secret, final WeltarenGetPointsListener listener) {
		new VerifiedCall(activity, appId, userId) {
			@Override
			void run(String clientId, String advertiserId) {
				WeltarenGetPoints.startGetPoints();
				WeltarenGetPoints.getPointsInternalExecute(activity, appId, clientId, secret, listener);
			}
		};
	}

	public static void countOffers(Activity activity, String appId, String userId, String customParams, String usrStat, String level, WeltarenCountListener listener) {
		// A null ad type makes count request the offers URL and answer through onOffersCount.
		count(activity, null, appId, userId, customParams, usrStat, level, listener);
	}

	public static void countPopups(Activity activity, WeltarenAdType adType, String appId, String userId, String customParams, String usrStat, String level, WeltarenCountListener listener) {
		count(activity, adType, appId, userId, customParams, usrStat, level, listener);
	}

	/**
	 * Counts the offers, or with an ad type the popups of that type.
	 */
	private static void count(final Activity activity, final WeltarenAdType adType, final String appId, String userId, final String customParams, final String usrStat, final String level, final WeltarenCountListener listener) {
		new VerifiedCall(activity, appId, userId) {
			@Override
			void run(String clientId, String advertiserId) {
				// Example: a null adType picks COUNT_OFFERS_URL_FORMAT with an empty adType
				// parameter; VIDEO picks COUNT_POPUPS_URL_FORMAT with adType=1, its ordinal.
				String format = adType == null ? WeltarenUtils.COUNT_OFFERS_URL_FORMAT : WeltarenUtils.COUNT_POPUPS_URL_FORMAT;
				// The hash argument is null, so the hash parameter is sent empty.
				String url = WeltarenUtils.getFinalAdRequestUrl(format, adType, appId, clientId, customParams, usrStat, level, advertiserId, null);
				WeltarenServer.doGetJSON(activity, url, new WeltarenServer.JSONTaskFinishedListener() {
					@Override
					public void finishedLoadingJSON(JSONObject json) {
						// A missing count reads as 0, so a response without one reports zero
						// rather than an error.
						int count = json.optInt("count");
						if (adType == null) {
							listener.onOffersCount(count);
						} else {
							listener.onPopupCount(count);
						}
					}

					@Override
					public void error(Exception e) {
						// Every request failure is reported as the server error, and the exception
						// itself is not passed on.
						listener.onError(WeltarenError.API_ERROR_SERVER);
					}
				});
			}
		};
	}

	public static void showPopup(Activity activity, WeltarenAnimation animation, String appId, String userId, String customParams, String usrStat, String level, WeltarenAdType adType) {
		popup(activity, animation, appId, userId, customParams, usrStat, level, adType, true);
	}

	public static void showNonIncentivisedPopup(Activity activity, WeltarenAnimation animation, String appId, String userId, String customParams, String usrStat, String level, WeltarenAdType adType) {
		// Same request as showPopup; only the incentivised extra given to the popup activity
		// differs.
		popup(activity, animation, appId, userId, customParams, usrStat, level, adType, false);
	}

	/**
	 * Shows the server's first popup offer of that ad type.
	 */
	private static void popup(final Activity activity, final WeltarenAnimation animation, final String appId, String userId, final String customParams, final String usrStat, final String level, final WeltarenAdType adType, final boolean incentivised) {
		new VerifiedCall(activity, appId, userId) {
			@Override
			void run(final String clientId, String advertiserId) {
				String url = WeltarenUtils.getFinalAdRequestUrl(WeltarenUtils.POPUP_URL_FORMAT, adType, appId, clientId, customParams, usrStat, level, advertiserId, null);
				WeltarenServer.doGetJSON(activity, url, new WeltarenServer.JSONTaskFinishedListener() {
					@Override
					public void finishedLoadingJSON(JSONObject json) {
						JSONArray offers = json.optJSONArray("offers");
						// An empty or missing offers array calls error with null, which the error
						// method turns into API_ERROR_NO_OFFERS instead of API_ERROR_SERVER.
						if (offers == null || offers.length() == 0) {
							error(null);
							return;
						}
						WeltarenOffer offer = new WeltarenOffer(offers.optJSONObject(0), json.optString("creditsSingular"),
								json.optString("creditsPlural"), "http:" + json.optString("creditsUrlImg"));
						Intent intent = new Intent(activity, OfferAppDescriptionPopupActivity.class);
						// WeltarenOffer is Parcelable, which lets it travel as an intent extra.
						intent.putExtra("OFFER_EXTRA", offer);
						intent.putExtra("ANIMATION_EXTRA", animation);
						intent.putExtra(OfferAppDescriptionPopupActivity.APP_ID_EXTRA, appId);
						intent.putExtra(OfferAppDescriptionPopupActivity.CLIENT_ID_EXTRA, clientId);
						intent.putExtra(OfferAppDescriptionPopupActivity.INCENTIVISED_EXTRA, incentivised);
						activity.startActivity(intent);
						// The event fires right after startActivity is requested, before the popup
						// activity has started.
						if (sEventListener != null) {
							sEventListener.onShowPopup();
						}
					}

					@Override
					public void error(Exception e) {
						if (sEventListener != null) {
							sEventListener.onError(e == null ? WeltarenError.API_ERROR_NO_OFFERS : WeltarenError.API_ERROR_SERVER);
						}
					}
				});
			}
		};
	}

	public static void getSponsoredBy(final Activity activity, final String appId, String userId, final String customParams, final String usrStat, final String level, final WeltarenSponsoredByListener listener, final boolean showDefault) {
		new VerifiedCall(activity, appId, userId) {
			@Override
			void run(String clientId, String advertiserId) {
				String url = WeltarenUtils.getFinalAdRequestUrl(WeltarenUtils.SPONSORED_BY_URL_FORMAT, null, appId, clientId, customParams, usrStat, level, advertiserId, null);
				WeltarenServer.doGetJSON(activity, url, new WeltarenServer.JSONTaskFinishedListener() {
					@Override
					public void finishedLoadingJSON(JSONObject json) {
						WeltarenSponsoredBy sponsoredBy;
						try {
							// getString, getDouble and getInt throw when a field is missing, so
							// any absent field sends the whole response to error and nothing is
							// shown.
							sponsoredBy = new WeltarenSponsoredBy(json.getString("imageUrl"), json.getString("clickUrl"), json.getString("tokenName"),
									json.getString("brandName"), json.getDouble("tokenAmount"), WeltarenAdType.fromOrdinal(json.getInt("adType")));
						} catch (JSONException e) {
							error(e);
							return;
						}
						if (listener != null) {
							listener.onReady(sponsoredBy);
						}
						// This is independent of the listener: with both set, the listener gets
						// the offer and the SDK's own dialog also shows it.
						if (showDefault) {
							SponsoredByDialog.show(activity, sponsoredBy);
						}
					}

					@Override
					public void error(Exception e) {
						// Errors go to the listener passed in when there is one, otherwise to the
						// shared event listener, never to both.
						if (listener != null) {
							listener.onError(WeltarenError.API_ERROR_SERVER);
						} else if (sEventListener != null) {
							sEventListener.onError(WeltarenError.API_ERROR_SERVER);
						}
					}
				});
			}
		};
	}

	/**
	 * Shows the given sponsored-by offer; a missing one (the app's JSON did not read) is reported
	 * instead.
	 */
	public static void showSponsoredBy(final Activity activity, String appId, String userId, String customParams, String usrStat, String level, final WeltarenSponsoredBy sponsoredBy) {
		// Checked before verification, so a null offer is reported at once without contacting the
		// verifier.
		if (sponsoredBy == null) {
			if (sEventListener != null) {
				sEventListener.onError(WeltarenError.ERROR_SPONSORED_BY_OBJECT_INVALID);
			}
			return;
		}
		new VerifiedCall(activity, appId, userId) {
			@Override
			void run(String clientId, String advertiserId) {
				SponsoredByDialog.show(activity, sponsoredBy);
			}
		};
	}
}
