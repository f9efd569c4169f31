/*
 * Single entry point of the collection SDK: each start call copies a CollectionConfig into shared
 * singletons (auth, HTTP, conversion thresholds, AppCache, listeners), stores the result callback
 * in a field, then launches either the continuous capture activity or the retry activity. The
 * settings are all written before startActivity is called. Because this is a Kotlin object, its
 * two callback fields hold one value for the process, so a new call replaces the callback from the
 * previous one.
 */
package com.baidu.ocrcollection.lib

import android.content.Context
import android.content.Intent
import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.model.CollectionConfig
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.AuthUtil
import com.baidu.ocrcollection.lib.utils.CommonCallBack
import com.baidu.ocrcollection.lib.utils.ConvertUtil
import com.baidu.ocrcollection.lib.utils.HttpUtil
import com.baidu.ocrcollection.lib.utils.IdentifyUtil
import com.baidu.ocrcollection.lib.utils.TalkDataUtil
import com.baidu.ocrcollection.lib.utils.WebHelperUtil
import com.baidu.ocrcollection.lib.view.LauncherActivity
import com.baidu.ocrcollection.lib.view.RetryActivity
import java.util.ArrayList

/**
 *  通用图片采集SDK
 */
object OCRCollectionTool {
    /**
     * Assigned only by startCollection; a later call overwrites it.
     */
    var arrayCallback: CommonCallBack<ArrayList<ImageInfo>>? = null
    /**
     * Assigned only by reCollection; a later call overwrites it.
     */
    var retryCallback: CommonCallBack<ImageInfo>? = null

    /**
     * 开启连续采集
     * @param context ctx
     * @param config 各项参数
     */
    fun startCollection(context: Context, config: CollectionConfig) {
        initParam(config)
        IdentifyUtil.instance.init(context)
        // The photo count comes from config.size here, while reCollection fixes it at 1.
        AppCache.getInstance().photoSum = config.size
        arrayCallback = config.callback
        context.startActivity(Intent(context, LauncherActivity::class.java))
    }

    /**
     * 开启图片重采集
     * @param context ctx
     * @param config 各项参数
     */
    fun reCollection(context: Context, config: CollectionConfig) {
        // A retake handles exactly one image, so the count is fixed at 1 whatever config.size
        // holds.
        AppCache.getInstance().photoSum = 1
        initParam(config)
        IdentifyUtil.instance.init(context)
        retryCallback = config.reTryCallback
        // The image to retake is handed over through AppCache, since the Intent below carries no
        // extras.
        AppCache.getInstance().retryImageInfo = config.errorImage
        context.startActivity(Intent(context, RetryActivity::class.java))
    }

    /**
     * 初始化各项参数
     */
    private fun initParam(config: CollectionConfig) {
        // Every setting here is overwritten on each call, so nothing from an earlier config
        // survives except the tip text when tipStringBuilder is null.
        AuthUtil.licenseKey = config.authInfo.licenseKey
        AuthUtil.fileName = config.authInfo.assetsFileName
        TalkDataUtil.eventListener = config.eventListener
        WebHelperUtil.webOpenListener = config.webListener
        //基础参数初始化
        AppCache.getInstance().isShowExample = config.isShowExample
        HttpUtil.setBaseUrl(config.url)
        HttpUtil.setClassifyTag(config.classifyTag)
        ConvertUtil.setCleanScoreThreshold(config.cleanScoreThreshold)
        ConvertUtil.setClassProbabilityThreshold(config.classProbabilityThreshold)
        AppCache.getInstance().setTypeInfo(config.typeInfo)
        val tipStringBuilder = config.tipStringBuilder
        // A null tip builder leaves whatever tip AppCache already holds, unlike the other
        // settings, which are always replaced.
        tipStringBuilder?.let {
            AppCache.getInstance().setTipString(it)
        }
    }

    /**
     * 设置是否需要打印日志
     */
    fun setLogEnable(enable: Boolean) {
        LogUtil.setNeedLog(enable)
    }

    /**
     * 获取SDK版本号
     *
     */
    fun getSDKVersion():String = BuildConfig.TOOL_VERSION
}
