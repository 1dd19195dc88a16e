/*
 * Downloader used by the image cache. Each download call runs one blocking request on AsyncTask's
 * shared thread pool. The callback must consume the stream before it returns, because the stream
 * is closed and the connection disconnected right afterwards.
 */
package com.weltaren.imagecache;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url over HTTP on a background thread and hands the response stream to the callback on
 * that same thread. Any failure, including a non-200 answer, runs the error callback instead.
 */
public class HttpUrlDownloader implements UrlDownloader {

    @Override
    public void download(final Context context, final String url, final String filename, final UrlDownloaderCallback callback, final Runnable errorCallback) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Fifteen seconds to connect and fifteen per read. A timeout throws and ends
                    // in the error callback.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + connection.getResponseCode());
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        // The callback runs on the pool thread, so it must not touch views;
                        // UrlImageViewHelper posts to the main looper for that.
                        callback.onDownloadComplete(HttpUrlDownloader.this, in, url);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    if (Constants.LOG_ENABLED) {
                        Log.w(Constants.LOGTAG, "download failed: " + url, e);
                    }
                    errorCallback.run();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    @Override
    public boolean canDownloadUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    @Override
    public boolean allowCache() {
        return true;
    }
}
