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
	private int[] screenCoords;

	/**
	 * Keeps the given array itself, so later changes to it change these coordinates.
	 */
	public WeltarenAnimation(int[] screenCoords) {
		this.screenCoords = screenCoords;
	}

	protected WeltarenAnimation(Parcel in) {
		// Reads back the one array that writeToParcel wrote. Any new field must be read here in
		// the order it is written.
		screenCoords = in.createIntArray();
	}

	public int[] getScreenCoords() {
		return screenCoords;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(screenCoords);
	}

	@Override
	public int describeContents() {
		// Holds no file descriptors.
		return 0;
	}
}
