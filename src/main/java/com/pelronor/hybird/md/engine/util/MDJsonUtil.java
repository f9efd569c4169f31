/*
 * Wraps the shared Gson so parse failures are logged and returned as null instead of being thrown.
 */
package com.pelronor.hybird.md.engine.util;

import com.google.gson.JsonParseException;
import com.pelronor.hybird.md.engine.debug.MyLog;

public class MDJsonUtil {
    /** The object the JSON text gives, or null when the text is no JSON of that shape. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // JsonSyntaxException extends JsonParseException, so malformed text lands in the
            // catch. A null json string yields null without an exception.
            return MDGsonUtil.getInstance().fromJson(json, type);
        } catch (JsonParseException e) {
            MyLog.log("MDJsonUtil", 0, "bad json: " + e.getMessage(), 0);
            return null;
        }
    }

    public static String toJson(Object object) {
        return MDGsonUtil.getInstance().toJson(object);
    }
}
