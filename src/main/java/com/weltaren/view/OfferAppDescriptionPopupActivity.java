package com.weltaren.view;

import static com.weltaren.WeltarenUtils.DP_MULTIPLIER;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.UrlImageViewHelper;

import java.text.DecimalFormat;

/**
 * The offer popup for both kinds: the incentivised one shows the reward row, the
 * non-incentivised one (INCENTIVISED_EXTRA false) does not.
 * Portrait stacks image and texts in one column; landscape puts the image left of them.
 */
public class OfferAppDescriptionPopupActivity extends AbstractOfferAppDescriptionPopupActivity {

	/** Boolean extra; a popup started without it is incentivised. */
	public static final String INCENTIVISED_EXTRA = "INCENTIVISED_EXTRA";

	/* Shares of the screen's width the popup takes */
	private static final float PORTRAIT_WIDTH_SHARE = 0.85f;
	/**
	 * Shares of getDisplayMetrics().widthPixels. For example, on a 1000 px wide screen the
	 * portrait frame is 850 px wide.
	 */
	private static final float LANDSCAPE_WIDTH_SHARE = 0.7f;

	/**
	 * Sizes in dp, turned into pixels by DP_MULTIPLIER where they are used. With a multiplier of
	 * 2, CLOSE_BUTTON_SIZE becomes 80 px.
	 */
	private static final int PADDING = 15;
	private static final int CLOSE_BUTTON_SIZE = 40;
	private static final int OFFER_IMAGE_SIZE = 120;
	private static final int CURRENCY_IMAGE_SIZE = 30;

	/**
	 * Read again in each initComponentsChild, so it always matches the current intent.
	 */
	private boolean incentivised;

	/* Offer Image */
	private ImageView offerImageView;

	/* Offer Title */
	private TextView titleTextView;

	/* Offer Description */
	private TextView descriptionTextView;

	/* Reward row (currency icon + credits text); null when not incentivised */
	private LinearLayout creditsLayout;
	private ImageView currencyImageView;
	private TextView creditsTextView;

