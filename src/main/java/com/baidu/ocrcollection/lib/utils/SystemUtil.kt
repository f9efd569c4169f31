/*
 * Device and heap checks. The manufacturer plus the SDK version decide isDismissVersion. Memory
 * figures come from Runtime in whole megabytes by integer division, with available memory taken as
 * max heap minus used heap (total minus free).
 */
package com.baidu.ocrcollection.lib.utils

import android.os.Build

import com.baidu.crop.utils.LogUtil

import kotlin.jvm.JvmStatic

object SystemUtil {

    /**
     * Equals 1048576 bytes. Dividing by it truncates, so 99.9 MB reads as 99.
     */
    private const val MB = 1024 * 1024

    /**
     * 是否为三星安卓5及以下或小米安卓4.4及以下
     */
    @JvmStatic
    fun isDismissVersion() = isSamsungBelowAndroid5() || isMUIBelowSDK19()

    /**
     * 三星android5以下
     */
    private fun isSamsungBelowAndroid5(): Boolean {
        val version = Build.VERSION.SDK_INT
        val brand = Build.MANUFACTURER
        // Lowercasing lets Samsung or SAMSUNG match, and <= includes API 21 itself. The Xiaomi
        // check below works the same way with API 19.
        return version <= Build.VERSION_CODES.LOLLIPOP && null!= brand && "samsung" ==
                brand.lowercase()
    }

    /**
     * 小米 android4.4以下
     */
    private fun isMUIBelowSDK19(): Boolean {
        val version = Build.VERSION.SDK_INT
        val brand = Build.MANUFACTURER
        return version <= Build.VERSION_CODES.KITKAT && null!= brand && "xiaomi" ==
                brand.lowercase()
    }

    //最大可用内存
    fun getMaxMemory() = Runtime.getRuntime().maxMemory() / MB


    /**
     * 打印内存信息
     */
    fun printMemoryInfo() {
        val rt = Runtime.getRuntime()
        //最大可用内存
        LogUtil.d("==tag==", "最大可用内存:" + rt.maxMemory() / MB + "M")
        //当前可用内存
        LogUtil.d("==tag==", "当前可用内存:" + rt.totalMemory() / MB + "M")
        // 当前空闲内存
        LogUtil.d("==tag==", "当前空闲内存:" + rt.freeMemory() / MB + "M")
        val usedMemory = (rt.totalMemory() - rt.freeMemory()) / MB
        LogUtil.d("==tag==", "当前已使用内存:$usedMemory" + "M") //当前已使用内存

        // 打印剩余内存
        val freeMemory = (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())) / MB
        // Uses the same formula as getAvailableMemory: max 512, total 200 and free 50 give 512-150
        // = 362.
        LogUtil.i("==tag==", "剩余可用内存: $freeMemory")
    }

    /**
     * 检测最大可用内存是否低于256M
     */
    fun maxMemLower256() = getMaxMemory() < 256

    /**
     * N is API 24, so API 24 itself returns false.
     */
    fun isLowThanAndroid7() = Build.VERSION.SDK_INT < Build.VERSION_CODES.N

    fun isLowMemory(): Boolean {
        val freeMemory = getAvailableMemory()
        LogUtil.i("==tag==", "剩余可用内存: $freeMemory")
        // Strictly below 100 MB, so exactly 100 is not counted as low.
        return freeMemory < 100
    }

    fun getAvailableMemory(): Long {
        val rt = Runtime.getRuntime()
        return (rt.maxMemory() - (rt.totalMemory() - rt.freeMemory())) / MB
    }
}
