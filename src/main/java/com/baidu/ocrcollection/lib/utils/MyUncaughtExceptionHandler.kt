/*
 * Logs which thread died and the throwable's message, prints its stack trace, then reports true to
 * callBack when one is set.
 */
package com.baidu.ocrcollection.lib.utils

import com.baidu.crop.utils.LogUtil

class MyUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {
    private var TAG = "javaClass"
    var callBack: SimpleCallBack<Boolean>? = null
    override fun uncaughtException(t: Thread?, e: Throwable?) {
        LogUtil.e(TAG, "Thread " + t?.name + " 异常退出:" + e?.message)
        e?.printStackTrace()
        callBack?.onResult(true)
    }
}
