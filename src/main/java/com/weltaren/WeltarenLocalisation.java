package com.weltaren;

import android.content.Context;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.model.WeltarenOffer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for localisation.<br>
 * Translations are loaded from the server; hard coded defaults are used as fallback.<br>
 * Not thread-safe.
 */
public class WeltarenLocalisation {
	
	private static JSONObject translations;

	public static final String LOCAL_KEY_DOWNLOADING = "DOWNLOADING"; //apk downloading toast
	public static final String LOCAL_KEY_INSTALL = "INSTALL"; //install button
	public static final String LOCAL_KEY_OK = "OK"; //ok button
	public static final String LOCAL_KEY_CANCEL = "CANCEL"; //cancel button
	
	
	public static final String LOCAL_KEY_ALL = "ALL"; //all category
	public static final String LOCAL_KEY_APPS = "APPS"; //apps category
	public static final String LOCAL_KEY_VIDEOS = "VIDEOS"; //videos category

	public static final String LOCAL_KEY_VIDEO = "VIDEO"; //video tag
	public static final String LOCAL_KEY_EARN = "EARN"; //earn tag
	public static final String LOCAL_KEY_OFFERS = "OFFERS"; //offers tag
	public static final String LOCAL_KEY_NO_OFFERS_OW = "NO_OFFERS_OW"; //no offers message
	
	public static final String LOCAL_KEY_PRICE_FREE = "FREE"; //free tag
	public static final String LOCAL_KEY_PRICE_PAID = "PAID"; //paid tag
	public static final String LOCAL_KEY_PRICE_SUBSCRIPTION = "SUBSCRIPTION"; //subscription tag
	
	public static final String LOCAL_KEY_SMS = "SMS"; //sms tag
	public static final String LOCAL_KEY_SUPPORT = "SUPPORT"; //support button
	public static final String LOCAL_KEY_PRIVACY = "PRIVACY"; //privacy button
	public static final String LOCAL_KEY_TERMS_OF_SERVICE = "TERMS"; //terms button
	public static final String LOCAL_KEY_OPT_OUT_TITLE = "OPT_OUT_TITLE"; //opt-out title
	public static final String LOCAL_KEY_OPT_OUT_TEXT = "ANDROID_OPT_OUT_TEXT"; //opt-out text
	
	
	public static final String DEFAULT_ALL = "All";
	public static final String DEFAULT_APPS = "Apps";
	public static final String DEFAULT_VIDEOS = "Videos";

	public static final String DEFAULT_VIDEO = "Video";
	public static final String DEFAULT_EARN = "Earn";
	public static final String DEFAULT_OFFERS = "Offers";
	public static final String DEFAULT_NO_OFFERS_OW = "No Offers";

	public static final String DEFAULT_FREE = "Free";
	public static final String DEFAULT_PAID = "Paid";
	public static final String DEFAULT_SUBSCRIPTION = "Subscription";
	
	public static final String DEFAULT_SMS = "SMS";
	public static final String DEFAULT_APK_DOWNLOADING_TOAST = "Downloading...";
	public static final String DEFAULT_INSTALL = "Install";
	public static final String DEFAULT_PRIVACY = "Privacy";
	public static final String DEFAULT_SUPPORT = "Support";
	public static final String DEFAULT_TERMS_OF_SERVICE = "Terms Of Service";
	public static final String DEFAULT_OK = "Ok";
	public static final String DEFAULT_CANCEL = "Cancel";
	public static final String DEFAULT_OPT_OUT_TITLE = "Mobile ad tracking";
	public static final String DEFAULT_OPT_OUT_TEXT = "Your device is not Ads enabled. Please go to Google Settings -> Ads and enable ad tracking.";
	
	private static HashMap<String, String> mLocalisationHashMap;
	
	private static final String	TAG = "WeltarenLocalisation";
	
	private static final int MAX_ATTEMPTS = 1;
	
	public interface LocalisationInitListener{
		public void localisationLoadedSuccessfully();
		public void localisationFailed(Exception e);
	}

