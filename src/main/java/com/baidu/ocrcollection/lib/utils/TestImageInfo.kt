/*
 * Holds one test image's path, expected Label, recognised text and raw service reply. isCorrect is
 * a case-sensitive match of the expected label against mapResultStr.
 */
package com.baidu.ocrcollection.lib.utils

import com.baidu.ocrcollection.lib.model.Label

class TestImageInfo {
    /**
     * 文件路径
     */
    var path = ""

    /**
     * 真实数据
     */
    var realInfo: Label? = null

    /**
     * 识别结果
     */
    var mapResultStr: String? = null

    /**
     * 接口返回值
     */
    var webReturnStr: String? = null

    /**
     * 识别结果是否正确
     */
    fun isCorrect(): Boolean {
        return realInfo?.label.equals(mapResultStr, ignoreCase = false)
    }
}
