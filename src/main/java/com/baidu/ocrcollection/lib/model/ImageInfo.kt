/*
 * Describes one picked or captured image: its type, bitmap, identifiers, scores, crop path and a
 * check outcome. Equality and hashing use only type, srcAlbumPath, cleanScore and
 * classProbability, so bitmap, imageCode, cropBitmapPath and assertType never affect them.
 */
package com.baidu.ocrcollection.lib.model

import android.graphics.Bitmap

class ImageInfo {

    var type: String? = null
    var bitmap: Bitmap? = null
    var imageCode: String? = null
    var srcAlbumPath: String? = null
    var cleanScore: Double? = null
    var classProbability: Double = 0.toDouble()
    var cropBitmapPath: String? = null

    /**
     * Starts as OK and keeps that value until a caller assigns another ErrorType.
     */
    var assertType: ErrorType = ErrorType.OK

    enum class ErrorType {
        PoorQuality, ImageTypeError, DetectError, OK
    }

    constructor() {}

    constructor(type: String?, cleanScore: Double?, classProbability: Double) {
        this.type = type
        this.cleanScore = cleanScore
        this.classProbability = classProbability
    }

    /**
     * Two instances with the same type, album path and scores count as equal even when their
     * bitmaps or crop paths differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ImageInfo

        if (type != other.type) return false
        if (srcAlbumPath != other.srcAlbumPath) return false
        if (cleanScore != other.cleanScore) return false
        if (classProbability != other.classProbability) return false

        return true
    }

    /**
     * Mixes the same four fields as equals with the multiply-by-31 scheme, nulls counting as 0, so
     * equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (srcAlbumPath?.hashCode() ?: 0)
        result = 31 * result + (cleanScore?.hashCode() ?: 0)
        result = 31 * result + classProbability.hashCode()
        return result
    }

    /**
     * The bitmap is left out of the text.
     */
    override fun toString(): String {
        return "ImageInfo(type=$type, imageCode=$imageCode, srcAlbumPath=$srcAlbumPath, cleanScore=$cleanScore, classProbability=$classProbability, cropBitmapPath=$cropBitmapPath, assertType=$assertType)"
    }
}
