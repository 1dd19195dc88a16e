/*
 * Base activity for a full-screen popup with no title bar that shows one offer over a translucent
 * backdrop. onCreate reads the offer, animation and ids from the launching intent and scales text
 * sizes. It then calls layout(), which builds fresh views, lets the subclass arrange them for the
 * current orientation and fill in data, and installs them as content. Subclasses supply component
 * creation, the landscape and portrait arrangements, and data binding. The open time recorded
 * after layout is used to report how long the popup was shown when back is pressed.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.weltaren.WeltarenUtils;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.view.animations.WeltarenAnimation;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;
import com.weltaren.view.animations.WeltarenSideSlideAnimation;

/**
 * Activity of a popup window that display offers info div
 * this is the abstract class for all screen orientation
 * 
 */
abstract class AbstractOfferAppDescriptionPopupActivity extends Activity{
	private static String TAG;


	
	//data
	protected WeltarenOffer offer;
	/**
	 * Both ids come from the intent extras and are passed unchanged to the close report in
	 * onBackPressed.
	 */
	protected String appId;
	protected String clientId;
	
	//animation
	protected WeltarenAnimation animation;
	
	//Colors
	protected static final int BORDER_COLOR = 0xff00ffc6;

	protected static final int GRADIENT_START_COLOR = 0xff608593;
	protected static final int GRADIENT_END_COLOR = 0xff295476;
	protected static final int WINDOW_TRANSLUCENCY_COLOR = 0xaa000000;
	protected static final int DESCRIPTION_TEXT_COLOR = Color.WHITE;
	protected static final int INSTALL_BUTTON_COLOR = BORDER_COLOR;
	
	protected static final String WELTAREN_SERVER_NULL_OFFER_IMAGE_URL_STRING = "http://static.weltaren.com/upload/null";
	
	protected static final int OUTLINE_STROKE_WIDTH = 2;
	
	
	//ids
	protected static final int TITLETEXTVIEWID = 2;
	protected static final int CREDITSVIEWID = 3;
	protected static final int INFOLEFTLAYOUTPTID = 4;
	protected static final int DESCRIPTIONTEXTVIEWID = 5;
	protected static final int OFFERDESCRIPTIONTEXTVIEWID = 1;
	protected static final int OFFERICONIMAGEVIEWID = 1;
	
	
	
	/**
	 * Text sizes for subclasses; onCreate shrinks medium and large on low-density screens but
	 * leaves small unchanged.
	 */
	protected int small = 10;
	protected int medium = 14;
	protected int large = 22;
	

	
	public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
	
	protected LinearLayout contentView ;
	
	protected Button actionButton;
	protected ImageButton closeButton;
	protected FrameLayout windowView;
	protected FrameLayoutOutlined popupFrame;
	/**
	 * Milliseconds since the epoch at the end of onCreate; onBackPressed subtracts it from the
	 * current time to get the duration shown.
	 */
	protected long openTime;
	@SuppressWarnings("deprecation")
	@Override
protected void onCreate(Bundle savedInstanceState) {
		
		// Lets touches outside the popup's bounds go to windows behind it instead of being
		// blocked. The title feature below must be requested before any content view is set, which
		// layout() does later.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		WeltarenUtils.initScaleFactor(this);
		WeltarenUtils.initActionBarHeight(this);
		WeltarenUtils.initMaxScreenPixelsForText(this);
		
		Intent intent = getIntent();
		// Extras are read on every creation, so a popup recreated from saved state keeps its offer.
		if (intent != null && intent.getExtras() != null) {
			initWithBundle(intent.getExtras());
		}
		
		// Only multipliers at or below 1 apply. With 0.75, medium becomes 10 and large 16, because
		// the compound assignment truncates back to int. On denser screens the sizes stay at their
		// base values.
		if(WeltarenUtils.DP_MULTIPLIER <= 1){			
			medium *= WeltarenUtils.DP_MULTIPLIER;
			large *= WeltarenUtils.DP_MULTIPLIER;
		}
		
		// layout() must run before the animation block below, since that block sets the animation
		// on the windowView this call creates.
		layout();
		
		openTime = System.currentTimeMillis(); //track open time to report how long the offer was shown
		
		
		// The layout animation is attached only here, so a rebuild from onConfigurationChanged
		// produces a new windowView without it. An animation of any type other than these three is
		// ignored.
		if(animation != null){
			 if(animation instanceof WeltarenScaleAnimation){
				 LayoutAnimationController controller = new LayoutAnimationController(
						 WeltarenScaleAnimation.scaleAnimation(animation.getScreenCoords()), 0);

				 windowView.setLayoutAnimation(controller);
			 }
			 else if(animation instanceof WeltarenRotateAnimation){				 
				 LayoutAnimationController controller = new LayoutAnimationController(
						 WeltarenRotateAnimation.rotateAnimation(animation.getScreenCoords()), 0);

				 windowView.setLayoutAnimation(controller);
			 }
			 else if(animation instanceof WeltarenSideSlideAnimation){				 
				 LayoutAnimationController controller = new LayoutAnimationController(
						 WeltarenSideSlideAnimation.sideSlideAnimation(animation.getScreenCoords()), 0);

				 windowView.setLayoutAnimation(controller);
			 }
			
			
		}
		
		
	}

