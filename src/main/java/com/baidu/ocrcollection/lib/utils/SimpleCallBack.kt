/*
 * One-method result callback; `in T` lets a SimpleCallBack<Any> be used as a
 * SimpleCallBack<Boolean>.
 */
package com.baidu.ocrcollection.lib.utils

interface SimpleCallBack<in T> {
    fun onResult(t : T)
}
