package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An animation the popup opens with, started from a point on the screen (for example the center
 * of the offer that was clicked). Parcelable, so it can be handed to the popup activity.
 */
public abstract class WeltarenAnimation implements Parcelable {

	/** How long every popup animation runs, in milliseconds. */
	protected static final long DURATION = 400;

	/* Screen coordinates: x at index 0, y at index 1 */
	private int[] screenChoords;

	public WeltarenAnimation(int[] screenChoords) {
		this.screenChoords = screenChoords;
	}

	protected WeltarenAnimation(Parcel in) {
		screenChoords = in.createIntArray();
	}

	public int[] getScreenChoords() {
		return screenChoords;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(screenChoords);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
