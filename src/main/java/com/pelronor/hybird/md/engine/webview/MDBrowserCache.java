/*
 * Static registry of browsers keyed by "windowName/name". Removing an entry also destroys its
 * browser.
 */
package com.pelronor.hybird.md.engine.webview;

import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;

/** The browsers of the app by window name and frame name. */
public class MDBrowserCache {
    private static final HashMap<String, MDBrowser> CACHE = new HashMap<>();

    public static MDBrowser getCacheMDBrowser(String windowName, String name) {
        // Keys join the two names with "/", for example window "main" and frame "list" give
        // "main/list". Names that themselves contain "/" can therefore share a key.
        return CACHE.get(windowName + "/" + name);
    }

    public static void putCacheMDBrowser(String windowName, String name, MDBrowser browser) {
        // Replaces an existing entry without destroying the browser it held.
        CACHE.put(windowName + "/" + name, browser);
    }

    /** Drops the browser from the cache and destroys it. */
    public static void removeCacheMDBrowser(String windowName, String name) {
        // Removing and destroying happen together; a missing key does nothing.
        MDBrowser browser = CACHE.remove(windowName + "/" + name);
        if (browser != null) {
            browser.destory();
        }
    }
}
