/*
 * Turns page paths into loadable URLs. The install folder URL is built lazily and cached in a
 * static field.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

/** Turns page paths into URLs the web view loads. */
public class MDWebPathUtil {
    /** URL of the installed widget folder, ending in "/" (set on first use). */
    public static String URL_HTML_PATH_REALSE = null;
    /** URL of a widget copy on external storage, when one is used. */
    public static String URL_HTML_PATH_SD = null;

    /**
     * A URL with a scheme stays as it is; a path goes relative to the page currentUrl (when given)
     * or to the installed widget folder.
     */
    public static String getUrlNativePath(Context context, String url, String currentUrl) {
        if (url == null || url.contains("://")) {
            return url;
        }
        String base;
        if (currentUrl != null && !url.startsWith("/")) {
            // The base is everything up to and including the last "/" of the current page. For
            // example, currentUrl ".../widget/html/main.html" with url "sub/b.html" gives
            // ".../widget/html/sub/b.html".
            base = currentUrl.substring(0, currentUrl.lastIndexOf('/') + 1);
        } else {
            // Built on first use and then reused. If the files directory could change, the cached
            // value would not follow it.
            if (URL_HTML_PATH_REALSE == null) {
                URL_HTML_PATH_REALSE = "file://" + MDFileUtil.getRealseWidgetPath(context).getAbsolutePath() + "/";
            }
            base = URL_HTML_PATH_REALSE;
        }
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }
}
