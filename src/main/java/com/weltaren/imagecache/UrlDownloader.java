/*
 * Contract for a URL fetcher: it says which URLs it can handle and whether results may be cached,
 * then hands the stream to the callback or runs the error Runnable.
 */
package com.weltaren.imagecache;

import android.content.Context;

import java.io.InputStream;

public interface UrlDownloader {
    interface UrlDownloaderCallback {
        void onDownloadComplete (UrlDownloader downloader, final InputStream inputStream, final String url);
    }
    void download(final Context context, final String url, final String filename, UrlDownloaderCallback callback, Runnable errorCallback);
    boolean canDownloadUrl(String url);
    boolean allowCache();
}
