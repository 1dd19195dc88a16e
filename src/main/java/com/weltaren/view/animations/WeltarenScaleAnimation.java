package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The popup grows out of the given screen point.
 */
public class WeltarenScaleAnimation extends WeltarenAnimation {

	public WeltarenScaleAnimation(int[] screenCoords) {
		super(screenCoords);
	}

	private WeltarenScaleAnimation(Parcel in) {
		super(in);
	}

	/**
	 * Scales from nothing to full size around the point. ABSOLUTE pivots are measured from the
	 * animated view's own top left corner.
	 */
	public static Animation scaleAnimation(int[] coords) {
		// Scales from 0 to 1 on both axes, so the view starts as a single point at coords and
		// reaches full size after DURATION. coords needs at least two entries.
		Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, coords[0], Animation.ABSOLUTE, coords[1]);
		animation.setDuration(DURATION);
		return animation;
	}

	public static final Parcelable.Creator<WeltarenScaleAnimation> CREATOR = new Parcelable.Creator<WeltarenScaleAnimation>() {
		@Override
		public WeltarenScaleAnimation createFromParcel(Parcel in) {
			// The private parcel constructor is reached only through this creator.
			return new WeltarenScaleAnimation(in);
		}

		@Override
		public WeltarenScaleAnimation[] newArray(int size) {
			return new WeltarenScaleAnimation[size];
		}
	};
}
