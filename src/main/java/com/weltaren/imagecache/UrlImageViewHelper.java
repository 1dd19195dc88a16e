package com.weltaren.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sets images from urls on ImageViews. Bitmaps are kept in a soft-reference memory cache; a url
 * not in it is fetched by the downloader off the main thread. Each view is tagged with the url it
 * wants last, so a recycled view never shows an image it asked for earlier.
 * Call it on the main thread.
 */
public final class UrlImageViewHelper implements Constants {

    /**
     * Soft references may be cleared under memory pressure, so a cached url can be downloaded
     * again.
     */
    private static final SoftReferenceHashTable<String, Bitmap> sCache = new SoftReferenceHashTable<String, Bitmap>();
    private static final UrlDownloader sDownloader = new HttpUrlDownloader();
    /** The views (and their callbacks) waiting for each url being downloaded. */
    private static final HashMap<String, ArrayList<Request>> sPending = new HashMap<String, ArrayList<Request>>();

    private static class Request {
        final ImageView imageView;
        final UrlImageViewCallback callback;

        Request(ImageView imageView, UrlImageViewCallback callback) {
            this.imageView = imageView;
            this.callback = callback;
        }
    }

    private UrlImageViewHelper() {
    }

    /**
     * A cached bitmap is set at once and reported with loadedFromCache true. Otherwise the view
     * shows defaultResource (nothing when 0) until the download ends; the bitmap is then set if the
     * view still wants that url, and reported with loadedFromCache false. A failed download leaves
     * the default and is not reported. callback may be null.
     */
    public static void setUrlDrawable(final ImageView imageView, final String url, int defaultResource, UrlImageViewCallback callback) {
        // The tag is set first, even for a cached or null url, so an older pending download cannot
        // overwrite this view.
        imageView.setTag(url);
        Bitmap cached = url == null ? null : sCache.get(url);
        if (cached != null) {
            if (LOG_ENABLED) {
                Log.i(LOGTAG, "from cache: " + url);
            }
            imageView.setImageBitmap(cached);
            if (callback != null) {
                callback.onLoaded(imageView, cached, url, true);
            }
            return;
        }

        // Cleared so that a recycled view does not keep its previous image while it waits.
        if (defaultResource != 0) {
            imageView.setImageResource(defaultResource);
        } else {
            imageView.setImageDrawable(null);
        }
        // A null, empty or non-http url shows only the default, and the tag still blocks older
        // downloads.
        if (TextUtils.isEmpty(url) || !sDownloader.canDownloadUrl(url)) {
            return;
        }

        // One download per url: later views join this list instead of starting another download.
        ArrayList<Request> waiting = sPending.get(url);
        if (waiting != null) {
            // already downloading: this view waits for the same download, once
            for (int i = waiting.size() - 1; i >= 0; i--) {
                if (waiting.get(i).imageView == imageView) {
                    waiting.remove(i);
                }
            }
            waiting.add(new Request(imageView, callback));
            return;
        }
        waiting = new ArrayList<Request>();
        waiting.add(new Request(imageView, callback));
        // Registered before the download starts; finished removes it.
        sPending.put(url, waiting);

        if (LOG_ENABLED) {
            Log.i(LOGTAG, "downloading: " + url);
        }
        // no file cache: the downloader gets no file name
        sDownloader.download(imageView.getContext(), url, null, new UrlDownloader.UrlDownloaderCallback() {
            @Override
            public void onDownloadComplete(UrlDownloader downloader, InputStream inputStream, String url) {
                // Decoding happens on the download thread. Data that is not an image gives null.
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // sPending and the views are touched only on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finished(url, bitmap);
                    }
                });
            }
        }, new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        finished(url, null);
                    }
                });
            }
        });
    }

    /**
     * On the main thread: caches the bitmap and gives it to the views that still want this url.
     * A null bitmap (failed download or undecodable data) only ends the wait.
     */
    private static void finished(String url, Bitmap bitmap) {
        // Removed even on failure, so the next request for the url downloads again.
        ArrayList<Request> waiting = sPending.remove(url);
        if (bitmap == null || waiting == null) {
            if (LOG_ENABLED) {
                Log.w(LOGTAG, "no image from: " + url);
            }
            return;
        }
        if (sDownloader.allowCache()) {
            sCache.put(url, bitmap);
        }
        for (Request request : waiting) {
            // Skips views whose tag has since moved on to another url.
            if (url.equals(request.imageView.getTag())) {
                request.imageView.setImageBitmap(bitmap);
                if (request.callback != null) {
                    request.callback.onLoaded(request.imageView, bitmap, url, false);
                }
            }
        }
    }
}
