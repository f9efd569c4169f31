/*
 * Holds one process-wide instance, created on first use, that the screens read and write in turn.
 * Settings go in first (photoSum, type info, tips), then addImageInfo grows imageInfoList until
 * isFull, and release empties it for the next collection. The derived values (requireType,
 * imageCodes, photosPaths, isRetryMode) are recomputed on every read, so they follow the current
 * fields.
 */
package com.baidu.ocrcollection.lib.utils

import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.model.TypeInfo

/**
 * State of one collection, shared by the library's screens: the settings OCRCollectionTool
 * stores and the images collected so far.
 */
class AppCache private constructor() {

    companion object {
        /**
         * Renaming the getter to instance() keeps it from clashing on the JVM with the explicit
         * getInstance() below; both return the same lazy object.
         */
        @get:JvmName("instance")
        val instance: AppCache by lazy { AppCache() }

        fun getInstance(): AppCache = instance
    }

    /**
     * How many images this collection may hold.
     */
    var photoSum = 0

    var isShowExample = false

    /**
     * The image to collect again in retry mode; null outside it.
     */
    var retryImageInfo: ImageInfo? = null

    val imageInfoList = ArrayList<ImageInfo>()

    private var typeInfo: TypeInfo? = null

    /**
     * Starts as an empty builder, so tipString never returns null even before setTipString.
     */
    private var tips = TipStringBuilder()

    private var dialogShowing = false

    fun setTypeInfo(typeInfo: TypeInfo?) {
        this.typeInfo = typeInfo
    }

    /**
     * The name of the type to collect, shown in tips and passed to listeners.
     */
    val requireType: String?
        get() = typeInfo?.typeName

    /**
     * The image codes that count as the required type.
     */
    val imageCodes: List<String>
        get() = typeInfo?.imageCodes ?: emptyList()

    fun setTipString(tipString: TipStringBuilder) {
        tips = tipString
    }

    val tipString: TipStringBuilder
        get() = tips

    fun setDialogShow(show: Boolean) {
        dialogShowing = show
    }

    /**
     * True while one of the library's dialogs is shown.
     */
    val dialogShow: Boolean
        get() = dialogShowing

    val isRetryMode: Boolean
        get() = retryImageInfo != null

    /**
     * Album paths of the collected images that came from the album.
     */
    val photosPaths: ArrayList<String>
        get() = imageInfoList.mapNotNullTo(ArrayList()) { it.srcAlbumPath }

    /**
     * With photoSum left at 0 an empty list already counts as full; with photoSum 3, the third
     * added image makes it full.
     */
    val isFull: Boolean
        get() = imageInfoList.size >= photoSum

    fun addImageInfo(imageInfo: ImageInfo) {
        imageInfoList.add(imageInfo)
    }

    /**
     * Drops the collected images. retryImageInfo stays: RetryActivity clears it when it closes.
     */
    fun release() {
        imageInfoList.clear()
    }
}
