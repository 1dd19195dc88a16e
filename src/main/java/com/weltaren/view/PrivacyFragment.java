/*
 * Shows the configured privacy page in a WebView beneath a top bar built in code. onCreateView
 * builds the bar and the WebView, then either loads the page behind a spinner dialog or restores
 * the state that onPause last saved into webViewBundle. The inner WebViewClient keeps navigation
 * in the same WebView and closes the spinner when a page finishes. onResume locks the activity to
 * portrait and onPause releases the lock.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenConfig;

public class PrivacyFragment extends Fragment{
	private WebView myWebView;
	private RelativeLayout view;
	private static String URL=WeltarenConfig.getPrivacyURL();
	private static String TAG="TermsFragment";
	/**
	 * Null until the first onPause; after that it makes onCreateView restore instead of doing a
	 * fresh load. It lives only on this fragment object, not in savedInstanceState.
	 */
	private Bundle webViewBundle;
	private ProgressDialog progressDialog;
	
	public static PrivacyFragment newInstance(){
		PrivacyFragment privacyFragment = new PrivacyFragment();
		return privacyFragment;
	}
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = new RelativeLayout(getActivity());
		
		RelativeLayout topBar = new RelativeLayout(getActivity());
		int actionBarHeight = 0;
		    
		//Calculate ActionBar height
		TypedValue tv = new TypedValue();
		// Without an actionBarSize attribute the height stays 0, giving a zero-height bar and a 0
		// by 0 icon; e.g. 56dp at density 2.0 gives 112 px and a 56 px icon.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		
		RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
		topBar.setLayoutParams(topBarLayoutParams);
		topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// The WebView is placed with a BELOW rule on this id, so the two must match.
		topBar.setId(1);
		
		ImageView menuImageView = new ImageView(getActivity());
		RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(actionBarHeight/2,actionBarHeight/2);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		menuImageView.setImageBitmap(WeltarenAssets.MENU_ICON.getBitmap());
		menuImageView.setLayoutParams(menuImageViewLayoutParams);
		// The host activity must implement MenuFragment.MenuListener, or a tap throws
		// ClassCastException.
		menuImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MenuFragment.MenuListener)getActivity()).onClickedMenuIcon();
			}
		});
		
		topBar.addView(menuImageView);
		view.addView(topBar);

		myWebView = new WebView(getActivity());
		RelativeLayout.LayoutParams myWebViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		myWebViewLayoutParams.addRule(RelativeLayout.BELOW,topBar.getId());
		myWebView.setLayoutParams(myWebViewLayoutParams);
		
		view.addView(myWebView);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		myWebView.getSettings().setJavaScriptEnabled(true);
		// To show zoom+zoom- controls
		myWebView.getSettings().setBuiltInZoomControls(true);
		// Needs to be set to true to enable zoom
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Handle page loads internally, to keep users within app:
		myWebView.setWebViewClient(new MyWebViewClient());
		if (webViewBundle == null) {
			// first time called
			try
		    {
				// Title and message are null; the next line replaces the dialog content with a
				// bare spinner, which stays up until onPageFinished.
				progressDialog = ProgressDialog.show(getActivity(), null,null);
		        
				progressDialog.setContentView(new ProgressBar(getActivity()));
				myWebView.loadUrl(URL);
	
		    }catch (Exception e) {
		            // Failures in showing the dialog or starting the load are only printed; the
		            // view is returned either way.
		            e.printStackTrace();
		    }
		} else {
			// a "rotate" kind of call
			myWebView.restoreState(webViewBundle);
		}
		
		return view;
	}

	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true marks the URL as handled, since it was just loaded into this same
			// view.
			return true;
		}
		
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        // onPageFinished runs for each finished page, so later navigations find the dialog
	        // already closed.
	        if(progressDialog.isShowing()){
	        	progressDialog.dismiss();
	        }
	    }
	}
	
	@Override
	public void onPause(){
		// A new Bundle on each pause, so only the most recent WebView state is kept.
		webViewBundle = new Bundle();
		myWebView.saveState(webViewBundle );
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Portrait either way up, chosen by the sensor, for as long as the fragment is resumed.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	
}
