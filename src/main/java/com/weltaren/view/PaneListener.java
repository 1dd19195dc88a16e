/*
 * Panel slide listener for a SlidingPaneLayout; its three overrides only call the base
 * SimplePanelSlideListener, whose methods are empty, so pane events cause no action here.
 */
package com.weltaren.view;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

public class PaneListener extends SlidingPaneLayout.SimplePanelSlideListener {
	
	private static final String TAG = "PaneListener";
	
	private FragmentActivity activity;
	
	
	public PaneListener(FragmentActivity activity) {		
		this.activity = activity;
	}

	@Override
	public void onPanelClosed(View panel) {
		super.onPanelClosed(panel);
	}

	@Override
	public void onPanelOpened(View panel) {
		super.onPanelOpened(panel);
	}
	
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		super.onPanelSlide(panel, slideOffset);
	}
}
