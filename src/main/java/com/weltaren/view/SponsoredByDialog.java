/*
 * Builds an AlertDialog entirely in code and shows it at once, keeping no state between calls. A
 * vertical column holds the brand image, loaded by URL, with a reward line and the brand name
 * under it. The localised OK and Cancel labels come from WeltarenLocalisation. Text sizes are
 * screen-relative pixel values from WeltarenUtils, so each is applied with COMPLEX_UNIT_PX.
 */
package com.weltaren.view;

import static com.weltaren.WeltarenUtils.DP_MULTIPLIER;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;
import com.weltaren.imagecache.UrlImageViewHelper;
import com.weltaren.model.WeltarenSponsoredBy;

import java.text.DecimalFormat;

/**
 * The sponsored-by dialog: the brand's image, the reward and the brand's name. OK opens the
 * brand's offer page, Cancel just closes it.
 */
public class SponsoredByDialog {

	/**
	 * Both are in dp and are turned into pixels by DP_MULTIPLIER, truncated by the int cast: at a
	 * multiplier of 1.5, 15 becomes 22 and 100 becomes 150.
	 */
	private static final int IMAGE_SIZE = 100;
	private static final int PADDING = 15;

	public static void show(final Activity activity, final WeltarenSponsoredBy sponsoredBy) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int)(PADDING * DP_MULTIPLIER);
		layout.setPadding(padding, padding, padding, padding);

		ImageView brandImageView = new ImageView(activity);
		brandImageView.setScaleType(ScaleType.FIT_CENTER);
		int imageSize = (int)(IMAGE_SIZE * DP_MULTIPLIER);
		layout.addView(brandImageView, new LinearLayout.LayoutParams(imageSize, imageSize));
		// The drawable arrives later; FIT_CENTER keeps its aspect ratio inside the fixed square.
		UrlImageViewHelper.setUrlDrawable(brandImageView, sponsoredBy.getImageUrl(), 0, null);

		// As on the offer wall: 1500 shows as "1,500" and fractions keep up to three digits.
		DecimalFormat format = new DecimalFormat(); format.setDecimalSeparatorAlwaysShown(false);
		// The reward line and the brand name share this one size.
		float textSize = WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.SBY_DIALOG_DESC_TEXTS);

		// The texts keep the dialog theme's colour, so they read on a dark or a light dialog.
		TextView rewardTextView = new TextView(activity);
		// With no decimal separator forced, a whole amount drops it: 3.0 with token name "gems"
		// reads "3 gems", and 2.25 reads "2.25 gems".
		rewardTextView.setText(format.format(sponsoredBy.getTokenAmount()) + " " + sponsoredBy.getTokenName());
		rewardTextView.setTypeface(WeltarenAssets.ALEF, Typeface.BOLD);
		rewardTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		layout.addView(rewardTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView brandTextView = new TextView(activity);
		brandTextView.setText(sponsoredBy.getBrandName());
		brandTextView.setTypeface(WeltarenAssets.ALEF);
		brandTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		layout.addView(brandTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The OK listener captures the final activity and sponsoredBy. Cancel has a null listener,
		// so pressing it only dismisses the dialog.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setView(layout)
				.setPositiveButton(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_OK, WeltarenLocalisation.DEFAULT_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starting the offer page from the given activity puts OfferActivity above
						// it, and the page loads clickUrl.
						activity.startActivity(OfferActivity.newIntent(activity, sponsoredBy.getClickUrl(), sponsoredBy.getAdType()));
					}
				})
				.setNegativeButton(WeltarenLocalisation.getLocalisedString(WeltarenLocalisation.LOCAL_KEY_CANCEL, WeltarenLocalisation.DEFAULT_CANCEL), null)
				.create();
		dialog.show();

		// The buttons exist only once the dialog is shown.
		float buttonTextSize = WeltarenUtils.getScreenPercentPixels(WeltarenTextSizes.SBY_DIALOG_BTNS);
		// Both buttons exist because the builder was given both a positive and a negative button.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
	}
}
