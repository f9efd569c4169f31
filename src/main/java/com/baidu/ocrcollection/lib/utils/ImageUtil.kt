/*
 * Turns camera and image data into Bitmaps and reshapes them. Encoded bytes are decoded and turned
 * 90 degrees, raw ARGB bytes are wrapped into a new bitmap, and a four-point region is cropped
 * with SmartCropper and then turned by a sensor orientation code; every turn goes through
 * rotatePhotos(bitmap, degree). Bitmaps can also be scaled, and planar YUV can be repacked into an
 * interleaved output array.
 */
package com.baidu.ocrcollection.lib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.util.Log

import java.nio.ByteBuffer

import me.pqpo.smartcropperlib.SmartCropper

object ImageUtil {
    val TAG = ImageUtil::class.java.simpleName

    /**
     * Default factor for changeBitmapSize: it halves each side, so the area drops to a quarter.
     */
    const val SCALE_RATIO = 0.5f

    /**
     * 把帧数据转成bitmap
     */
    fun image2Bitmap(bytes: ByteArray): Bitmap {
        val tmpBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, null)
        // Always turns by 90 degrees, so a 640x480 decode comes back as 480x640.
        return rotatePhotos(tmpBitmap)
    }

     fun rotatePhotos(bitmap: Bitmap) = rotatePhotos(bitmap, 90f)

    /**
     * @param orientation: 相机传感器方向
     */
    fun getCropImg(bitmap: Bitmap, point: Array<Point>,orientation:Int): Bitmap {
        val smartCropperImg = SmartCropper.crop(bitmap, point)
        // Codes 1, 2 and 3 map to 90, 180 and 270 degrees. Any other code skips rotation and
        // returns the cropped bitmap itself.
        val degree = getDegree(orientation)
        return if (degree == 0f) smartCropperImg else rotatePhotos(smartCropperImg, degree)
    }

    fun argb2Bitmap(data: ByteArray?, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val buffer = ByteBuffer.wrap(data)
        buffer.rewind()
        buffer.position(0)
        // copyPixelsFromBuffer needs width*height*4 bytes starting at position 0, so a 100x50
        // bitmap reads 20000 bytes.
        bitmap.copyPixelsFromBuffer(buffer)
        return bitmap
    }

    private fun getDegree(orientation: Int) = when (orientation) {
        1 -> 90f
        2 -> 180f
        3 -> 270f
        else -> 0f
    }

    //旋转照片
    fun rotatePhotos(bitmap: Bitmap, degree: Float): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        var bmp: Bitmap = bitmap;
        val matrix = Matrix()
        try {
            // Rotates about the centre with filtering on. At 90 or 270 degrees createBitmap swaps
            // width and height. If it throws, the message goes to stdout and the input bitmap is
            // returned unchanged.
            matrix.setRotate(degree, width / 2.toFloat(), height / 2.toFloat())
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: Exception) {
            print("创建图片失败！" + e)
        }
        return bmp
    }

    //按默认比例缩放bitmap尺寸
    fun changeBitmapSize(srcBitmap: Bitmap): Bitmap {
        return changeBitmapSize(srcBitmap, SCALE_RATIO)
    }
    //按ratio缩放bitmap尺寸
    fun changeBitmapSize(srcBitmap: Bitmap, ratio: Float): Bitmap {
        val sourceWidth: Int = srcBitmap.width
        val sourceHeight: Int = srcBitmap.height
        val matrix = Matrix().apply {
            // The same factor applies to both axes, so 0.5 takes 1000x800 to 500x400.
            postScale(ratio, ratio)
        }
        val newBitmap =
            Bitmap.createBitmap(srcBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true)
        Log.d(
            TAG,
            "changeBitmapSize: size w=" + newBitmap.width.toString() + " ,h=" + newBitmap.height.toString()
        )
        return newBitmap
    }

    /**
     * 将YUV420转换成标准的YUV420sp
     *
     * @param y 平面数据
     * @param u 平面数据
     * @param v 平面数据
     * @param nv21 生成数据
     * @param stride 单行的像素数
     * @param height 共有height行
     */
    fun yuv420ToYuv420sp(
        y: ByteArray,
        u: ByteArray,
        v: ByteArray,
        nv21: ByteArray,
        stride: Int,
        height: Int
    ) {
        // Luma goes first, unchanged. nv21 must hold at least y.size+u.size+v.size bytes, and u
        // and v must hold at least two bytes each.
        System.arraycopy(y, 0, nv21, 0, y.size)
        val endIndex = y.size + u.size + v.size

        // u、v倒数第二个分量都为0时，色度分量统一填充为固定值
        if (u[u.size - 2] == 0.toByte() && v[v.size - 2] == 0.toByte()) {
            var i = stride * height
            while (i < endIndex) {
                nv21[i] = (-127).toByte()
                nv21[i + 1] = (-127).toByte()
                i += 2
            }
        } else {
            // Chroma starts at stride*height and alternates V then U. With 4x2 luma (8 bytes) and
            // 2-byte u and v, bytes 8..11 become v0, u0, v1, u1.
            var i = stride * height
            var j = 0
            var k = 0
            while (i < endIndex) {
                nv21[i] = v[j]
                nv21[i + 1] = u[k]
                j++
                k++
                i += 2
            }
        }
    }
    /**
     * 将YUV422转换成标准的YUV420sp
     *
     * @param y 平面数据
     * @param u 平面数据
     * @param v 平面数据
     * @param nv21 生成数据
     * @param stride 单行的像素数
     * @param height 共有height行
     */
    fun yuv422ToYuv420sp(
        y: ByteArray,
        u: ByteArray,
        v: ByteArray,
        nv21: ByteArray,
        stride: Int,
        height: Int
    ) {
        System.arraycopy(y, 0, nv21, 0, y.size)
        // Only half of each chroma plane is used, because j and k step by 2 and take every second
        // sample. With 16 luma bytes and 8-byte u and v, endIndex is 24 and bytes 16..23 get v0,
        // u0, v2, u2, v4, u4, v6, u6.
        val endIndex = y.size + u.size / 2 + v.size / 2

        var i = stride * height
        var j = 0
        var k = 0
        while (i < endIndex) {
            nv21[i] = v[j]
            nv21[i + 1] = u[k]
            j += 2
            k += 2
            i += 2
        }
    }

}
