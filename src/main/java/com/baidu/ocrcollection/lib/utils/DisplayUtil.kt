/*
 * Converts dp to pixels using the context's density, or the system's when no context is given.
 */
package com.baidu.ocrcollection.lib.utils

import android.content.Context
import android.content.res.Resources

object DisplayUtil {

    /**
     * dp to pixels, rounded; without a context the system density is used.
     */
    @JvmStatic
    fun dp2px(context: Context?, dp: Int): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
        return (dp * density + 0.5f).toInt()
    }
}
