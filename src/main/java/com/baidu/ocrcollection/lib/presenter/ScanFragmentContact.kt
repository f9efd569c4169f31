/*
 * Declares the contract between a scan screen and its presenter. The view takes corner points,
 * tips, loading and animation calls, and the presenter only toggles switch visibility.
 */
package com.baidu.ocrcollection.lib.presenter

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

interface ScanFragmentContact {
    interface ScanView {
        fun updatePoint(point: Array<Point>)
        fun showSwitchTip()
        fun callHelperCapture()
        fun showLoading(bitmap: Bitmap?)
        fun getImageType(bitmap: Bitmap)
        fun hideScanTip(forceHide: Boolean)
        /**
         * The ratio is delivered through the callback rather than returned.
         */
        fun getTextureViewRatio(simpleCallBack: SimpleCallBack<PointF>)
        fun startScanAnimation()
        fun stopScanAnimation()
        fun showScanTip(msg: String)
        fun showScanTip(strId: Int)
        fun isShow(): Boolean

    }

    interface IScanPresenter {
        fun setSwitchVisible(visible: Boolean)
    }
}
