package com.baidu.ocrcollection.lib.camera2

import android.hardware.camera2.CameraDevice
import android.util.Size

/**
 * Camera events for a listener. Every parameter is nullable, so implementers must handle null
 * frames, devices, sizes and exceptions.
 */
interface Camera2Listener {

    /**
     * 预览数据回调
     *
     * @param y           y
     * @param u           u
     * @param v           v
     * @param previewSize    预览尺寸
     * @param stride      步长
     */
    fun onPreview(y: ByteArray?, u: ByteArray?, v: ByteArray?, previewSize: Size?, stride: Int)

    /**
     * 相机打开时
     *
     * @param cameraDevice 相机
     * @param cameraId     相机ID
     * @param previewSize    相机绘制大小
     */
    fun onCameraOpened(cameraDevice: CameraDevice?, cameraId: String?, previewSize: Size?)

    /**
     * 相机关闭
     */
    fun onCameraClosed()

    /**
     * 相机出错
     *
     * @param e e
     */
    fun onCameraError(e: Exception?)

    /**
     * 拍摄图像回调
     */
    fun onCapturePic(raw:ByteArray?)
}
