/*
 * Callers of postV2 receive the parsed answer or the failure through this interface.
 */
package com.baidu.ocrcollection.lib.utils

/**
 * Result of an asynchronous task: onSuccess with its value, or onFailure with a code and message.
 */
interface CommonCallBack<T> {
    fun onSuccess(t: T)

    fun onFailure(code: Int, msg: String?)
}
