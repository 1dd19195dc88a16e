/*
 * Reports a loaded bitmap for an ImageView and URL, and whether it came from cache.
 */
package com.weltaren.imagecache;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface UrlImageViewCallback {
    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache);
}
