/*
 * Prepares the bitmaps and font that the offer wall draws, using the file list and download URL
 * that WeltarenConfig has already fetched. init builds fresh holders keyed by file name, then
 * checks that WeltarenUtils can find every listed file. If all are found, it decodes them at once.
 * Otherwise an AsyncTask downloads and unzips an archive, and ZipDownLoadListener starts the same
 * loading once that succeeds. Loading walks the list in order, filling holders for ".png" names
 * and ALEF for "alef.ttf". It reports false to the caller at the first failure, or true when the
 * loaded count reaches the list size.
 */
package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.BitmapHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Handles loading assets for the Weltaren Offer Wall Rendering and layout 
 */
public class WeltarenAssets
{
	private static final String TAG = "WeltarenAssets";
	
	/**
	 * Count of list entries handled so far in the current init; init resets it, and loadAssets
	 * reports success when it equals ASSETS_NEEDED.
	 */
	private static int ASSETS_LOADED = 0;
	/**
	 * Size of the configured asset list at init time.
	 */
	private static int ASSETS_NEEDED = 0;
	private static String ASSETS_URL = null;


	/**
	 * Maps each known file name to its public holder, so loadBitmap can find where a decoded image
	 * goes.
	 */
	private static HashMap<String, BitmapHolder> mAssetsHashMap;

	/**
	 * File names from WeltarenConfig; they drive both the presence check and the load loop.
	 */
	private static List<String> ZIP_CONTENTS = null;

	// loading
	private static final String LOADING_ICON_FILE_NAME = "ic_loading.png";
	/**
	 * Each public holder is replaced by a new object on every init, so a reference kept from an
	 * earlier init will not see newly loaded bitmaps.
	 */
	public static BitmapHolder LOADING_ICON;

	// top header static
	private static final String WELTAREN_ICON_FILE_NAME = "ic_weltaren_icon.png";
	public static BitmapHolder WELTAREN_ICON;

	// close static
	private static final String CLOSE_ICON_FILE_NAME = "ic_close_button.png";
	public static BitmapHolder CLOSE_ICON;

	// tabs button
	private static final String SUPPORT_IDLE_ICON_FILE_NAME = "ic_support_idle.png";
	public static BitmapHolder SUPPORT_IDLE_ICON;

	private static final String SUPPORT_PRESSED_ICON_FILE_NAME = "ic_support_pressed.png";
	public static BitmapHolder SUPPORT_PRESSED_ICON;

	private static final String OFFERS_IDLE_ICON_FILE_NAME = "ic_offers_idle.png";
	public static BitmapHolder OFFERS_IDLE_ICON;

	private static final String OFFERS_PRESSED_ICON_FILE_NAME = "ic_offers_pressed.png";
	public static BitmapHolder OFFERS_PRESSED_ICON;

	// offer filter
	private static final String OFFERS_FILTER_ICON_IDLE_FILE_NAME = "ic_action_filter_idle.png";
	public static BitmapHolder OFFERS_FILTER_ICON_IDLE;

	private static final String OFFERS_FILTER_ICON_PRESSED_FILE_NAME = "ic_filter_pressed.png";
	public static BitmapHolder OFFERS_FILTER_ICON_PRESSED;

	// offer options
	private static final String OFFERS_FILTER_ALL_ICON_FILE_NAME = "ic_filter_all.png";
	public static BitmapHolder OFFERS_FILTER_ALL_ICON;
	private static final String OFFERS_FILTER_APPS_ICON_FILE_NAME = "ic_filter_apps.png";
	public static BitmapHolder OFFERS_FILTER_APPS_ICON;
	private static final String OFFERS_FILTER_VIDEOS_ICON_FILE_NAME = "ic_filter_video.png";
	public static BitmapHolder OFFERS_FILTER_VIDEOS_ICON;

	// menu options
	private static final String MENU_ICON_FILE_NAME = "ic_menu.png";
	public static BitmapHolder MENU_ICON;
	
	private static final String TERMS_IDLE_ICON_FILE_NAME = "ic_terms_idle.png";
	public static BitmapHolder TERMS_IDLE_ICON;
	