	 @Override
	 public void onBackPressed() {
		 // Reports the close with the elapsed time before the default back handling finishes the
		 // activity; for example, opened at 1000 ms and closed at 4500 ms reports 3500.
		 WeltarenUtils.internalClosedOffer(getApplicationContext(), appId, clientId, System.currentTimeMillis() - openTime);
		  super.onBackPressed();
	 }
	 
	 
	/**
	 * A missing key leaves its field null. The OFFER_EXTRA and ANIMATION_EXTRA keys are literals,
	 * unlike the two id keys.
	 */
	private void initWithBundle(Bundle bundle) {
		offer = bundle.getParcelable("OFFER_EXTRA");
		animation = bundle.getParcelable("ANIMATION_EXTRA");
		appId = bundle.getString(APP_ID_EXTRA);
		clientId = bundle.getString(CLIENT_ID_EXTRA);
	}
	
	/**
	 * Creates a fresh set of views on every call, so each layout pass discards the previous views;
	 * the subclass then creates its own children.
	 */
	private void initComponents(Context context){
		windowView = new FrameLayout(context);
		popupFrame = new FrameLayoutOutlined(context, BORDER_COLOR, OUTLINE_STROKE_WIDTH);
		closeButton = new ImageButton(context);
		contentView = new LinearLayout(context);
		
		
		
		initComponentsChild(context);
	}
	
	abstract void initComponentsChild(Context context);
	
	
	
	abstract void layoutData();
	
	
	/**
	 * open the offer in the generic offers web view
	 * @param offer
	 */
	protected void openOffer(WeltarenOffer offer){
        Intent intent = new Intent(this,OfferActivity.class);
        Log.i(TAG," openOffer");
        intent.putExtra("clickURL", offer.getUrl());
        // The type travels as its enum ordinal, so the receiving screen must map it back using the
        // same enum order.
        intent.putExtra("conversionType", offer.getType().ordinal());
        // The popup is finished first and the offer screen started afterwards; calling finish does
        // not prevent the later startActivity.
        finish();
        startActivity(intent);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only when the activity handles configuration changes itself. The
		// whole view tree is rebuilt for the new orientation, but text sizes are not rescaled
		// again.
		layout();
		
	}

	
	private void layoutAccordingToOrientation(){
		// A square display falls through to the portrait arrangement.
		if(Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()){
			layoutLandscapeAppInstallOffer(this);
		}
		else{
			layoutPortraitAppInstallOffer(this);
		}
	}
	
	abstract void layoutLandscapeAppInstallOffer(Context context);
	abstract void layoutPortraitAppInstallOffer(Context context);
	
	/*
	 * 
	 *Detects the current screen orientation from the display size
	 */
	public int getScreenOrientation()
	{
		Display display = getWindowManager().getDefaultDisplay();

		int orientation = Configuration.ORIENTATION_UNDEFINED;
		// Compares the current display size rather than the configuration: 800x480 gives
		// landscape, 480x800 gives portrait, and equal sides give square.
		if(display.getWidth()==display.getHeight()){
			orientation = Configuration.ORIENTATION_SQUARE;
		} else{ 
			if(display.getWidth() < display.getHeight()){
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}else { 
				 orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}
	
	/**
	 * layout of the main frame of the activity
	 */
	private void generalPopupLayout(){
		// Runs after the subclass has arranged contentView and closeButton, so they are added with
		// the layout params it set. closeButton is added last, so it draws on top of contentView.
		popupFrame.addView(contentView);
		//open/close Button:
		popupFrame.addView(closeButton);

	
		windowView.addView(popupFrame);	
		windowView.setBackgroundColor(WINDOW_TRANSLUCENCY_COLOR);
		
		
	}

	/**
	 * The order matters: components must exist before the orientation layout fills them, the frame
	 * is assembled next, data is bound last, and only then is windowView installed as content.
	 */
	private void layout(){
		initComponents(this);
		layoutAccordingToOrientation();
		generalPopupLayout();
		layoutData();
		
		setContentView(windowView);

		
		
	}
}
