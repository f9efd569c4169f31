/*
 * One shared Gson instance. Gson is thread-safe, so every caller reuses it.
 */
package com.pelronor.hybird.md.engine.util;

import com.google.gson.Gson;

public class MDGsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
