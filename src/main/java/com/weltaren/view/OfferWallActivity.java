package com.weltaren.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenOffer;

import java.text.DecimalFormat;

/**
 * The offer wall: a sliding pane with the menu at the side and the content (the offers first) in
 * the main pane, and an offer's description panel over both. The request parameters come as the
 * intent extras that OffersFragment reads.
 */
public class OfferWallActivity extends FragmentActivity implements MenuFragment.MenuListener {

	/**
	 * Container ids, kept apart from the small ids the fragments give their own views.
	 */
	private static final int MENU_CONTAINER_ID = 0x00f1a001;
	private static final int CONTENT_CONTAINER_ID = 0x00f1a002;
	
	/**
	 * The menu pane is 250 dp wide. With a multiplier of 2 that is 500 px.
	 */
	private static final int MENU_WIDTH_DP = 250;
	/**
	 * Applied on every side of the description panel, inside its dimmed background.
	 */
	private static final int PANEL_MARGIN_DP = 20;
	
	private FrameLayout rootView;
	private SlidingPaneLayout slidingPane;
	private OfferItemDescriptionView descriptionView;
	
	/**
	 * Kept so that the support page and later offer lists can be built with the same ids.
	 */
	private String appId;
	private String clientId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fragments size their views from these, so they are set before any view is built.
		WeltarenUtils.initScaleFactor(this);
		WeltarenUtils.initActionBarHeight(this);
		WeltarenUtils.initMaxScreenPixelsForText(this);
		
		appId = getIntent().getStringExtra("APP_ID_EXTRA");
		clientId = getIntent().getStringExtra("CLIENT_ID_EXTRA");
		
		rootView = new FrameLayout(this);
		slidingPane = new SlidingPaneLayout(this);
		slidingPane.setPanelSlideListener(new PaneListener(this));
		
		FrameLayout menuContainer = new FrameLayout(this);
		menuContainer.setId(MENU_CONTAINER_ID);
		// SlidingPaneLayout takes its first child as the side pane and its second as the content,
		// so the order of these adds matters.
		slidingPane.addView(menuContainer, new LayoutParams((int)(MENU_WIDTH_DP * WeltarenUtils.DP_MULTIPLIER), LayoutParams.MATCH_PARENT));
		
		FrameLayout contentContainer = new FrameLayout(this);
		contentContainer.setId(CONTENT_CONTAINER_ID);
		// Opaque, so the closed menu does not show through content without a background.
		contentContainer.setBackgroundColor(Color.WHITE);
		// Full width, so the menu shows only while the pane is open.
		slidingPane.addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		rootView.addView(slidingPane, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContentView(rootView);
		
		// When recreated, the fragment manager restores both fragments itself.
		if(savedInstanceState == null) {
			// The fixed container ids are where the restored fragments are put back.
			getSupportFragmentManager().beginTransaction()
				.add(MENU_CONTAINER_ID, new MenuFragment())
				.add(CONTENT_CONTAINER_ID, newOffersFragment())
				.commit();
		}
	}
	
	private OffersFragment newOffersFragment() {
		Intent intent = getIntent();
		// Reads the extras each time, so every new offer list is requested with the same
		// parameters.
		return OffersFragment.newInstance(appId, clientId, intent.getStringExtra("ADVERTISER_ID_EXTRA"), intent.getStringExtra("CUSTOM_PARAMS_EXTRA"),
				intent.getStringExtra("USR_STAT_EXTRA"), intent.getStringExtra("LEVEL_EXTRA"));
	}
	
	@Override
	public void onClickedMenuIcon() {
		if(slidingPane.isOpen()) {
			slidingPane.closePane();
		} else {
			slidingPane.openPane();
		}
	}
	
	@Override
	public void onClickedMenuItem(String menuItemTitle) {
		Fragment content;
		// The constant comes first, so a null title falls through to the offers.
		if(MenuFragment.MENU_ITEM_SUPPORT.equals(menuItemTitle)) {
			content = SupportFragment.newInstance(appId, clientId);
		} else if(MenuFragment.MENU_ITEM_TERMS.equals(menuItemTitle)) {
			content = TermsFragment.newInstance();
		} else if(MenuFragment.MENU_ITEM_PRIVACY.equals(menuItemTitle)) {
			content = PrivacyFragment.newInstance();
		} else {
			// Any other title, including the offers item, shows a new OffersFragment.
			content = newOffersFragment();
		}
		// No back stack entry is added, so back does not return to the earlier page. It closes the
		// panel or the wall.
		getSupportFragmentManager().beginTransaction().replace(CONTENT_CONTAINER_ID, content).commit();
		slidingPane.closePane();
	}
	
