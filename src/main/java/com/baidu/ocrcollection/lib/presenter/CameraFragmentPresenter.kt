/*
 * Base camera presenter that answers every Camera2Listener callback with a no-op. It gives
 * subclasses two helpers: one rejects detection results whose first point sits at the origin, and
 * the other crops a bitmap by the detected points and orientation. Subclasses override only the
 * callbacks they need.
 */
package com.baidu.ocrcollection.lib.presenter

import android.graphics.Bitmap
import android.graphics.Point
import android.hardware.camera2.CameraDevice
import android.util.Size

import com.baidu.crop.DetectPoints
import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.camera2.Camera2Listener
import com.baidu.ocrcollection.lib.utils.ImageUtil

import java.util.Arrays

open class CameraFragmentPresenter : Camera2Listener, BasePresenter {

    override fun onCameraClosed() {

    }

    override fun onCameraError(e: Exception?) {

    }

    override fun onCameraOpened(cameraDevice: CameraDevice?, cameraId: String?, previewSize: Size?) {

    }

    override fun onCapturePic(raw: ByteArray?) {

    }

    override fun onPreview(y: ByteArray?, u: ByteArray?, v: ByteArray?, previewSize: Size?, stride: Int) {

    }

    // A first point at (0, 0) means no document was detected
    protected fun isInValidPoint(points: Array<Point>): Boolean {
        LogUtil.d("CameraFragmentPresenter","isInValidPoint:points= ${Arrays.toString(points)}");
        // Only the first point is checked, so later zero points pass, and an empty array throws an
        // index exception.
        return (points[0].x == 0 && points[0].y == 0)
    }

    protected fun getCropImg(bitmap: Bitmap, detectPoints: DetectPoints): Bitmap {
        // Hands the detected outPoints and orientation straight to ImageUtil and returns its
        // bitmap unchanged.
        return ImageUtil.getCropImg(bitmap, detectPoints.outPoints, detectPoints.orientation)
    }
}
