/*
 * Builds, entirely in code, a white panel that shows one offer and exposes its child views so
 * callers can fill in content and attach listeners. The panel is split vertically into two equal
 * halves: the offer image on top, and an info column below holding title, description, rating
 * stars, a thin separator, a two-part credits/price row and a full-width action button. A
 * FrameLayout wraps that panel so a close button can sit over its top-right corner. Only the
 * one-argument constructor calls layoutOffer, so the getters return null for instances made
 * through the two-argument constructor. Pixel sizes scale by DP_MULTIPLIER, and text sizes come
 * from WeltarenUtils.getScreenPercentPixels in raw pixels.
 */
package com.weltaren.view;

import static com.weltaren.WeltarenUtils.DP_MULTIPLIER;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenUtils;

public class OfferItemDescriptionView extends LinearLayout {

	private static final String TAG = "OfferItemDescriptionView";
	
	private static final int SEPARATOR_SIZE = 2;
	
	public static final int X_COORD_INDEX = 0;
	public static final int Y_COORD_INDEX = 1;
	
	/**
	 * These margins are raw pixels, not multiplied by DP_MULTIPLIER, so the left text inset stays
	 * 15 px on every screen density.
	 */
	private static final int TEXT_LEFT_MARGIN = 15;
	private static final int TEXT_TOP_MARGIN = 4;
	
	/* Offer Image */
	protected ImageView offerImageView;
	
	/* Offer Title*/
	protected TextView offerTitleTextView;
	
	/* Offer Credit Icon */
	protected ImageView offerCurrencyImageView;

	/* Offer Credit Text */
	protected TextView offerCreditTextView;
	
	/* Offer Price + Price Term Image */
	protected ImageView offerPriceTermImageView;

	/* Offer Price Text */
	protected TextView offerPriceTextView;

	/** Click&Show,Click&Download Bottom Separator */
	protected View offerBottomHorizontalSeparatorView;

	/** Click&Show,Click&Download Description */
	protected TextView offerDescriptionTextView;
	
	/** Offer Rating Bar */
	protected RatingBar offerRatingBar;
	
	/* Action Button*/
	protected Button actionButton;
	
	/** Close Button */
	protected ImageButton closeButton;
	
	
	/**
	 * Applied with setBackgroundColor as the whole fill of the action button, not only its edge;
	 * the leading FF makes it fully opaque.
	 */
	private static final int INSTALL_BUTTON_BORDER_COLOR = 0xFF00FFC6;
	
	/**
	 * The two-argument constructor must run first so the LinearLayout exists before layoutOffer
	 * adds the child tree to it.
	 */
	public OfferItemDescriptionView(Context c) {
		this(c, null);
		layoutOffer(c);
	}

	/**
	 * Does not build any children, so every field stays null and every getter returns null unless
	 * a subclass or caller runs layoutOffer.
	 */
	public OfferItemDescriptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each getter returns the view created in layoutOffer; callers set images, text, rating and
	 * click listeners on these rather than on new views.
	 */
	public ImageView getOfferImageView() {
		return offerImageView;
	}

	public TextView getOfferTitleTextView() {
		return offerTitleTextView;
	}

	public ImageView getOfferCurrencyImageView() {
		return offerCurrencyImageView;
	}

	public TextView getOfferCreditTextView() {
		return offerCreditTextView;
	}
	
	public ImageView getOfferPriceTermImageView() {
		return offerPriceTermImageView;
	}

	public TextView getOfferPriceTextView() {
		return offerPriceTextView;
	}

	public View getOfferBottomHorizontalSeparatorView() {
		return offerBottomHorizontalSeparatorView;
	}

	public TextView getOfferDescriptionTextView() {
		return offerDescriptionTextView;
	}

	public RatingBar getOfferRatingBar() {
		return offerRatingBar;
	}

	public Button getActionButton() {
		return actionButton;
	}

	public ImageButton getCloseButton() {
		return closeButton;
	}
	
