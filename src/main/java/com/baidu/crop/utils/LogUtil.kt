/*
 * Forwards d, i and e messages to android.util.Log only while needLog is true, so every call does
 * nothing by default.
 */
package com.baidu.crop.utils

import android.util.Log

/**
 * Logcat output of the collection tool, off until setNeedLog(true).
 */
object LogUtil {
    /**
     * Volatile, so a switch made on one thread is seen by log calls on any other.
     */
    @Volatile
    private var needLog = false

    fun setNeedLog(need: Boolean) {
        needLog = need
    }

    fun d(tag: String, msg: String) {
        if (needLog) Log.d(tag, msg)
    }

    fun i(tag: String, msg: String) {
        if (needLog) Log.i(tag, msg)
    }

    fun e(tag: String, msg: String) {
        if (needLog) Log.e(tag, msg)
    }
}