	private static final String TERMS_PRESSED_ICON_FILE_NAME = "ic_terms_pressed.png";
	public static BitmapHolder TERMS_PRESSED_ICON;
	
	private static final String MENU_ICON_LOGO_FILE_NAME = "ic_menu_logo.png";
	public static BitmapHolder MENU_ICON_LOGO;
	
	private static final String MENU_ICON_PRIVACY_IDLE_FILE_NAME = "ic_privacy_idle.png";
	public static BitmapHolder MENU_ICON_PRIVACY_IDLE;
	
	private static final String MENU_ICON_PRIVACY_PRESSED_FILE_NAME = "ic_privacy_pressed.png";
	public static BitmapHolder MENU_ICON_PRIVACY_PRESSED;

	// offer button
	private static final String OFFER_GIFT_ICON_FILE_NAME = "ic_gift.png";
	public static BitmapHolder OFFER_GIFT_ICON;

	private static final String OFFER_SMS_ICON_FILE_NAME = "ic_SMS.png";
	public static BitmapHolder OFFER_SMS_ICON;

	private static final String OFFER_VIDEO_ICON_FILE_NAME = "ic_video.png";
	public static BitmapHolder OFFER_VIDEO_ICON;

	private static final String OFFER_DOLLAR_ICON_FILE_NAME = "ic_dollar.png";
	public static BitmapHolder OFFER_DOLLAR_ICON;

	private static final String OFFER_GOOGLE_PLAY_ICON_FILE_NAME = "ic_google_play.png";
	public static BitmapHolder OFFER_GOOGLE_PLAY_ICON;

	private static final String OFFER_STAR_FULL_ICON_FILE_NAME = "ic_star_full.png";
	public static BitmapHolder OFFER_STAR_FULL_ICON;

	private static final String OFFER_STAR_EMPTY_ICON_FILE_NAME = "ic_star_empty.png";
	public static BitmapHolder OFFER_STAR_EMPTY_ICON;
	
	private static final String OFFER_ACCUMULATION_ICON_FILE_NAME = "ic_accumulation.png"; 
	public static BitmapHolder OFFER_ACCUMULATION_ICON;

	
	/* fonts */

	private static final String ALEF_FONT_FILE_NAME = "alef.ttf";
	/**
	 * Set only when the list names "alef.ttf". If the font file cannot be parsed, it falls back to
	 * Typeface.DEFAULT.
	 */
	public static Typeface ALEF;

	/**
	 * Local name of the downloaded archive; it is also the name deleted after unzipping.
	 */
	private static final String ASSETS_ZIP_FILE_NAME = "android_assets.zip";

	/**
	 * With a non-empty list, it is called once, with false at the first failure or true after the
	 * last entry. With an empty list it is not called.
	 */
	public interface AssetsLoaderListener {
		public void finishedLoadingAssets(boolean success);
	}

	// public static methods and attributes

	public static void init(final Context context, final AssetsLoaderListener listener)
	{

		// WeltarenConfig.init must have succeeded first, because getAssetList is null before then
		// and size() would throw.
		ASSETS_URL = WeltarenConfig.getAssetsURL();
		ASSETS_LOADED = 0;
		ZIP_CONTENTS = WeltarenConfig.getAssetList();
		ASSETS_NEEDED = ZIP_CONTENTS.size();

		// Must run before any loading, because loadBitmap looks its target holder up in this map.
		setAssetsHashMap();

		// load from disk when every asset is present, otherwise download them first
		if(checkAssets(context)) {
			// Runs synchronously here, so the listener may be called before init returns.
			loadAssets(context, listener);
		}else {
			if(Weltaren.verbose) {
				Log.i(TAG, "One or more of the assets not found");
			}

	        // On this path the listener is reached later, after the background download and unzip
	        // finish.
	        DownloadAssetListener iListener = new ZipDownLoadListener(context, listener);

	        (new DownloadAsset(context, ASSETS_URL, ASSETS_ZIP_FILE_NAME, iListener)).execute();
		}
	}

