package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * The popup swings into place around the given screen point.
 */
public class WeltarenRotateAnimation extends WeltarenAnimation {

	public WeltarenRotateAnimation(int[] screenCoords) {
		super(screenCoords);
	}

	/**
	 * Only CREATOR uses this, to rebuild the animation from a parcel.
	 */
	private WeltarenRotateAnimation(Parcel in) {
		super(in);
	}

	/**
	 * Turns from a quarter turn back to upright around the point.
	 */
	public static Animation rotateAnimation(int[] coords) {
		// Negative degrees turn counter-clockwise, so the view starts a quarter turn
		// counter-clockwise. The ABSOLUTE pivot counts from the view's top-left corner, and coords
		// are used with no offset taken off.
		Animation animation = new RotateAnimation(-90, 0, Animation.ABSOLUTE, coords[0], Animation.ABSOLUTE, coords[1]);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * Android finds this field by the name CREATOR, and each Parcelable subclass needs its own.
	 */
	public static final Parcelable.Creator<WeltarenRotateAnimation> CREATOR = new Parcelable.Creator<WeltarenRotateAnimation>() {
		@Override
		public WeltarenRotateAnimation createFromParcel(Parcel in) {
			return new WeltarenRotateAnimation(in);
		}

		@Override
		public WeltarenRotateAnimation[] newArray(int size) {
			return new WeltarenRotateAnimation[size];
		}
	};
}