	/**
	 * Rebuilds the default map before the request, so hard-coded values are available even if the
	 * fetch fails. The listener is called back on the main thread after the request ends. On
	 * success, the whole translations object is replaced.
	 */
	public static void init(Context context , final LocalisationInitListener listener){
		//init key-value default data
		initLocalisationHashMap(); 
		
		// The locale string is appended directly to the configured URL, so that URL must end where
		// the locale segment belongs.
		String urlTranslations = WeltarenConfig.getLocalisationURL()+WeltarenUtils.getLocale(context);

		WeltarenServer.doGetJSON(context, urlTranslations, new WeltarenServer.JSONTaskFinishedListener()
		{
			@Override
			public void error(Exception e)
			{
				listener.localisationFailed(e);
				if (Weltaren.verbose)
					e.printStackTrace();
			}

			@Override
			public void finishedLoadingJSON(JSONObject result)
			{
				// Later getLocalisedString calls read from this object. An earlier result, if any,
				// is discarded.
				translations = result;
				listener.localisationLoadedSuccessfully();
			}
		});
	}
	
	/**
	 * Methods that returns a localised string by a given local key. If no translations were loaded the given default
	 * 		value is returned; if the key is missing in the translations the pre-configured hard coded string
	 * 		for the given key (default constant value) is returned
	 * @param localKey
	 * 		<b>Possible local keys:</b>
	 * 		<ul>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_DOWNLOADING}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_INSTALL}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_OK}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_ALL}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_APPS}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_VIDEOS}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_VIDEO}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_EARN}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_OFFERS}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_NO_OFFERS_OW}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_PRICE_FREE}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_PRICE_PAID}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_PRICE_SUBSCRIPTION}</li>
	 * 			<li>{@link WeltarenLocalisation#LOCAL_KEY_SMS}</li>
	 * 		</ul>
	 */
	public static String getLocalisedString(String localKey, String defaultValue)
	{
		// getString throws JSONException for a missing key rather than returning null, so a key
		// absent from the server data falls to the catch and yields the hard-coded default from
		// the map, not the caller's defaultValue.
		try
		{
			// Until init's request succeeds, translations is null and the caller's defaultValue is
			// returned unchanged.
			if(translations!=null){
				if(translations.getString(localKey)!=null)
					defaultValue=translations.getString(localKey);
			}
		}
		catch (JSONException e)
		{
			// This is null for a key that has no entry in mLocalisationHashMap.
			defaultValue = getDefaultValueForKey(localKey);
		}
		
		return defaultValue;
	}
	
	/**
	 * Creates a new map on every call. Putting the same key twice, as with LOCAL_KEY_APPS, leaves
	 * a single entry.
	 */
	private static void initLocalisationHashMap(){
		mLocalisationHashMap = new HashMap<String, String>();
		mLocalisationHashMap.put(LOCAL_KEY_DOWNLOADING, DEFAULT_APK_DOWNLOADING_TOAST);
		mLocalisationHashMap.put(LOCAL_KEY_EARN, DEFAULT_EARN);
		mLocalisationHashMap.put(LOCAL_KEY_PRIVACY, DEFAULT_PRIVACY);
		mLocalisationHashMap.put(LOCAL_KEY_PRICE_SUBSCRIPTION, DEFAULT_SUBSCRIPTION);
		mLocalisationHashMap.put(LOCAL_KEY_APPS, DEFAULT_APPS);
		mLocalisationHashMap.put(LOCAL_KEY_PRICE_FREE, DEFAULT_FREE);
		mLocalisationHashMap.put(LOCAL_KEY_PRICE_PAID, DEFAULT_PAID);
		mLocalisationHashMap.put(LOCAL_KEY_TERMS_OF_SERVICE, DEFAULT_TERMS_OF_SERVICE);
		mLocalisationHashMap.put(LOCAL_KEY_INSTALL, DEFAULT_INSTALL);
		mLocalisationHashMap.put(LOCAL_KEY_OPT_OUT_TEXT, DEFAULT_OPT_OUT_TEXT);
		mLocalisationHashMap.put(LOCAL_KEY_OPT_OUT_TITLE, DEFAULT_OPT_OUT_TITLE);
		mLocalisationHashMap.put(LOCAL_KEY_CANCEL, DEFAULT_CANCEL);
		mLocalisationHashMap.put(LOCAL_KEY_ALL, DEFAULT_ALL);
		mLocalisationHashMap.put(LOCAL_KEY_NO_OFFERS_OW, DEFAULT_NO_OFFERS_OW);
		mLocalisationHashMap.put(LOCAL_KEY_SMS, DEFAULT_SMS);
		mLocalisationHashMap.put(LOCAL_KEY_VIDEO, DEFAULT_VIDEO);
		mLocalisationHashMap.put(LOCAL_KEY_VIDEOS, DEFAULT_VIDEOS);
		mLocalisationHashMap.put(LOCAL_KEY_SUPPORT, DEFAULT_SUPPORT);
		mLocalisationHashMap.put(LOCAL_KEY_OFFERS, DEFAULT_OFFERS);
		mLocalisationHashMap.put(LOCAL_KEY_OK, DEFAULT_OK);
		mLocalisationHashMap.put(LOCAL_KEY_APPS, DEFAULT_APPS);
	}
	

	
	/**
	 * Builds the map lazily, so this works even if init was never called.
	 */
	public static String getDefaultValueForKey(String key){
		if(mLocalisationHashMap == null){
			initLocalisationHashMap();
		}
		return mLocalisationHashMap.get(key);
	}

