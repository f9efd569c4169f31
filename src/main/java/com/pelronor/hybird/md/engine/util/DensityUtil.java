/*
 * Scales dp by the screen density. For example, 16 dp at density 2.0 gives 32.0 px.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels on this screen. */
    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
