package com.weltaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;

import com.weltaren.model.WeltarenAdType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shared helpers of the SDK: request URLs, hashing, the client id, files, and screen metrics.
 */
public class WeltarenUtils {

	private static final String TAG = "WeltarenUtils";

	/**
	 * The request parameters every ad request carries, in the order getFinalAdRequestUrl formats
	 * them.
	 */
	private static final String AD_REQUEST_QUERY = "appId=%1$s&clientId=%2$s&adType=%3$s&customParams=%4$s&usrStat=%5$s&level=%6$s&advertiserId=%7$s&hash=%8$s&locale=%9$s&sdkVer=%10$s";

	// Request URL formats, rebuilt from the configured base URL by refreshFormats
	public static String OFFERS_URL_FORMAT;
	/**
	 * All of these are null until refreshFormats runs, and String.format with a null format
	 * throws.
	 */
	public static String POPUP_URL_FORMAT;
	public static String COUNT_OFFERS_URL_FORMAT;
	public static String COUNT_POPUPS_URL_FORMAT;
	public static String GET_POINTS_URL_FORMAT;
	public static String SPONSORED_BY_URL_FORMAT;
	public static String CLOSED_OFFER_URL_FORMAT;

	/**
	 * Pixels per density unit. It stays 1 until initScaleFactor runs, and classes that read it
	 * when they load keep the value they saw.
	 */
	public static float DP_MULTIPLIER = 1;
	/**
	 * In pixels; it stays 0 until initActionBarHeight finds a value in the theme.
	 */
	public static float ACTION_BAR_HEIGHT = 0;
	/**
	 * Until initMaxScreenPixelsForText runs, getScreenPercentPixels returns 0.
	 */
	private static int sMaxScreenPixelsForText = 0;

	public static void refreshFormats() {
		String base = WeltarenConfig.getBaseURL();
		OFFERS_URL_FORMAT = base + "offers?" + AD_REQUEST_QUERY;
		POPUP_URL_FORMAT = base + "popup?" + AD_REQUEST_QUERY;
		COUNT_OFFERS_URL_FORMAT = base + "count/offers?" + AD_REQUEST_QUERY;
		COUNT_POPUPS_URL_FORMAT = base + "count/popups?" + AD_REQUEST_QUERY;
		GET_POINTS_URL_FORMAT = base + "points?" + AD_REQUEST_QUERY;
		SPONSORED_BY_URL_FORMAT = base + "sponsoredby?" + AD_REQUEST_QUERY;
		// This format takes none of the ad request parameters, and its time is a long for %d.
		CLOSED_OFFER_URL_FORMAT = base + "closed?appId=%s&clientId=%s&time=%d";
	}

	/**
	 * Fills one of the request formats; null values are sent empty and the ad type as its ordinal.
	 */
	public static String getFinalAdRequestUrl(String format, WeltarenAdType adType, String appId, String clientId, String customParams, String usrStat, String level, String advertiserId, String hash) {
		// The ad type goes as its ordinal, so VIDEO is sent as "1". Locale and SDK version are
		// added to every request. A null hash is sent empty.
		return String.format(format, encode(appId), encode(clientId), adType == null ? "" : String.valueOf(adType.ordinal()),
				encode(customParams), encode(usrStat), encode(level), encode(advertiserId), encode(hash),
				encode(Locale.getDefault().getLanguage()), encode(Weltaren.VERSION));
	}

	private static String encode(String value) {
		try {
			// Form encoding: "a b&c" becomes "a+b%26c". UTF-8 is a required charset, so the catch
			// returns "" only in theory.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * @return the lower case hex MD5 of the text's UTF-8 bytes
	 */
	public static String md5(String text) {
		try {
			// A null text throws here and yields "". The & 0xff keeps negative bytes from
			// sign-extending: (byte) -1 becomes "ff". 16 digest bytes give 32 characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The id of this device's user when the app gives none: made once and kept in the SDK's
	 * preferences.
	 */
	public static synchronized String generateClientId(Context context) {
		// Synchronized, so two first calls in one process cannot store two different ids. commit()
		// writes before returning. Clearing the app's data makes a new id.
		SharedPreferences prefs = context.getSharedPreferences(WeltarenConfig.PREFS_FILE.get(), Context.MODE_PRIVATE);
		String clientId = prefs.getString(WeltarenConfig.PREFS_DEVICE_ID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString();
			prefs.edit().putString(WeltarenConfig.PREFS_DEVICE_ID, clientId).commit();
		}
		return clientId;
	}

	public static String getLocale(Context context) {
		// This is the configuration locale, which can differ from the Locale.getDefault() sent in
		// ad requests.
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * @return the file under getFilesDir(), or null when it does not exist
	 */
	public static File getFile(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		return file.exists() ? file : null;
	}

	/**
	 * Unpacks a zip that lies under getFilesDir() into that folder.
	 */
	public static boolean unzip(Context context, String zipFileName) {
		File dir = context.getFilesDir();
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, zipFileName)));
			try {
				byte[] buffer = new byte[4096];
				ZipEntry entry;
				while ((entry = zip.getNextEntry()) != null) {
					File out = new File(dir, entry.getName());
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// Parent folders are made for each file, since a zip may list files without
					// their directory entries.
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						int count;
						while ((count = zip.read(buffer)) != -1) {
							os.write(buffer, 0, count);
						}
					} finally {
						// Only this entry's output is closed; the zip stream stays open for the
						// next entry.
						os.close();
					}
				}
			} finally {
				zip.close();
			}
			// True only if every entry was written. A failure part-way leaves the files already
			// written in place.
			return true;
		} catch (Exception e) {
			if (Weltaren.verbose) Log.e(TAG, "unzip failed", e);
			return false;
		}
	}

