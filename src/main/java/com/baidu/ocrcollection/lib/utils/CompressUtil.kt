/*
 * Encodes bitmaps to JPEG bytes in memory. Cropped images go out at quality 90 as they are; album
 * images are first scaled down so neither side exceeds its limit.
 */
package com.baidu.ocrcollection.lib.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/**
 * JPEG encoding of the images the library saves and uploads.
 */
object CompressUtil {

    /**
     * Album images are scaled down to fit 1920x1080 (either orientation) before encoding.
     */
    private const val MAX_LONG_SIDE = 1920
    private const val MAX_SHORT_SIDE = 1080

    /**
     * The cropped image as a quality-90 JPEG; null without a bitmap.
     */
    fun getCompressByte(bitmap: Bitmap?): ByteArray? = bitmap?.let { toJpeg(it, 90) }

    /**
     * An album image fitted into 1920x1080 and encoded as a quality-80 JPEG.
     */
    fun photoPickImageCompress(bitmap: Bitmap): ByteArray {
        val longSide = maxOf(bitmap.width, bitmap.height)
        val shortSide = minOf(bitmap.width, bitmap.height)
        // The smaller ratio wins and is capped at 1, so images are never enlarged: 4000x3000 gives
        // min(1, 0.48, 0.36)=0.36, i.e. 1440x1080.
        val scale = minOf(1f, MAX_LONG_SIDE.toFloat() / longSide, MAX_SHORT_SIDE.toFloat() / shortSide)
        if (scale >= 1f) {
            return toJpeg(bitmap, 80)
        }
        // coerceAtLeast(1) keeps a very thin image from scaling to a zero-pixel side.
        val scaled = Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true
        )
        val bytes = toJpeg(scaled, 80)
        // Only the scaled copy is recycled; the caller's bitmap stays usable.
        scaled.recycle()
        return bytes
    }

    private fun toJpeg(bitmap: Bitmap, quality: Int): ByteArray {
        val os = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os)
        return os.toByteArray()
    }
}