	/**
	 * Creates every view and its layout params first, attaches the params, and only then nests the
	 * views, innermost first, ending with a single addView on this layout. Each call adds another
	 * complete tree, so it is meant to run once per instance.
	 */
	protected void layoutOffer(Context context) {
		FrameLayout windowView = new FrameLayout(context);
		LinearLayout contentView = new LinearLayout(context);

		FrameLayout.LayoutParams contentViewLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setOrientation(LinearLayout.VERTICAL);

		LinearLayout offerImageLayout = new LinearLayout(context);
		// Height 0 with weight 1 here and the same on offerInfoLayoutParams gives the image area
		// and the info column equal halves of contentView's height.
		LinearLayout.LayoutParams offerImageLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0);
		offerImageLayoutParams.weight = 1;
		offerImageView = new ImageView(context);
		// Two alternative params for the image; only one is attached, chosen by the DP_MULTIPLIER
		// check further down.
		LinearLayout.LayoutParams offerImageSmallLayoutParams = new LinearLayout.LayoutParams((int)(180 * DP_MULTIPLIER), (int)(180 * DP_MULTIPLIER));
		LinearLayout.LayoutParams offerImageViewNormalLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		offerImageViewNormalLayoutParams.gravity = Gravity.CENTER;
		offerImageView.setScaleType(ScaleType.FIT_CENTER);

