/*
 * Both thresholds are process-wide and start at 0, so until they are set only scores below zero
 * fail them. In that case only a code outside AppCache's required codes gives ImageTypeError.
 */
package com.baidu.ocrcollection.lib.utils

import com.baidu.ocrcollection.lib.model.DetectResponse
import com.baidu.ocrcollection.lib.model.ImageInfo

/**
 * Turns the classification server's answer into the ImageInfo the screens show.
 */
object ConvertUtil {

    private var cleanScoreThreshold = 0f

    private var classProbabilityThreshold = 0f

    fun setCleanScoreThreshold(threshold: Float) {
        cleanScoreThreshold = threshold
    }

    fun setClassProbabilityThreshold(threshold: Float) {
        classProbabilityThreshold = threshold
    }

    /**
     * Reads the first Data entry. Its image type is shown under the name identify_result_map.txt
     * gives it (the type itself when it has none). The image is PoorQuality when its quality is
     * under the clean threshold, else ImageTypeError when its code is not one of the required
     * type's codes or its class probability is under the probability threshold, else OK.
     */
    fun convertV2(response: DetectResponse): ImageInfo {
        // Only the first entry is read; postV2 hands over only responses whose data list is
        // non-null.
        val data = response.data!![0]
        // Without class info the probability is 0.0, which fails any positive probability
        // threshold.
        val probability = data.class_info?.class_probability ?: 0.0
        val imageInfo = ImageInfo(
            IdentifyUtil.instance.map[data.imagetype] ?: data.imagetype,
            data.quality,
            probability
        )
        imageInfo.imageCode = data.imageCode
        // Quality is tested first: an image at quality 0.4 under a 0.6 threshold is PoorQuality
        // even when its code matches.
        imageInfo.assertType = when {
            data.quality < cleanScoreThreshold -> ImageInfo.ErrorType.PoorQuality
            data.imageCode !in AppCache.instance.imageCodes || probability < classProbabilityThreshold ->
                ImageInfo.ErrorType.ImageTypeError
            else -> ImageInfo.ErrorType.OK
        }
        return imageInfo
    }
}
