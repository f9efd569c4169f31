/*
 * Each method does nothing with its arguments: the constructor keeps no context,
 * getLoaderUpdateUrl always returns null, and setUrl and checkVersion have empty bodies.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.Context;

/** Update check of apps opened from the app loader (reached only from MobActivity's unused checkVersion). */
public class MDCheckVersion {
    public MDCheckVersion(Context context) {
    }

    public String getLoaderUpdateUrl() {
        return null;
    }

    public void setUrl(String url) {
    }

    public void checkVersion() {
    }
}
