/*
 * String key/value store kept in one private SharedPreferences file.
 */
package com.pelronor.hybird.md.engine.util.cache;

import android.content.Context;

/** Key/value store of the micro-app, kept in the shared preferences "md_sp_cache". */
public class MDSPCache {
    private static final String NAME = "md_sp_cache";
    private static final MDSPCache INSTANCE = new MDSPCache();

    /**
     * The context is ignored, and every caller shares the same instance.
     */
    public static MDSPCache getInstance(Context context) {
        return INSTANCE;
    }

    public void put(Context context, String key, String value) {
        // apply() writes to disk asynchronously and returns at once, so a value is not guaranteed
        // on disk right after put returns.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
