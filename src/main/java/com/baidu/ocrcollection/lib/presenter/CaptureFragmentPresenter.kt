/*
 * Turns raw captured bytes into a bitmap for the view. It shows loading first, then works on a
 * background thread: it decodes the bytes, rotates the image to a common orientation, detects the
 * corners and crops when detection succeeded.
 */
package com.baidu.ocrcollection.lib.presenter

import com.baidu.crop.DetectUtil
import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.utils.ImageInfoUtil
import com.baidu.ocrcollection.lib.utils.ImageUtil

import java.util.Arrays

class CaptureFragmentPresenter(private var captureView: CaptureFragmentContact.CaptureView) : CameraFragmentPresenter() {

    private val TAG = CaptureFragmentPresenter::class.java.simpleName

    override fun onCapturePic(raw: ByteArray?) {
        // Null input is ignored, and no loading is shown.
        if (raw != null) {
            captureView.showLoading(null)
            // Decoding and detection run on a new thread, so the view's getImageType is called
            // from that worker thread, not the caller's.
            Thread(Runnable {
                val orientation = ImageInfoUtil.getNaturalOrientation(raw)
                LogUtil.d(TAG,"onCapturePic: orientation=${orientation}")
                var bitmap = ImageUtil.image2Bitmap(raw)
                LogUtil.d(TAG,"capturepic size w="+bitmap.width+" h="+bitmap.height)
                // Normalize the captured image to the 90 degree orientation
                if (orientation != 90) {
                    // Example: orientation 0 rotates by -90 and orientation 180 rotates by 90.
                    bitmap = ImageUtil.rotatePhotos(bitmap, (orientation - 90).toFloat())
                }
                val detectResult = DetectUtil.getInstance().detectBitmap(bitmap)
                // When no corners are found, the rotated but uncropped bitmap is still delivered.
                if (!isInValidPoint(detectResult.outPoints)) {
                    LogUtil.d(TAG, "detectResult=${Arrays.toString(detectResult.outPoints)}");
                    bitmap = getCropImg(bitmap, detectResult)
                }
                captureView.getImageType(bitmap)
            }).start()
        }
    }
}
