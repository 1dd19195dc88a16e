/*
 * Constants for the image cache: a log tag, a logging switch and HONEYCOMB.
 */
package com.weltaren.imagecache;

public interface Constants {

    public static final String LOGTAG = "UrlImageViewHelper";
    public final static boolean LOG_ENABLED = false;
    public final static int HONEYCOMB = 11;
}
