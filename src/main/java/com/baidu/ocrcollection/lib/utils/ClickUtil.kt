/*
 * Keeps one shared time of the last accepted click for all callers, so a fast tap on any button
 * blocks the next one within 500 ms.
 */
package com.baidu.ocrcollection.lib.utils

object ClickUtil {

    private var lastClickTime: Long = 0

    /**
     * True for a click within 500 ms of the last accepted one; such clicks do not restart the
     * window.
     */
    fun isFastClick(): Boolean {
        val now = System.currentTimeMillis()
        // Clicks at 0, 300 and 600 ms: 300 is rejected, 600 is accepted because the window still
        // runs from 0.
        if (now - lastClickTime < 500) {
            return true
        }
        lastClickTime = now
        return false
    }
}
