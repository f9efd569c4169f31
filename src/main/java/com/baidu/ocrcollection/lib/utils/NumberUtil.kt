/*
 * Counts the decimal digits of an int; any value below 10, negatives included, counts as 1.
 */
package com.baidu.ocrcollection.lib.utils

import kotlin.math.log10

object NumberUtil {
    fun getNumberLength(num:Int):Int{
        return if (num==0 || num<10) 1 else log10(num.toDouble()).toInt()+1
    }
}
