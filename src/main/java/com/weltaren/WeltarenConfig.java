/*
 * Fetches the SDK's JSON configuration from a live or staging URL, chosen by Weltaren.staging and
 * tagged with the SDK version as a query argument. On success the parsed URLs and asset list go
 * into static fields that the getters expose, and WeltarenAssets.init relies on them. Until then
 * the URLs are "" and the asset list is null. WeltarenUtils.refreshFormats then runs, and the
 * listener hears of success. A network error or any missing key ends in configurationFailed
 * instead.
 */
package com.weltaren;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the configuration information for the SDK from a weltaren specified 
 * URL and stores the information for use in other Weltaren Types.
 */
public class WeltarenConfig
{
	private static final String TAG = "WeltarenConfig";
	
    // Preferences Key
    public static final String PREFS_DEVICE_ID = "client_id";

    // Preferences file name
    public static final AtomicReference<String> PREFS_FILE = new AtomicReference<String>("weltaren.xml");

    // Configuration URL
    private static final String CONFIG_URL_KEY_SDK_VER = "sdkVer";
    /**
     * The system property "weltaren.config.host" (such as "http://127.0.0.1:8080"), where set
     * before this class loads, replaces the host of both config URLs.
     */
    private static final String CONFIG_HOST = System.getProperty("weltaren.config.host", "https://static.weltaren.com");
    /**
     * Built once when the class loads, from CONFIG_HOST and Weltaren.getVersionNumber(); later
     * changes to either are not seen.
     */
    private static String CONFIG_STAGING_URL =
            CONFIG_HOST + "/SDK/Android/" + Weltaren.getVersionNumber() + "/android_config_staging.php";
    private static String CONFIG_LIVE_URL =
            CONFIG_HOST + "/SDK/Android/" + Weltaren.getVersionNumber() + "/android_config_live.php";

    // Configuration Keys
    public static final String BASE_URL_KEY = "weltaren_base_url";
    public static final String ASSETS_URL_KEY = "assets_url";
    public static final String SUPPORT_URL_KEY = "weltaren_base_support";
    public static final String LOCALISATION_URL_KEY = "weltaren_localisation_url_key";
    public static final String TERMS_URL_KEY = "weltaren_terms_url_key";
    public static final String PRIVACY_URL_KEY = "weltaren_privacy_url_key";
    public static final String ASSET_LIST_KEY = "asset_list_key";

    // Configuration Values
    private static String BASE_URL = "";
    /**
     * Empty until init succeeds; getAssetsURL passes this straight to WeltarenAssets.
     */
    private static String ASSETS_URL = "";
    private static String SUPPORT_URL = "";
    private static String LOCALISATION_URL = "";
	private static String TERMS_URL = "";
	private static String PRIVACY_URL = "";
    /**
     * Stays null until init succeeds, and getAssetList returns this list itself, not a copy.
     */
    private static List<String> ASSET_LIST = null;

    private static String DEFAULT_CURRENCY_SINGULAR = "Token";
    private static String DEFAULT_CURRENCY_PLURAL = "Tokens";

    public static String getLocalisationURL() {
        return LOCALISATION_URL;
    }

    public static String getAssetsURL() {
        return ASSETS_URL;
    }
    
    public static String getBaseURL() {
    	return BASE_URL;
    }

    public static String getSupportBaseURL() {
        return SUPPORT_URL;
    }
    
    public static String getTermsURL() {
		return TERMS_URL;
    	
    }
    
    public static String getPrivacyURL() {
    	return PRIVACY_URL;
    }

    public static List<String> getAssetList() {
        return ASSET_LIST;
    }
    
    public static void init(Context context, final ConfigInitListener listener)
    {	
    	// Example: with VERSION "3.1", the live URL gets "?sdkVer=3.1" appended.
    	final String configUrl = getConfigUrl(new Pair<String, String>(CONFIG_URL_KEY_SDK_VER, Weltaren.VERSION));
    	
    	if(Weltaren.verbose) {
    		Log.i(TAG, "config_url: " + configUrl);
    	}
    	
    	WeltarenServer.doGetJSON(context, configUrl, new WeltarenServer.JSONTaskFinishedListener() {

            @Override
            public void finishedLoadingJSON(JSONObject result) {
            	
                // Fields are assigned one by one. If a later key is missing, getString throws
                // JSONException and the earlier fields keep their new values.
                try {
            		BASE_URL = result.getString(BASE_URL_KEY);
            		ASSETS_URL = result.getString(ASSETS_URL_KEY);
            		SUPPORT_URL = result.getString(SUPPORT_URL_KEY);
            		LOCALISATION_URL = result.getString(LOCALISATION_URL_KEY);
            		TERMS_URL = result.getString(TERMS_URL_KEY);
            		PRIVACY_URL = result.getString(PRIVACY_URL_KEY);
            		
            		JSONArray assetsList = result.getJSONArray(ASSET_LIST_KEY);
                    
            		// clean the list for use
                    ASSET_LIST = new ArrayList<String>();
                    // A new list is built on each success, so a list reference taken before stays
                    // unchanged.
                    for(int i=0; i < assetsList.length(); i++) {
                        ASSET_LIST.add(assetsList.getString(i));
                    }
                    
                    if(Weltaren.verbose) {
                    	Log.i(TAG, "ASSET_LIST " + ASSET_LIST.size());
                    }
                    
                    // initialise the strings util with the updated formating
                    WeltarenUtils.refreshFormats();
                    
            		// Called only after every field and the asset list are set and formats are
            		// refreshed.
            		listener.configurationLoadedSuccessfully();
            	
            	} catch (JSONException e) {
            		listener.configurationFailed(e);
            		
            		if(Weltaren.verbose) {
            			e.printStackTrace();
            		}
            	}
            }

            @Override
            public void error(Exception e) {
                // Network or parse errors from WeltarenServer arrive here and reach the same
                // failure callback as a bad JSON key.
                listener.configurationFailed(e);
                
        		if(Weltaren.verbose) {
        			e.printStackTrace();
        		}
            }
        });
    }

    /**
     * Appends each pair as "first=second" after one '?', joined by '&'. Values are added without
     * URL encoding. With no pairs the base URL is returned unchanged.
     */
    private static String getConfigUrl(Pair<String, String>... formatArguments)
    {
        // Start with the appropriate url and append formatArguments to it
        String baseUrl = Weltaren.staging ? CONFIG_STAGING_URL : CONFIG_LIVE_URL;
            
        final StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        if (formatArguments.length != 0) {
            sb.append('?');
            for (int i = 0; i < formatArguments.length; i++) {
                sb.append(formatArguments[i].first + '=' + formatArguments[i].second);
                if (i < formatArguments.length - 1) {
                    sb.append('&');
                }
            }
        }

        return sb.toString();
    }

    /**
     * Exactly one method is called per init: success after the configuration is stored, or failure
     * with its cause.
     */
    public interface ConfigInitListener {
        /**
         * Notifies that configuration was loaded successfully.
         */
        public abstract void configurationLoadedSuccessfully();
        
        /**
         * Notifies that the configuration has failed, and we cannot continue.
         * @param error - the exception that caused the failure.
         */
        public abstract void configurationFailed(Exception error);
    }

}
