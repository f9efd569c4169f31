/*
 * Reads the EXIF orientation straight from JPEG bytes in memory, without writing a file.
 */
package com.baidu.ocrcollection.lib.utils

import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream

object ImageInfoUtil {

    /**
     * The rotation the JPEG's EXIF orientation asks for, in degrees (0, 90, 180 or 270; 0 without
     * EXIF).
     */
    fun getNaturalOrientation(jpeg: ByteArray): Int =
        ExifInterface(ByteArrayInputStream(jpeg)).rotationDegrees
}
