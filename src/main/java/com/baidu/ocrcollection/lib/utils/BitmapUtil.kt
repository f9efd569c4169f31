/*
 * Decodes an image file in two passes: the first reads only its size, the second decodes it at a
 * power-of-two subsample chosen from that size.
 */
package com.baidu.ocrcollection.lib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

object BitmapUtil {

    /**
     * Decodes the file subsampled by the largest power of two that keeps it at least
     * width x height (or as large as it is); null when it cannot be decoded.
     */
    fun getBitmapFromFile(file: File, width: Int, height: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        var sampleSize = 1
        // Doubles while halving again would still cover both sides; a 4000x3000 file asked for
        // 1000x1000 stops at 2, since 4000/4=1000 but 3000/4=750, giving 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(file.path, options)
    }
}