		LinearLayout offerInfoLayout = new LinearLayout(context);
		LinearLayout.LayoutParams offerInfoLayoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, 0);
		offerInfoLayout.setOrientation(LinearLayout.VERTICAL);
		offerInfoLayoutParams.weight = 1;
		// The weights of the info column's children add up to this sum: title 2, description 5,
		// rating 1, credits row 7, button 12, giving 27; the separator has no weight. Since the
		// children wrap their content, leftover height is shared by these weights, so the button
		// gets 12/27 of it and the title 2/27.
		offerInfoLayout.setWeightSum(27);

		offerTitleTextView =  new TextView(context);
		offerTitleTextView.setTextColor(Color.parseColor("#ff5b5b5b"));

		offerTitleTextView.setTypeface(WeltarenAssets.ALEF, Typeface.BOLD);
		LinearLayout.LayoutParams offerTitleTextViewLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerTitleTextViewLayoutParams.weight = 2;
		// getScreenPercentPixels returns a pixel value, so the unit is COMPLEX_UNIT_PX; using sp
		// here would scale the size a second time.
		offerTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFER_ITEM_DESCRIPTION_VIEW_TEXTS));
		offerTitleTextViewLayoutParams.setMargins(TEXT_LEFT_MARGIN, TEXT_TOP_MARGIN, 0, 0);

		offerDescriptionTextView =  new TextView(context);
		offerDescriptionTextView.setTextColor(Color.parseColor("#ff5b5b5b"));

		offerDescriptionTextView.setTypeface(WeltarenAssets.ALEF);
		offerDescriptionTextView.setLineSpacing(-3, 1);
		offerDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFER_ITEM_DESCRIPTION_VIEW_SMALL_TEXTS));
		LinearLayout.LayoutParams offerDescriptionTextViewLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerDescriptionTextView.setMaxLines(3);
		offerDescriptionTextViewLayoutParams.weight = 5;
		offerDescriptionTextViewLayoutParams.setMargins(TEXT_LEFT_MARGIN, 0, 0, 0);

		// The small system style gives compact stars; setIsIndicator makes the bar display-only so
		// touches cannot change the rating.
		offerRatingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
		LinearLayout.LayoutParams offerRatingBarLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerRatingBar.setIsIndicator(true);
		// A step of 0.01 lets a fractional rating such as 3.47 draw a partly filled star instead
		// of snapping to whole or half stars.
		offerRatingBar.setStepSize(0.01f);
		offerRatingBar.setNumStars(5);
		// The cast requires the progress drawable to be a LayerDrawable, else a ClassCastException
		// ends layout. In the standard rating layer list, index 2 draws filled stars (tinted dark
		// gray) and index 1 the secondary layer (tinted light gray).
		LayerDrawable stars = (LayerDrawable) offerRatingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
		offerRatingBarLayoutParams.weight = 1;
		offerRatingBarLayoutParams.setMargins(TEXT_LEFT_MARGIN, 0, 0, 0);

		View separator = new View(context);
		// The horizontal rule is SEPARATOR_SIZE dp tall: at a multiplier of 2.0 it is 4 px, with 6
		// px side insets.
		LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(SEPARATOR_SIZE*DP_MULTIPLIER));
		separatorLayoutParams.setMargins((int)(3*DP_MULTIPLIER), 0, (int)(3*DP_MULTIPLIER), 0);
		separator.setBackgroundColor(Color.parseColor("#ffcccccc"));

		LinearLayout creditsLayout = new LinearLayout(context);
		LinearLayout.LayoutParams creditsLayoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The 10 dp top and bottom margins are scaled by DP_MULTIPLIER, so at 2.0 they become 20 px
		// on each side of the credits row.
		creditsLayoutParams.setMargins((int)(3*DP_MULTIPLIER), (int)(10*DP_MULTIPLIER), (int)(3*DP_MULTIPLIER), (int)(10*DP_MULTIPLIER));
		creditsLayout.setGravity(Gravity.CENTER);
		creditsLayoutParams.weight = 7;

		LinearLayout creditsLayoutLeft = new LinearLayout(context);
		// Width 0 with weight 1 on both the left and right halves splits the credits row into two
		// equal columns on either side of the vertical separator.
		LinearLayout.LayoutParams creditsLayoutLeftLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		creditsLayoutLeft.setGravity(Gravity.CENTER);

		// No "s" => Currency
		offerCurrencyImageView = new ImageView(context);
		LinearLayout.LayoutParams creditIconLayoutParams = new LinearLayout.LayoutParams((int)(40*DP_MULTIPLIER), (int)(40*DP_MULTIPLIER));

		offerCurrencyImageView.setId(5);
		offerCurrencyImageView.setScaleType(ScaleType.FIT_CENTER);
		offerCurrencyImageView.setPadding((int)(1 * DP_MULTIPLIER), (int)(1 * DP_MULTIPLIER), (int)(1 * DP_MULTIPLIER),(int)(1 * DP_MULTIPLIER));

		offerCreditTextView =  new TextView(context);
		offerCreditTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
		offerCreditTextView.setTypeface(WeltarenAssets.ALEF);
		// Minimum and maximum of two lines fixes the credit text height at two lines, keeping the
		// row height steady; longer text is cut with an ellipsis at the end.
		offerCreditTextView.setMinLines(2);
		offerCreditTextView.setMaxLines(2);
		offerCreditTextView.setGravity(Gravity.CENTER);
		offerCreditTextView.setEllipsize(TextUtils.TruncateAt.END);
		offerCreditTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFER_ITEM_DESCRIPTION_VIEW_TEXTS));
		LinearLayout.LayoutParams offerCreditTextViewLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerCreditTextViewLayoutParams.leftMargin = (int)(1 * DP_MULTIPLIER);
		offerCreditTextViewLayoutParams.topMargin = (int)(3 * DP_MULTIPLIER);

		// Vertical separator between credits and price
		View v_separator = new View(context);
		// This width is SEPARATOR_SIZE in raw pixels and is not multiplied by DP_MULTIPLIER like
		// the horizontal separator. At a multiplier of 1.5 the horizontal line is 3 px tall while
		// this one stays 2 px wide.
		LinearLayout.LayoutParams v_separatorLayoutParams = new LinearLayout.LayoutParams(SEPARATOR_SIZE, LayoutParams.FILL_PARENT);
		v_separator.setBackgroundColor(Color.parseColor("#ffcccccc"));

		LinearLayout creditsLayoutRight = new LinearLayout(context);
		LinearLayout.LayoutParams creditsLayoutRightLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		creditsLayoutRight.setGravity(Gravity.CENTER);

		offerPriceTermImageView = new ImageView(context);
		LinearLayout.LayoutParams offerPriceTermImageViewLayoutParams = new LinearLayout.LayoutParams((int)(40*DP_MULTIPLIER), (int)(40*DP_MULTIPLIER));
		offerPriceTermImageViewLayoutParams.topMargin = (int)(3 * DP_MULTIPLIER);

		
		offerPriceTermImageView.setId(7);
		// CENTER_INSIDE only shrinks a large image and never enlarges a small one, unlike the
		// FIT_CENTER used for the currency icon.
		offerPriceTermImageView.setScaleType(ScaleType.CENTER_INSIDE);
		offerPriceTermImageView.setPadding((int)(1 * DP_MULTIPLIER), (int)(1 * DP_MULTIPLIER), (int)(1 * DP_MULTIPLIER),(int)(1 * DP_MULTIPLIER));

		LinearLayout.LayoutParams offerPriceTextViewLayoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		offerPriceTextViewLayoutParams.leftMargin = (int)(3 * DP_MULTIPLIER);
		offerPriceTextViewLayoutParams.topMargin = (int)(3 * DP_MULTIPLIER);
		offerPriceTextView =  new TextView(context);
		offerPriceTextView.setTextColor(Color.parseColor("#ff5b5b5b"));
		offerPriceTextView.setTypeface(WeltarenAssets.ALEF);
		// The price is kept to one line and ellipsized, so long prices never grow the row the way
		// the two-line credit text could.
		offerPriceTextView.setSingleLine(true);
		offerPriceTextView.setEllipsize(TextUtils.TruncateAt.END);

		offerPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFER_ITEM_DESCRIPTION_VIEW_TEXTS));

		actionButton = new Button(context);
		actionButton.setTypeface(WeltarenAssets.ALEF);
		LinearLayout.LayoutParams actionButtonLayoutParams = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// setBackgroundColor replaces the button's default background drawable, leaving a flat
		// colored rectangle.
		actionButton.setBackgroundColor(INSTALL_BUTTON_BORDER_COLOR);
		actionButtonLayoutParams.weight = 12;
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.OFFER_ITEM_DESCRIPTION_VIEW_BTN));
		actionButton.setTextColor(Color.BLACK);

		windowView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		closeButton = new ImageButton(context);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(WeltarenAssets.CLOSE_ICON.getBitmap());
		closeButton.setScaleType(ScaleType.FIT_XY);
		// A 60 dp square pinned to the top-right corner of windowView; at a multiplier of 1.5 that
		// is 90 px per side.
		FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams((int)(60 * DP_MULTIPLIER), (int)(60 * DP_MULTIPLIER), Gravity.TOP|Gravity.RIGHT);
		closeButton.setLayoutParams(closeButtonLayoutParams);

		//set layout params for all layouts & views
		actionButton.setLayoutParams(actionButtonLayoutParams);
		offerImageLayout.setLayoutParams(offerImageLayoutParams);
		
		// At a multiplier of 1.0 or below the image is a fixed square, for example 180 px at 1.0
		// or 135 px at 0.75; above 1.0 it fills its half, centered, and FIT_CENTER keeps its
		// aspect ratio.
		if(DP_MULTIPLIER <= 1.0f){
			offerImageView.setLayoutParams(offerImageSmallLayoutParams);
		} else {
			offerImageView.setLayoutParams(offerImageViewNormalLayoutParams);
		}

		offerInfoLayout.setLayoutParams(offerInfoLayoutParams);
		offerCurrencyImageView.setLayoutParams(creditIconLayoutParams);
		offerCreditTextView.setLayoutParams(offerCreditTextViewLayoutParams);
		v_separator.setLayoutParams(v_separatorLayoutParams);
		offerPriceTermImageView.setLayoutParams(offerPriceTermImageViewLayoutParams);
		offerPriceTextView.setLayoutParams(offerPriceTextViewLayoutParams);

		creditsLayout.setLayoutParams(creditsLayoutParams);
		creditsLayoutLeft.setLayoutParams(creditsLayoutLeftLayoutParams);
		creditsLayoutRight.setLayoutParams(creditsLayoutRightLayoutParams);
		offerTitleTextView.setLayoutParams(offerTitleTextViewLayoutParams);
		offerDescriptionTextView.setLayoutParams(offerDescriptionTextViewLayoutParams);
		offerRatingBar.setLayoutParams(offerRatingBarLayoutParams);
		separator.setLayoutParams(separatorLayoutParams);
		contentView.setLayoutParams(contentViewLayoutParams);


		offerImageLayout.addView(offerImageView);

		// Add order sets the vertical order of the info column: title, description, rating,
		// separator, credits row, then button.
		offerInfoLayout.addView(offerTitleTextView);
		offerInfoLayout.addView(offerDescriptionTextView);
		offerInfoLayout.addView(offerRatingBar);
		offerInfoLayout.addView(separator);
		
		creditsLayoutLeft.addView(offerCurrencyImageView);
		creditsLayoutLeft.addView(offerCreditTextView);
		creditsLayoutRight.addView(offerPriceTermImageView);
		creditsLayoutRight.addView(offerPriceTextView); 

		creditsLayout.addView(creditsLayoutLeft);
		creditsLayout.addView(v_separator);
		creditsLayout.addView(creditsLayoutRight);
		offerInfoLayout.addView(creditsLayout);

		offerInfoLayout.addView(actionButton);

		contentView.addView(offerImageLayout);
		contentView.addView(offerInfoLayout);

		windowView.addView(contentView);
		// FrameLayout draws later children on top, so adding the close button after contentView
		// keeps it visible and touchable over the image.
		windowView.addView(closeButton);
		addView(windowView);
	}
}
