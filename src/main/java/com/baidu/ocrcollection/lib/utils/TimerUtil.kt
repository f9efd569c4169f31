/*
 * Formats the current time, in the default time zone, as yy_MM_dd_HH_mm_ss with no spaces or
 * colons.
 */
package com.baidu.ocrcollection.lib.utils

import java.text.SimpleDateFormat
import java.util.Locale

object TimerUtil {
    private val simpleDateFormat = SimpleDateFormat("yy_MM_dd_HH_mm_ss", Locale.CHINA)
    //返回当前时间
    fun getDate(): String {
        return simpleDateFormat.format(System.currentTimeMillis())
    }
}
