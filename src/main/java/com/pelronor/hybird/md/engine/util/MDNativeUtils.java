/*
 * Looks up the system's status bar dimension by name and returns it in dp.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;

public class MDNativeUtils {
    /** Height of the status bar in dp (0 when the system names none). */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The pixel size is divided by density and truncated by the int cast. For example, 72 px
        // at density 3.0 gives 24, and 75 px gives 25.
        return id > 0 ? (int) (context.getResources().getDimensionPixelSize(id)
                / context.getResources().getDisplayMetrics().density) : 0;
    }
}
