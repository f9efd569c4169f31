/*
 * Capture view contract: show a loading state, then receive the processed bitmap.
 */
package com.baidu.ocrcollection.lib.presenter

import android.graphics.Bitmap

interface CaptureFragmentContact {
    interface CaptureView {
        fun getImageType(bitmap: Bitmap)

        fun showLoading(bitmap: Bitmap?)
    }
}
