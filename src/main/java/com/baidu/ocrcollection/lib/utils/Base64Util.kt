/*
 * Wraps Android's Base64 encoder; NO_WRAP keeps the output free of line breaks so it fits in one
 * string value.
 */
package com.baidu.ocrcollection.lib.utils

import android.util.Base64

object Base64Util {

    /**
     * The bytes as one line of standard Base64.
     */
    fun byte2String(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
