/*
 * Each method does nothing with its arguments: the constructor keeps no context,
 * getRealseUpdateUrl always returns null, and setUrl and checkVersion have empty bodies.
 */
package com.pelronor.hybird.md.engine.net;

import android.content.Context;

/** Release update check (reached only from MobActivity's unused checkVersion). */
public class MDAppCheckVersion {
    public MDAppCheckVersion(Context context) {
    }

    public String getRealseUpdateUrl(String useruid, String appuid) {
        return null;
    }

    public void setUrl(String url) {
    }

    public void checkVersion(Object listener) {
    }
}