	public static boolean deleteFile(Context context, String fileName) {
		return new File(context.getFilesDir(), fileName).delete();
	}

	public static void initScaleFactor(Activity activity) {
		// For example, density 2.0 makes 1 dp equal 2 px.
		DP_MULTIPLIER = activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * Reads the theme's action bar size; without one the height stays as it was.
	 */
	public static void initActionBarHeight(Activity activity) {
		TypedValue tv = new TypedValue();
		// When the theme has no actionBarSize, the previous height is kept.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			ACTION_BAR_HEIGHT = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		}
	}

	/**
	 * Text sizes are fractions of the screen's shorter side, so they stay the same when it turns.
	 */
	public static void initMaxScreenPixelsForText(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// For example, 1080x1920 gives 1080, and getScreenPercentPixels(0.05f) then returns 54.
		sMaxScreenPixelsForText = Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static float getScreenPercentPixels(float fraction) {
		return sMaxScreenPixelsForText * fraction;
	}

	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	public static StateListDrawable createDrawable(Bitmap idle, Bitmap pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first matching state, so pressed must come before the
		// wildcard, which matches every state.
		drawable.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(pressed));
		drawable.addState(StateSet.WILD_CARD, new BitmapDrawable(idle));
		return drawable;
	}

	/**
	 * Tells the server how long an offer was shown before the user closed it.
	 */
	public static void internalClosedOffer(Context context, String appId, String clientId, long millis) {
		// Locale.US keeps the digits of the time ASCII.
		String url = String.format(Locale.US, CLOSED_OFFER_URL_FORMAT, encode(appId), encode(clientId), millis);
		// Fire and forget: no listener, so the result is ignored.
		WeltarenServer.doGet(context, url, null);
	}

	public static void showOptOutDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OPT_OUT_TITLE, WeltarenLocalisation.DEFAULT_OPT_OUT_TITLE))
				.setMessage(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OPT_OUT_TEXT, WeltarenLocalisation.DEFAULT_OPT_OUT_TEXT))
				.setPositiveButton(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OK, WeltarenLocalisation.DEFAULT_OK), null)
				.show();
	}

	public interface AdvertiserIdListener {
		public void finishedRetrievingAdvertiserId(String advertiserId);
		public void failedRetrievingAdvertiserId(WeltarenError error);
	}

	/**
	 * Asks Google Play services for the advertising id off the main thread and reports on it.
	 */
	public static class AdvertisingIdClient {

		public static void getAdvertisingId(final Activity activity, final AdvertiserIdListener listener) {
			// getAdvertisingIdInfo blocks and must not run on the main thread, hence the
			// AsyncTask.
			new AsyncTask<Void, Void, Object>() {
				@Override
				protected Object doInBackground(Void... params) {
					try {
						com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
								com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity);
						// Limited ad tracking is reported as an opt-out, and the id is not sent.
						if (info.isLimitAdTrackingEnabled()) {
							return WeltarenError.API_ERROR_USER_OPT_OUT;
						}
						return info.getId();
					} catch (Exception e) {
						if (Weltaren.verbose) Log.e(TAG, "advertising id", e);
						return WeltarenError.API_ERROR_ADVERTISER_ID;
					}
				}

				@Override
				protected void onPostExecute(Object result) {
					// The result is either a WeltarenError or the id string. This runs on the main
					// thread.
					if (result instanceof WeltarenError) {
						listener.failedRetrievingAdvertiserId((WeltarenError) result);
					} else {
						listener.finishedRetrievingAdvertiserId((String) result);
					}
				}
			}.execute();
		}
	}
}