	/**
	 * Only "alef.ttf" is parsed; any other ".ttf" name is merely checked. The result depends on
	 * the file existing and being readable, not on parsing, so an unparseable font still succeeds
	 * with ALEF set to the default typeface.
	 */
	private static boolean loadFont(String fileName, AssetsLoaderListener listener, File toLoadFontFile) {
		if(fileName.equals(ALEF_FONT_FILE_NAME)) {
			// try to create the font
			try {
				ALEF = Typeface.createFromFile(toLoadFontFile);
			}catch (Exception e) {
				if(Weltaren.verbose) {
					Log.i(TAG, "Exception in TypeFace.createFromFile. Localized error message: " +
							e.getLocalizedMessage());
				}
				
				ALEF = Typeface.DEFAULT;
			}
		}
		
		return (toLoadFontFile!= null && toLoadFontFile.exists() && toLoadFontFile.canRead());
	}

	private static void setAssetsHashMap() {
		mAssetsHashMap = new HashMap<String, BitmapHolder>();

		LOADING_ICON = new BitmapHolder();
		WELTAREN_ICON = new BitmapHolder();
		CLOSE_ICON = new BitmapHolder();
		SUPPORT_IDLE_ICON = new BitmapHolder();
		SUPPORT_PRESSED_ICON = new BitmapHolder();
		OFFERS_IDLE_ICON = new BitmapHolder();
		OFFERS_PRESSED_ICON = new BitmapHolder();
		TERMS_IDLE_ICON = new BitmapHolder();
		TERMS_PRESSED_ICON = new BitmapHolder();
		OFFERS_FILTER_ICON_IDLE = new BitmapHolder();
		OFFERS_FILTER_ICON_PRESSED = new BitmapHolder();
		OFFERS_FILTER_ALL_ICON = new BitmapHolder();
		OFFERS_FILTER_APPS_ICON = new BitmapHolder();
		OFFERS_FILTER_VIDEOS_ICON = new BitmapHolder();
		MENU_ICON = new BitmapHolder();
		MENU_ICON_LOGO = new BitmapHolder();
		MENU_ICON_PRIVACY_IDLE = new BitmapHolder();
		MENU_ICON_PRIVACY_PRESSED = new BitmapHolder();
		OFFER_GIFT_ICON = new BitmapHolder();
		OFFER_SMS_ICON = new BitmapHolder();
		OFFER_VIDEO_ICON = new BitmapHolder();
		OFFER_DOLLAR_ICON = new BitmapHolder();
		OFFER_GOOGLE_PLAY_ICON = new BitmapHolder();
		OFFER_STAR_FULL_ICON = new BitmapHolder();
		OFFER_STAR_EMPTY_ICON = new BitmapHolder();
		OFFER_ACCUMULATION_ICON = new BitmapHolder();
		


		// add to hash map bitmaps needed
		mAssetsHashMap.put(LOADING_ICON_FILE_NAME, LOADING_ICON);
		mAssetsHashMap.put(CLOSE_ICON_FILE_NAME, CLOSE_ICON);
		mAssetsHashMap.put(SUPPORT_IDLE_ICON_FILE_NAME, SUPPORT_IDLE_ICON);
		mAssetsHashMap.put(SUPPORT_PRESSED_ICON_FILE_NAME, SUPPORT_PRESSED_ICON);
		mAssetsHashMap.put(OFFERS_IDLE_ICON_FILE_NAME, OFFERS_IDLE_ICON);
		mAssetsHashMap.put(OFFERS_PRESSED_ICON_FILE_NAME, OFFERS_PRESSED_ICON);
		mAssetsHashMap.put(OFFERS_FILTER_ICON_IDLE_FILE_NAME, OFFERS_FILTER_ICON_IDLE);
		mAssetsHashMap.put(OFFERS_FILTER_ICON_PRESSED_FILE_NAME, OFFERS_FILTER_ICON_PRESSED);
		mAssetsHashMap.put(OFFERS_FILTER_ALL_ICON_FILE_NAME, OFFERS_FILTER_ALL_ICON);
		mAssetsHashMap.put(OFFERS_FILTER_APPS_ICON_FILE_NAME, OFFERS_FILTER_APPS_ICON);
		mAssetsHashMap.put(OFFERS_FILTER_VIDEOS_ICON_FILE_NAME, OFFERS_FILTER_VIDEOS_ICON);
		mAssetsHashMap.put(MENU_ICON_FILE_NAME, MENU_ICON);
		mAssetsHashMap.put(TERMS_IDLE_ICON_FILE_NAME, TERMS_IDLE_ICON);
		mAssetsHashMap.put(TERMS_PRESSED_ICON_FILE_NAME, TERMS_PRESSED_ICON);
		mAssetsHashMap.put(MENU_ICON_LOGO_FILE_NAME, MENU_ICON_LOGO);
		mAssetsHashMap.put(MENU_ICON_PRIVACY_IDLE_FILE_NAME, MENU_ICON_PRIVACY_IDLE);
		mAssetsHashMap.put(MENU_ICON_PRIVACY_PRESSED_FILE_NAME, MENU_ICON_PRIVACY_PRESSED);
		mAssetsHashMap.put(OFFER_GIFT_ICON_FILE_NAME, OFFER_GIFT_ICON);
		mAssetsHashMap.put(WELTAREN_ICON_FILE_NAME, WELTAREN_ICON);
		mAssetsHashMap.put(OFFER_SMS_ICON_FILE_NAME, OFFER_SMS_ICON);
		mAssetsHashMap.put(OFFER_VIDEO_ICON_FILE_NAME, OFFER_VIDEO_ICON);
		mAssetsHashMap.put(OFFER_DOLLAR_ICON_FILE_NAME, OFFER_DOLLAR_ICON);
		mAssetsHashMap.put(OFFER_GOOGLE_PLAY_ICON_FILE_NAME, OFFER_GOOGLE_PLAY_ICON);
		mAssetsHashMap.put(OFFER_STAR_FULL_ICON_FILE_NAME, OFFER_STAR_FULL_ICON);
		mAssetsHashMap.put(OFFER_STAR_EMPTY_ICON_FILE_NAME, OFFER_STAR_EMPTY_ICON);
		mAssetsHashMap.put(OFFER_ACCUMULATION_ICON_FILE_NAME, OFFER_ACCUMULATION_ICON);
		
		
	}

