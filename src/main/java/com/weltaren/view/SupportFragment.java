/*
 * Shows a support page in a WebView beneath a top bar built in code, with the address built from
 * an app id and a client id. newInstance stores both ids in the fragment arguments. onCreateView
 * either reads them to load the page behind a spinner dialog the first time, or restores the
 * WebView state that onPause saved. The inner WebViewClient keeps navigation in the same WebView
 * and closes the spinner after a page finishes.
 */
package com.weltaren.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

public class SupportFragment extends Fragment {
	private WebView myWebView;
	private RelativeLayout view;
	/**
	 * The base URL is joined directly to the query text, so it must already end with the separator
	 * before appId; e.g. ids "a1" and "c2" add appId=a1&clientId=c2.
	 */
	private static String URL_FORMAT = WeltarenConfig.getSupportBaseURL()+"appId=%s&clientId=%s";
	private static String TAG="SupportFragment";
	/**
	 * Null until the first onPause; on this same fragment object it then makes onCreateView
	 * restore the saved state instead of reloading.
	 */
	private Bundle webViewBundle;
	private ProgressDialog progressDialog;
	
	public static SupportFragment newInstance(String appId,String clientId){
		SupportFragment supportFragment = new SupportFragment();
		Bundle bundle = new Bundle();
		// Fragment arguments are kept by the framework when it recreates the fragment, so the ids
		// are still there for onCreateView.
		bundle.putString("APP_ID_EXTRA",appId);
		bundle.putString("CLIENT_ID_EXTRA",clientId);
		supportFragment.setArguments(bundle);
		
		return supportFragment;
	}
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = new RelativeLayout(getActivity());
		myWebView = new WebView(getActivity());
		
		RelativeLayout topBar = new RelativeLayout(getActivity());
		int actionBarHeight = 0;
		    
		//Calculate ActionBar height
		TypedValue tv = new TypedValue();
		// If the theme lacks actionBarSize the height stays 0, collapsing both the bar and its
		// half-height icon.
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		
		RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
		topBar.setLayoutParams(topBarLayoutParams);
		topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
		// This is the id the WebView's BELOW rule reads back through topBar.getId().
		topBar.setId(1);
		
		ImageView menuImageView = new ImageView(getActivity());
		RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(actionBarHeight/2,actionBarHeight/2);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		menuImageView.setImageBitmap(WeltarenAssets.MENU_ICON.getBitmap());
		menuImageView.setLayoutParams(menuImageViewLayoutParams);
		// Tapping assumes the host activity implements MenuFragment.MenuListener; any other host
		// throws ClassCastException.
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
				progressDialog = ProgressDialog.show(getActivity(), null,null);
		        
				// Swaps the empty dialog's content for a plain spinner, which is dismissed in
				// onPageFinished.
				progressDialog.setContentView(new ProgressBar(getActivity()));
				String appId = getArguments().getString("APP_ID_EXTRA");
				String clientId = getArguments().getString("CLIENT_ID_EXTRA");
				// String.format neither encodes the ids nor rejects null, so a missing argument is
				// sent as the text null.
				myWebView.loadUrl(String.format(URL_FORMAT, appId,clientId));
	
		    }catch (Exception e) {
		            // Errors here are only printed, and the view is still returned.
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
			// Loads the link into this same view and reports it as handled.
			return true;
		}
		
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        // Guards the later page completions, when the dialog is already gone.
	        if(progressDialog.isShowing()){
	        	progressDialog.dismiss();
	        }
	    }
	}
	
	
	@Override
	public void onPause(){
		// No orientation lock is set or released here; pausing only saves the WebView state into a
		// new Bundle.
		webViewBundle = new Bundle();
		myWebView.saveState(webViewBundle );
		super.onPause();
	}
}
