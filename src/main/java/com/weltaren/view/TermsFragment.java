/*
 * Shows the configured terms page in a WebView beneath a top bar built in code. The first
 * onCreateView on a fragment object loads the page behind a spinner dialog; later ones restore the
 * WebView state that onPause stored in webViewBundle. The inner WebViewClient loads followed links
 * in place and closes the spinner when a page finishes. The activity is held in portrait from
 * onResume until onPause.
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

/* class to handle the WebView */
public class TermsFragment extends Fragment {
	private WebView myWebView;
	private RelativeLayout view;
	/**
	 * Fetched once at class initialization; the fragment never reads the config again.
	 */
	private static String URL=WeltarenConfig.getTermsURL();
	private static String TAG="TermsFragment";
	/**
	 * Set only in onPause, so it is null on the first view build and decides between loading and
	 * restoring.
	 */
	private Bundle webViewBundle;
	private ProgressDialog progressDialog;
	
	public static TermsFragment newInstance(){
		TermsFragment termsFragment = new TermsFragment();
		return termsFragment;
	}
	
	@SuppressLint("SetJavaScriptEnabled") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = new RelativeLayout(getActivity());
		
		RelativeLayout topBar = new RelativeLayout(getActivity());
		int actionBarHeight = 0;
		    
		//Calculate ActionBar height
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
			// Converts the theme dimension to whole pixels; if resolveAttribute fails, the bar and
			// the icon get 0 px.
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		
		RelativeLayout.LayoutParams topBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actionBarHeight);
		topBar.setLayoutParams(topBarLayoutParams);
		topBar.setBackgroundColor(Color.parseColor("#ff3c4548"));
		topBar.setId(1);
		
		ImageView menuImageView = new ImageView(getActivity());
		// The icon is half the bar height on each side, e.g. a 112 px bar gives a 56 px square.
		RelativeLayout.LayoutParams menuImageViewLayoutParams = new RelativeLayout.LayoutParams(actionBarHeight/2,actionBarHeight/2);
		menuImageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		menuImageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		menuImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		menuImageView.setImageBitmap(WeltarenAssets.MENU_ICON.getBitmap());
		menuImageView.setLayoutParams(menuImageViewLayoutParams);
		// Requires the host activity to implement MenuFragment.MenuListener; otherwise the tap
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
		// Full width, wrapping its content, and starting under the top bar.
		myWebViewLayoutParams.addRule(RelativeLayout.BELOW,topBar.getId());
		myWebView.setLayoutParams(myWebViewLayoutParams);
		
		view.addView(myWebView);
		myWebView.getSettings().setLoadWithOverviewMode(true);
		// Sets the scrollbars inside the padding, the scroll bar is overlaid
		// on the content.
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
				// Shown before loadUrl so the spinner covers the whole first load.
				progressDialog = ProgressDialog.show(getActivity(), null,null);
		        
				progressDialog.setContentView(new ProgressBar(getActivity()));
				myWebView.loadUrl(URL);
	
		    }catch (Exception e) {
		            // Any exception while showing the dialog or loading is printed and then
		            // ignored.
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
			// Returning true keeps the WebView from handling the URL itself after it has been
			// loaded here.
			return true;
		}
		
	    @Override
	    public void onPageFinished(WebView view, String url) {
	        // Dismisses only while the dialog is showing, since each later page finish calls this
	        // again.
	        if(progressDialog.isShowing()){
	        	progressDialog.dismiss();
	        }
	    }
	}
	
	@Override
	public void onPause(){
		webViewBundle = new Bundle();
		// Saves the history and the current page into the new Bundle that the next onCreateView
		// reads.
		myWebView.saveState(webViewBundle );
		// Lifts the portrait lock before the fragment stops being in the foreground.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Applied after super.onResume and kept until onPause.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	
}