	/**
	 * A null file makes FileInputStream throw the NullPointerException handled below, returning
	 * false. A readable file whose name is not in the map also reaches that handler, but still
	 * returns true. An image BitmapFactory cannot decode gives null, which is stored and counted
	 * as success.
	 */
	private static boolean loadBitmap(String fileName, AssetsLoaderListener listener,
			File toLoadBitmapFile) {
		// a listed file that is absent fails, too (new FileInputStream(null) throws the NullPointerException below)
		boolean success = (toLoadBitmapFile != null);

		try {
			// convert the file to a Bitmap
			FileInputStream toLoadBitmapStream = new FileInputStream(toLoadBitmapFile);
			Bitmap toLoadImageBitmap = BitmapFactory.decodeStream(toLoadBitmapStream, null, null);
			toLoadBitmapStream.close();

			// find and set the bitmap to the holder; an unknown file name ends in the NullPointerException handler
			BitmapHolder toLoadAssetBitmapHolder = mAssetsHashMap.get(fileName);
			toLoadAssetBitmapHolder.setBitmap(toLoadImageBitmap);
		}catch(IOException e) {
			// if the file does not exist or cannot be read then we return as failed
			success = false;
			if(Weltaren.verbose) {
				e.printStackTrace();
			}
		}catch(NullPointerException npe){
			if(Weltaren.verbose) {
				npe.printStackTrace();
			}
		}
		
		return success;
	}

	/**
	 * True only if getFile finds every listed name; it stops at the first missing one. An empty
	 * list gives true.
	 */
	private static boolean checkAssets(Context context) {
		boolean success = false;

		for(String fileName : ZIP_CONTENTS) {

			if(Weltaren.verbose){
				Log.i(TAG, "Checking: " + fileName);
			}

			File assetFile = WeltarenUtils.getFile(context, fileName);

			success = (assetFile != null);

			if(!success) {
				return success;
			}
		}

		return true;
	}

