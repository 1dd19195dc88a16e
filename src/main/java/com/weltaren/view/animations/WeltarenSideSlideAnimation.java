package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The popup slides into place from the given screen point.
 */
public class WeltarenSideSlideAnimation extends WeltarenAnimation {

	public WeltarenSideSlideAnimation(int[] screenCoords) {
		super(screenCoords);
	}

	private WeltarenSideSlideAnimation(Parcel in) {
		super(in);
	}

	/**
	 * Moves from the point's offset back to the view's own place.
	 */
	public static Animation sideSlideAnimation(int[] coords) {
		// Starts shifted by coords[0], coords[1] pixels and ends at offset 0. For example, (100,
		// 50) slides in from 100 pixels right and 50 down.
		Animation animation = new TranslateAnimation(coords[0], 0, coords[1], 0);
		animation.setDuration(DURATION);
		return animation;
	}

	public static final Parcelable.Creator<WeltarenSideSlideAnimation> CREATOR = new Parcelable.Creator<WeltarenSideSlideAnimation>() {
		@Override
		public WeltarenSideSlideAnimation createFromParcel(Parcel in) {
			// The private parcel constructor is reached only through this creator.
			return new WeltarenSideSlideAnimation(in);
		}

		@Override
		public WeltarenSideSlideAnimation[] newArray(int size) {
			return new WeltarenSideSlideAnimation[size];
		}
	};
}
