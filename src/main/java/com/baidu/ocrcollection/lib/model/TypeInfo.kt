/*
 * A mutable holder: typeName starts null, and imageCodes starts empty and grows through
 * addImageCode with duplicates kept.
 */
package com.baidu.ocrcollection.lib.model

/**
 * The image type the caller collects: its name (shown to the user) and the image codes the
 * classification server may return for it.
 */
class TypeInfo {
    var typeName: String? = null

    val imageCodes = arrayListOf<String>()

    fun addImageCode(imageCode: String) {
        imageCodes.add(imageCode)
    }
}
