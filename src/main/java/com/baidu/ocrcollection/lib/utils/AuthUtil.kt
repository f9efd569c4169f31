/*
 * Runs two steps in order: the licence check against the asset file, then the engine init. It
 * reports one boolean through the callback on the calling thread. A failed licence skips init, and
 * an exception from init is logged and reported as false rather than thrown, so the callback is
 * called once on every path.
 */
package com.baidu.ocrcollection.lib.utils

import android.app.Activity
import com.baidu.crop.DetectUtil
import com.baidu.crop.utils.LogUtil
import com.baidu.vis.unified.license.AndroidLicenser

/**
 * Starts the detection engine behind the licence check.
 */
object AuthUtil {

    private const val TAG = "AuthUtil"

    var licenseKey: String? = null

    /**
     * Name of the licence file in the app's assets.
     */
    var fileName: String? = null

    /**
     * Checks the licence (licenseKey, fileName) and, only when it passes, inits the detection
     * engine. The callback gets whether the engine is ready.
     */
    fun initEngine(activity: Activity, callBack: MCallBack.BooleanCallBack) {
        val detectUtil = DetectUtil.getInstance()
        // the licence file ships in the app's assets
        val auth = detectUtil.engine.authFromFile(activity, licenseKey, fileName, true)
        // Any code other than SUCCESS stops here, so the engine is never initialised without a
        // passing licence.
        if (auth != AndroidLicenser.ErrorCode.SUCCESS) {
            LogUtil.e(TAG, "license check failed: $auth")
            callBack.onDo(false)
            return
        }
        val ready = try {
            detectUtil.initEngine(activity)
        } catch (e: Exception) {
            LogUtil.e(TAG, "engine init failed: $e")
            false
        }
        callBack.onDo(ready)
    }
}
