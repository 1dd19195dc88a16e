package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltaren.Weltaren;
import com.weltaren.model.WeltarenAdType;

/**
 * The offer page: shows the "clickURL" extra in a WebView. http and https links stay in it; other
 * schemes, such as market links, go to the system. "conversionType" is the WeltarenAdType ordinal.
 */
public class OfferActivity extends Activity {

	private static final String TAG = "OfferActivity";

	private WebView webView;

	/**
	 * The intent that opens an offer's page, with the extras AbstractOfferAppDescriptionPopupActivity.openOffer gives.
	 */
	static Intent newIntent(Context context, String clickUrl, WeltarenAdType type) {
		Intent intent = new Intent(context, OfferActivity.class);
		intent.putExtra("clickURL", clickUrl);
		// Only the ordinal crosses the intent, so reordering the WeltarenAdType constants changes
		// what a sent value means.
		intent.putExtra("conversionType", type.ordinal());
		return intent;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String clickUrl = getIntent().getStringExtra("clickURL");
		if(Weltaren.verbose) {
			// An intent without the extra logs ordinal 0.
			Log.i(TAG, "offer " + clickUrl + " conversionType " + WeltarenAdType.fromOrdinal(getIntent().getIntExtra("conversionType", 0)));
		}
		
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Without a WebViewClient, WebView hands clicked links to another app instead of loading
		// them itself.
		webView.setWebViewClient(new OfferWebViewClient());
		setContentView(webView);
		
		// clickUrl is null when the intent lacks the extra.
		webView.loadUrl(clickUrl);
	}

	private class OfferWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every branch returns true, so the WebView never follows a link on its own. http and
			// https pages are loaded again in this same view.
			if(url.startsWith("http://") || url.startsWith("https://")) {
				view.loadUrl(url);
				return true;
			}
			// market:// and other schemes are for the apps that handle them
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				if(Weltaren.verbose) {
					Log.w(TAG, "no app for " + url);
				}
			}
			return true;
		}
	}

}