	/**
	 * Entries are handled in list order, and the listener is the only way results come back.
	 */
	private static void loadAssets(Context context, AssetsLoaderListener listener)
	{
		File toLoadFile;
		boolean success = true;

		for(String fileName : ZIP_CONTENTS) {

			if(Weltaren.verbose){
				Log.i(TAG, "Loading: " + fileName);
			}

			toLoadFile = WeltarenUtils.getFile(context, fileName);

			// A name ending in neither suffix leaves success true from the previous entry, so it
			// is counted as loaded without being read.
			if(fileName.endsWith(".png")) {
				success = loadBitmap(fileName, listener, toLoadFile);
			}else if(fileName.endsWith(".ttf")) {
				success = loadFont(fileName, listener, toLoadFile);
			}

			// Stops at the first failure, so later entries stay unloaded and ASSETS_LOADED stays
			// below ASSETS_NEEDED.
			if(!success){
				listener.finishedLoadingAssets(false);
				break;
			}

			ASSETS_LOADED +=1;
			// Example: three listed files all succeeding move the count to 1, 2 and then 3, and
			// only the third step reports true.
			if(ASSETS_LOADED == ASSETS_NEEDED){
				listener.finishedLoadingAssets(true);
			}
		}

	}

	/**
	 * Registration and free trial share the gift icon. A null adType throws from the switch, and
	 * unmatched types return null.
	 */
	public static Bitmap iconForAdType(WeltarenAdType adType) {
		Bitmap bitmap = null;

		switch(adType) {
			case PURCHASE:
				bitmap = WeltarenAssets.OFFER_DOLLAR_ICON.getBitmap();
				break;
			case FREE_TRIAL:
				bitmap = WeltarenAssets.OFFER_GIFT_ICON.getBitmap();
				break;
			case REGISTRATION:
				bitmap = WeltarenAssets.OFFER_GIFT_ICON.getBitmap();
				break;
			case MOBILE_CONTENT:
				bitmap = WeltarenAssets.OFFER_SMS_ICON.getBitmap();
				break;
			case VIDEO:
				bitmap = WeltarenAssets.OFFER_VIDEO_ICON.getBitmap();
				break;
			case APP_INSTALL:
				bitmap = WeltarenAssets.OFFER_GOOGLE_PLAY_ICON.getBitmap();
				break;
		}

		return bitmap;
	}

	/**
	 * Downloads the archive and unzips it in doInBackground, then hands the outcome to a
	 * DownloadAssetListener in onPostExecute.
	 */
	private static class DownloadAsset extends AsyncTask<Void, Void, Boolean> {

		private Context context;
		private String source;
		private String destination;
		private DownloadAssetListener listener;

		public DownloadAsset(Context context, String source, String destination, DownloadAssetListener iListener) {
			this.context = context;
			this.source = source;
			this.destination = destination;
			this.listener = iListener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			if(WeltarenServer.downloadFile(context, source, destination)) {
				// The archive is deleted only after a successful unzip, using
				// ASSETS_ZIP_FILE_NAME, which matches destination because init passes that
				// constant. A failed download or unzip leaves the result false.
				if(WeltarenUtils.unzip(context, destination)) {
					// we have all the needed assets so we delete the ZIP file now 
					WeltarenUtils.deleteFile(context, ASSETS_ZIP_FILE_NAME);
					
					result = true;
				}
			}
			
			return result;
		}

		/**
		 * AsyncTask runs this on the main thread, so the listener and any loading it starts run
		 * there too.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// notify the download listener that we have finished downloading and unzipping or not
			listener.downloadAssetFinishedWithResult(destination, result);
		}
	}

	public interface DownloadAssetListener {
		public void downloadAssetFinishedWithResult(String filename, boolean result);
	}

	/**
	 * Connects download completion to loading. On success it reruns loadAssets with the caller's
	 * listener; on failure it reports false without checking files again.
	 */
	private static class ZipDownLoadListener implements DownloadAssetListener
	{
        private Context context;
		private AssetsLoaderListener listener;
		
		public ZipDownLoadListener(Context context, AssetsLoaderListener listener) {
            this.context = context;
			this.listener = listener;
		}

		@Override
		public void downloadAssetFinishedWithResult(String filename,
                                                    boolean result) {
			if(Weltaren.verbose){
				Log.i(TAG, "filename " + filename);
			}
			
			if(result) {
				loadAssets(context, listener);
			}else {
				listener.finishedLoadingAssets(false);
			}

		}

	}
}
