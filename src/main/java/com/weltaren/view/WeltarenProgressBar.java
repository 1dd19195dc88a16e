/*
 * Draws a horizontal progress bar as a colored LinearLayout inside this FrameLayout, sized as a
 * percentage of the display width. Every constructor runs entryPoint, which adds the inner layout
 * and sets the progress to 0.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class WeltarenProgressBar extends FrameLayout{
	private LinearLayout mProgressLayout;
	private int mInternalLayoutId;
	private Context mContext;
	/**
	 * Shared across instances, so each new bar takes the next id, starting at 1.
	 */
	private static int sIDTracker = 1;
	private static final int PROGRESS_COLOR = 0xFF00FFC6;
	
	public WeltarenProgressBar(Context context){
		super(context);
		entryPoint(context);
	}
	
	public WeltarenProgressBar(Context context, AttributeSet attrs){
		super(context, attrs);
		entryPoint(context);
	}
	
	public WeltarenProgressBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		entryPoint(context);
	}
	
	private void entryPoint(Context context){
		mContext = context;
		
		mInternalLayoutId = sIDTracker;
		sIDTracker++;
		
		//Creating internal progress indicator layout
		mProgressLayout = new LinearLayout(mContext);
		mProgressLayout.setBackgroundColor(PROGRESS_COLOR);
		mProgressLayout.setId(mInternalLayoutId);
		

		//Adding layout to this layout.
		this.addView(mProgressLayout);
		
		// Must follow addView, which supplies the layout params that setProgress edits.
		setProgress(0);
	}
	
	/**
	 * Needs an Activity context for the cast. E.g. on a 1080 px wide display, progress 25 gives
	 * 270 px; values are not clamped.
	 */
	public void setProgress(int progress){
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		
		//compensating for orientation
		int orientationDependantWidth = (int) (((float) outMetrics.widthPixels) * ((float) (progress/100.0)));
		
		mProgressLayout.getLayoutParams().width = orientationDependantWidth;
		mProgressLayout.requestLayout();
		
		invalidate();
	}
}
