/*
 * Null-safe emptiness check: null and "" count as empty, but " " does not.
 */
package com.pelronor.hybird.md.engine.util;

public class MDTextUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