	/**
	 * Runs from the abstract onCreate (and again on every rotation), before this class's own
	 * onCreate code could, so the extra is read here.
	 */
	@Override
	void initComponentsChild(Context context) {
		incentivised = getIntent().getBooleanExtra(INCENTIVISED_EXTRA, true);

		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] {GRADIENT_START_COLOR, GRADIENT_END_COLOR});
		contentView.setBackgroundDrawable(background);
		int padding = (int)(PADDING * DP_MULTIPLIER);
		// The top padding leaves the corner to the close button.
		contentView.setPadding(padding, (int)(CLOSE_BUTTON_SIZE * DP_MULTIPLIER), padding, padding);

		offerImageView = new ImageView(context);
		offerImageView.setId(OFFERICONIMAGEVIEWID);
		offerImageView.setScaleType(ScaleType.FIT_CENTER);

		titleTextView = new TextView(context);
		titleTextView.setId(TITLETEXTVIEWID);
		titleTextView.setTextColor(DESCRIPTION_TEXT_COLOR);
		titleTextView.setTypeface(WeltarenAssets.ALEF, Typeface.BOLD);

		descriptionTextView = new TextView(context);
		descriptionTextView.setId(DESCRIPTIONTEXTVIEWID);
		descriptionTextView.setTextColor(DESCRIPTION_TEXT_COLOR);
		descriptionTextView.setTypeface(WeltarenAssets.ALEF);
		// Longer descriptions are cut at four lines, which keeps the popup's height bounded.
		descriptionTextView.setMaxLines(4);

		// The reward views exist only when incentivised. creditsLayout stays null otherwise, and
		// addInfoViews tests for that.
		if(incentivised){
			creditsLayout = new LinearLayout(context);
			creditsLayout.setId(CREDITSVIEWID);
			creditsLayout.setGravity(Gravity.CENTER_VERTICAL);
			currencyImageView = new ImageView(context);
			currencyImageView.setScaleType(ScaleType.FIT_CENTER);
			creditsTextView = new TextView(context);
			creditsTextView.setTextColor(DESCRIPTION_TEXT_COLOR);
			creditsTextView.setTypeface(WeltarenAssets.ALEF, Typeface.BOLD);
			int currencySize = (int)(CURRENCY_IMAGE_SIZE * DP_MULTIPLIER);
			// The currency icon is a square, CURRENCY_IMAGE_SIZE dp on each side.
			creditsLayout.addView(currencyImageView, new LinearLayout.LayoutParams(currencySize, currencySize));
			LinearLayout.LayoutParams creditsTextLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			creditsTextLayoutParams.leftMargin = (int)(5 * DP_MULTIPLIER);
			creditsLayout.addView(creditsTextView, creditsTextLayoutParams);
		}

		actionButton = new Button(context);
		actionButton.setTypeface(WeltarenAssets.ALEF);
		// A plain colour replaces the default button drawable, as on the offer wall's panel.
		actionButton.setBackgroundColor(INSTALL_BUTTON_COLOR);
		actionButton.setTextColor(Color.BLACK);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the offer field as it is at the time of the click.
				openOffer(offer);
			}
		});

		// closeButton is not created here and must already exist when this runs. This method only
		// styles it.
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(WeltarenAssets.CLOSE_ICON.getBitmap());
		// FIT_XY stretches the icon to fill the square that layoutPopupFrame gives the button.
		closeButton.setScaleType(ScaleType.FIT_XY);
		// Closing by the button is closing by back, so the time shown is reported the same way.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * One column: image, title, description, reward, button.
	 */
	@Override
	void layoutPortraitAppInstallOffer(Context context) {
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		descriptionTextView.setGravity(Gravity.CENTER_HORIZONTAL);

		int imageSize = (int)(OFFER_IMAGE_SIZE * DP_MULTIPLIER);
		// Both layouts use the same square size for the image.
		contentView.addView(offerImageView, new LinearLayout.LayoutParams(imageSize, imageSize));
		addInfoViews(contentView);

		layoutPopupFrame(PORTRAIT_WIDTH_SHARE);
	}

	/**
	 * The image on the left, the texts and the button in a column on its right.
	 */
	@Override
	void layoutLandscapeAppInstallOffer(Context context) {
		contentView.setOrientation(LinearLayout.HORIZONTAL);
		contentView.setGravity(Gravity.CENTER_VERTICAL);

		int imageSize = (int)(OFFER_IMAGE_SIZE * DP_MULTIPLIER);
		contentView.addView(offerImageView, new LinearLayout.LayoutParams(imageSize, imageSize));

		LinearLayout infoLayout = new LinearLayout(context);
		infoLayout.setId(INFOLEFTLAYOUTPTID);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1: the column takes whatever the image leaves.
		LinearLayout.LayoutParams infoLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		// Keeps the column one PADDING away from the image.
		infoLayoutParams.leftMargin = (int)(PADDING * DP_MULTIPLIER);
		contentView.addView(infoLayout, infoLayoutParams);
		addInfoViews(infoLayout);

		layoutPopupFrame(LANDSCAPE_WIDTH_SHARE);
	}

	/**
	 * Title, description, the reward row where there is one, and the button, top to bottom.
	 */
	private void addInfoViews(LinearLayout column) {
		// 5 dp between the rows. The button gets three times that: 15 dp.
		int margin = (int)(5 * DP_MULTIPLIER);
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayoutParams.topMargin = margin;
		column.addView(titleTextView, titleLayoutParams);

		LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		descriptionLayoutParams.topMargin = margin;
		column.addView(descriptionTextView, descriptionLayoutParams);

		// Null when the popup is not incentivised, so then there is no reward row.
		if(creditsLayout != null){
			LinearLayout.LayoutParams creditsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			creditsLayoutParams.topMargin = margin;
			column.addView(creditsLayout, creditsLayoutParams);
		}

		// The button spans the full width of its column.
		LinearLayout.LayoutParams actionButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		actionButtonLayoutParams.topMargin = 3 * margin;
		column.addView(actionButton, actionButtonLayoutParams);
	}

	/**
	 * The frame is centered and takes the given share of the screen's width; its height follows
	 * the content. The close button sits in its top right corner.
	 */
	private void layoutPopupFrame(float widthShare) {
		// widthPixels follows the current orientation, so in landscape the share is taken of the
		// longer side.
		int width = (int)(getResources().getDisplayMetrics().widthPixels * widthShare);
		// These are FrameLayout params, so the centering takes effect only under a FrameLayout
		// parent.
		popupFrame.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The content fills the frame's width. Its height, and so the frame's height, follows the
		// rows.
		contentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		int closeSize = (int)(CLOSE_BUTTON_SIZE * DP_MULTIPLIER);
		// Sits over the content's top padding, which is exactly CLOSE_BUTTON_SIZE tall.
		closeButton.setLayoutParams(new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
	}

	@Override
	void layoutData() {
		titleTextView.setText(offer.getTitle());
		descriptionTextView.setText(offer.getDescription());

		// The server sends this address for offers without an image: show none rather than ask
		// for it.
		String imageUrl = offer.getSquareImageUrl();
		// The constant comes first, so a null URL does not throw here. It goes on to
		// setUrlDrawable.
		if(WELTAREN_SERVER_NULL_OFFER_IMAGE_URL_STRING.equals(imageUrl)){
			offerImageView.setVisibility(View.GONE);
		} else {
			UrlImageViewHelper.setUrlDrawable(offerImageView, imageUrl, 0, null);
		}

		// The default text is used when there is no localised string for the key.
		actionButton.setText(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_INSTALL, WeltarenLocalisation.DEFAULT_INSTALL));

		// Sizes are in COMPLEX_UNIT_PX because getScreenPercentPixels already returns pixels.
		if(incentivised){
			UrlImageViewHelper.setUrlDrawable(currencyImageView, offer.getCurrencyImageUrl(), 0, null);
			// As on the offer wall: 1500 shows as "1,500" and fractions keep up to three digits.
			DecimalFormat format = new DecimalFormat(); format.setDecimalSeparatorAlwaysShown(false);
			// new DecimalFormat() follows the device's default locale, so the separators vary with
			// it.
			creditsTextView.setText(format.format(offer.getCredits()) + " " + offer.getCreditsName());

			// When incentivised, the title, the description and the reward all share one size.
			float textSize = WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			creditsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.INCENTIVE_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN));
		} else {
			// When not incentivised, the description takes a smaller size than the title.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_TEXTS));
			descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_SMALL_TEXTS));
			actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.NON_INCENT_APP_DESCRIPTION_POPUP_ACTIVITY_OFFER_BTN));
		}
	}

	/**
	 * Every way out (back, the close button, opening the offer) finishes the activity; when it is
	 * then destroyed the listener hears the popup closed. A destroy that is not a finish (the
	 * system recreating it) is not a close.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is optional, and without one the close goes unreported.
		if(isFinishing() && Weltaren.getEventListener() != null){
			Weltaren.getEventListener().onClosePopup();
		}
	}
}
