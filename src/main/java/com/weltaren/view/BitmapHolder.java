package com.weltaren.view;

import android.graphics.Bitmap;

/**
 * A simple bitmap wrapper.
 */
public class BitmapHolder {
	/**
	 * Null until setBitmap is called; a null argument clears it.
	 */
	private Bitmap mBitmap;
	
	/**
	 * get the bitmap
	 * @return the held bitmap
	 */
	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	/**
	 * set the bitmap value
	 * @param bitmap
	 */
	public void setBitmap(Bitmap bitmap){
		mBitmap = bitmap;
	}
}
