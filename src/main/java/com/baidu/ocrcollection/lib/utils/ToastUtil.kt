/*
 * Shows short toasts but drops any request that comes within 800 ms of the last toast shown, timed
 * by one shared timestamp in a singleton.
 */
package com.baidu.ocrcollection.lib.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {

    private var lastClickTime: Long = 0

    fun isFastClick(): Boolean {
        val curClickTime = System.currentTimeMillis()
        // Only a passing call moves lastClickTime, so calls at 0, 500 and 900 ms show at 0 and
        // 900; the call at 500 is dropped.
        return if (curClickTime - lastClickTime < 800) {
            true
        } else {
            lastClickTime = curClickTime
            false
        }
    }

    fun showToast(context: Context, msg: String?) {
        if (isFastClick()) return
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun release() {
    }
}