	/**
	 * Shows the offer's description panel over the wall, growing from location (the clicked cell's
	 * centre in screen coordinates). It is filled as the grid cell is.
	 */
	public void offerClicked(final WeltarenOffer offer, int[] location) {
		// Built once on the first click and kept afterwards. Each click only refills it and
		// rebinds the button.
		if(descriptionView == null) {
			descriptionView = new OfferItemDescriptionView(this);
			int margin = (int)(PANEL_MARGIN_DP * WeltarenUtils.DP_MULTIPLIER);
			descriptionView.setPadding(margin, margin, margin, margin);
			// dims the wall around the panel and keeps touches from reaching it
			descriptionView.setBackgroundColor(0xaa000000);
			descriptionView.setClickable(true);
			// This panel has no rating.
			descriptionView.getOfferRatingBar().setVisibility(View.GONE);
			descriptionView.getActionButton().setText(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_INSTALL, WeltarenLocalisation.DEFAULT_INSTALL));
			descriptionView.getCloseButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideDescription();
				}
			});
			// Added after the sliding pane, so it is drawn above the pane and receives touches
			// first.
			rootView.addView(descriptionView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		UrlImageViewHelper.setUrlDrawable(descriptionView.getOfferImageView(), offer.getSquareImageUrl(), 0, null);
		descriptionView.getOfferTitleTextView().setText(offer.getTitle());
		descriptionView.getOfferDescriptionTextView().setText(offer.getDescription());
		
		DecimalFormat format = new DecimalFormat(); format.setDecimalSeparatorAlwaysShown(false);
		if(offer.getIsOfferForAccumulation()) {
			// The grid loads this icon from the CDN; the panel uses the same icon from the assets.
			descriptionView.getOfferCurrencyImageView().setImageBitmap(WeltarenAssets.OFFER_ACCUMULATION_ICON.getBitmap());
			// Accumulation offers show their points instead of credits.
			descriptionView.getOfferCreditTextView().setText(format.format(offer.getAccumulationOfferPoints()));
		} else {
			UrlImageViewHelper.setUrlDrawable(descriptionView.getOfferCurrencyImageView(), offer.getCurrencyImageUrl(), 0, null);
			descriptionView.getOfferCreditTextView().setText(format.format(offer.getCredits()));
		}
		descriptionView.getOfferPriceTermImageView().setImageBitmap(WeltarenAssets.iconForAdType(offer.getType()));
		descriptionView.getOfferPriceTextView().setText(WeltarenLocalisation.priceTermStringForOffer(offer));
		
		// Set again on every click so that the button opens the offer just shown.
		descriptionView.getActionButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// as the popup's openOffer does, but the wall stays open under the page
				startActivity(OfferActivity.newIntent(OfferWallActivity.this, offer.getUrl(), offer.getType()));
			}
		});
		
		descriptionView.setVisibility(View.VISIBLE);
		int[] rootLocation = new int[2];
		rootView.getLocationOnScreen(rootLocation);
		// ABSOLUTE pivots count from the view's own top-left corner. The panel covers rootView, so
		// the root's screen origin is taken off. For example, a cell centre at (540, 900) with the
		// root at (0, 75) gives the pivot (540, 825).
		ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1,
				Animation.ABSOLUTE, location[OfferItemDescriptionView.X_COORD_INDEX] - rootLocation[0],
				Animation.ABSOLUTE, location[OfferItemDescriptionView.Y_COORD_INDEX] - rootLocation[1]);
		scale.setDuration(300);
		descriptionView.startAnimation(scale);
	}
	
	private boolean isDescriptionShown() {
		return descriptionView != null && descriptionView.getVisibility() == View.VISIBLE;
	}
	
	private void hideDescription() {
		// Stops an unfinished grow animation so that the panel hides at once.
		descriptionView.clearAnimation();
		descriptionView.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the panel first, and only a second back leaves the wall.
		if(isDescriptionShown()) {
			hideDescription();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Back, and any other close of the wall, ends here; isFinishing keeps the report to once.
	 */
	@Override
	public void finish() {
		if(!isFinishing() && Weltaren.getEventListener() != null) {
			Weltaren.getEventListener().onCloseOffers();
		}
		// The close is reported before the activity is marked finishing, so the isFinishing check
		// can catch any later call.
		super.finish();
	}
}