	/**
	 * @param offer
	 * 		the offer to check. see {@link WeltarenAdType} for the list of supported types.
	 * @return
	 *	<pre>
	 *			price term
	 *				for:				return:
	 *				{@link WeltarenAdType#PURCHASE}			{@link WeltarenLocalisation#DEFAULT_PAID}
	 *				{@link WeltarenAdType#FREE_TRIAL}				{@link WeltarenLocalisation#DEFAULT_FREE}
	 *				{@link WeltarenAdType#REGISTRATION}				{@link WeltarenLocalisation#DEFAULT_FREE}
	 *				{@link WeltarenAdType#MOBILE_CONTENT}				{@link WeltarenLocalisation#DEFAULT_SMS}
	 *				{@link WeltarenAdType#VIDEO}					{@link WeltarenLocalisation#DEFAULT_VIDEO}
	 *				{@link WeltarenAdType#APP_INSTALL}					the price as string
	 *				otherwise or null offer					empty string
	 *	</pre>
	 */
	public static String priceTermStringForOffer(final WeltarenOffer offer){
		// A null offer gives the empty string; any type not listed below also leaves the initial
		// empty string.
		if(offer == null){
			return "";
		}
		
		final WeltarenAdType adType = offer.getType();
		String priceTerm = "";
		
		switch (adType) {
			case PURCHASE:
				// Each localised lookup passes the map default, so an unloaded or missing
				// translation still gives the English text.
				priceTerm = getLocalisedString(LOCAL_KEY_PRICE_PAID, getDefaultValueForKey(LOCAL_KEY_PRICE_PAID));
				break;
			case FREE_TRIAL:
				priceTerm = getLocalisedString(LOCAL_KEY_PRICE_FREE, getDefaultValueForKey(LOCAL_KEY_PRICE_FREE));
				break;
			// Registration shares the FREE key with free trials.
			case REGISTRATION:
				priceTerm = getLocalisedString(LOCAL_KEY_PRICE_FREE, getDefaultValueForKey(LOCAL_KEY_PRICE_FREE));
				break;
			case MOBILE_CONTENT:
				priceTerm = getLocalisedString(LOCAL_KEY_SMS, getDefaultValueForKey(LOCAL_KEY_SMS));
				break;
			case VIDEO:
				priceTerm = getLocalisedString(LOCAL_KEY_VIDEO, getDefaultValueForKey(LOCAL_KEY_VIDEO));
				break;
			// Unlike the other types, the price comes straight from the offer and is not
			// localised.
			case APP_INSTALL:
				priceTerm = offer.getPrice();
				break;
			default:
				break;
		}
		
		return priceTerm;
	}
}
