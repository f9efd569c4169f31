/*
 * Base for camera screens that sends a captured bitmap to the detection service and routes the
 * outcome: an OK result opens the crop preview, while an error result or a failed request opens an
 * error dialog offering a retake or cropping anyway. The request runs on a plain background
 * thread, and each UI step is posted back to the activity. Subclasses supply loading and postTag
 * and override restartCamera.
 */
package com.baidu.ocrcollection.lib.fragment

import android.graphics.Bitmap
import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.model.DetectResponse
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.model.ImageInfo.ErrorType
import com.baidu.ocrcollection.lib.utils.Base64Util
import com.baidu.ocrcollection.lib.utils.CommonCallBack
import com.baidu.ocrcollection.lib.utils.ConvertUtil
import com.baidu.ocrcollection.lib.utils.HttpUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.ToastUtil
import com.baidu.ocrcollection.lib.view.CropPreviewActivity
import java.io.ByteArrayOutputStream

open class CameraFragment :BaseFragment() {

    /**
     * Created and shown by subclasses; dismissed here once a result is handled or a failure is
     * reported.
     */
    protected var loading: LoadingDialog? = null
    /**
     * Sent as the last argument of postV2; CaptureFragment resets it to empty on each resume.
     */
    protected var postTag = ""

    /**
     * 识别图片
     * @param bitmap 原图
     */
    protected fun checkType(bitmap: Bitmap) {
        // When offline, no request is made and the bitmap is not compressed.
        if (!HttpUtil.getInstance().isNetworkAvailable(requireContext())) {
            (requireActivity()).runOnUiThread {
                ToastUtil.showToast(
                    requireContext(),
                    requireContext().getString(R.string._tool_no_network)
                )
            }
            // When offline, the toast runs on the UI thread, then failure follows 500 ms later, also
            // on the UI thread, as it would after a network failure.
            object : Thread() {
                override fun run() {
                    sleep(500)
                    // activity? skips the failure step if the fragment has been detached during
                    // the wait.
                    activity?.runOnUiThread { onCheckTypeFailure(bitmap) }
                }
            }.start()
            return
        }
        HttpUtil.setDetectTimeOut(5000)
        object : Thread() {
            override fun run() {
                val os = ByteArrayOutputStream()
                // The bitmap is compressed to JPEG at quality 80 and Base64-encoded for the
                // request, while the uncompressed bitmap is kept for display.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os)

                try {
                    HttpUtil.getInstance()
                        .postV2(Base64Util.byte2String(os.toByteArray()),
                            object : CommonCallBack<DetectResponse> {
                                override fun onSuccess(response: DetectResponse) {
                                    // handleResult runs before dismiss, so the loading dialog is
                                    // still up while the crop screen or error dialog is opened.
                                    activity?.runOnUiThread {
                                        handleResult(response, bitmap)
                                        loading?.dismiss()
                                    }
                                }

                                override fun onFailure(code: Int, msg: String?) {
                                    LogUtil.d(TAG, "onFailure: code=$code ,msg=$msg")
                                    activity?.runOnUiThread { onCheckTypeFailure(bitmap) }
                                }
                            }, postTag
                        )


                } catch (e: Exception) {
                    // Exceptions from the post are printed and not rethrown; the finally block
                    // closes the stream either way.
                    e.printStackTrace()
                } finally {
                    os.close()
                }
            }
        }.start()
    }

    /**
     * Builds an ImageInfo marked DetectError that carries the original bitmap, so the error dialog
     * can still send that image on to cropping.
     */
    internal fun onCheckTypeFailure(bitmap: Bitmap) {
        loading?.dismiss()
        val imageInfo = ImageInfo()
        imageInfo.bitmap = bitmap
        imageInfo.type = "检测失败"
        imageInfo.assertType = ErrorType.DetectError
        showErrorTip(imageInfo)
    }

    /**
     * 检测结果返回
     * @param res 结果
     * @param displayBitmap 原始图
     */
    protected fun handleResult(res: DetectResponse, displayBitmap: Bitmap) {
        // data!! throws if the response has no data list; an empty list opens neither dialog nor
        // crop screen, and the caller then dismisses the loading dialog.
        if (!res.data!!.isEmpty()) {
            val imageInfo = ConvertUtil.convertV2(res)
            LogUtil.d(TAG, "handleResult cleanScore=${imageInfo.cleanScore}")
            imageInfo.bitmap = displayBitmap
            // Any assert type other than OK, as produced by ConvertUtil.convertV2, shows the error
            // dialog instead of the crop screen.
            if (imageInfo.assertType != ErrorType.OK) {
                showErrorTip(imageInfo)
            } else {
                CropPreviewActivity.showCrop(imageInfo, requireContext())
            }
        }
    }

    /**
     * 检测过程出错弹窗
     */
    protected fun showErrorTip(imageInfo: ImageInfo) {
        // Choice 0 drops the bitmap reference and restarts the camera; choice 1 goes on to
        // cropping with the flagged image; any other value does nothing.
        val errorTipDialog = ErrorTipDialog.newInstance(object : SimpleCallBack<Int> {
            override fun onResult(which: Int) {
                if (which == 0) {
                    imageInfo.bitmap = null
                    restartCamera()
                } else if (which == 1) {
                    CropPreviewActivity.showCrop(imageInfo, requireContext())
                }
            }
        }, imageInfo)
        errorTipDialog.show(fragmentManager!!, "preCrop")
    }

    /**
     * 重启camera
     */
    open fun restartCamera(){

    }
}
