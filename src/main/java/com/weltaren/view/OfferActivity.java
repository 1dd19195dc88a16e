package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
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

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String clickUrl = getIntent().getStringExtra("clickURL");
		int conversionType = getIntent().getIntExtra("conversionType", -1);
		if(Weltaren.verbose) {
			// An ordinal outside the enum is logged as unknown rather than failing.
			boolean known = conversionType >= 0 && conversionType < WeltarenAdType.values().length;
			Log.i(TAG, "offer " + clickUrl + " conversionType " + (known ? WeltarenAdType.fromOrdinal(conversionType) : "unknown"));
		}
		
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new OfferWebViewClient());
		setContentView(webView);
		
		if(clickUrl != null) {
			webView.loadUrl(clickUrl);
		}
	}

	private class OfferWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
