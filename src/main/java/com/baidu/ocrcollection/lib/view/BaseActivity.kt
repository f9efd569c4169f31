/*
 * Base activity that, on creation, colours the status bar with the title colour and registers with
 * ActivityCollector; it unregisters on destroy. It finishes itself when it receives a new intent
 * whose boolean extra "exit" is true. It also wraps engine setup through AuthUtil and engine
 * teardown, which releases AppCache and then DetectUtil.
 */
package com.baidu.ocrcollection.lib.view

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.baidu.crop.DetectUtil
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.ActivityCollector
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.AuthUtil
import com.baidu.ocrcollection.lib.utils.MCallBack
import com.baidu.ocrcollection.lib.utils.SystemUtil
import com.baidu.ocrcollection.lib.utils.statusbar.StatusBarUtil

@Suppress("DEPRECATION")
open class BaseActivity : FragmentActivity() {

    /**
     * 设置状态栏为标题栏颜色
     * 浅色文字
     */
    fun setBlackTitle() {
        updateStatusBarColor(
            resources.getColor(
                R.color._tool_title_bg
            ), false
        )
    }

    /**
     * 设置状态栏为启动页背景色
     * 深色文字
     */
    fun setWhiteTitle() {
        updateStatusBarColor(
            resources.getColor(
                R.color._tool_launcher_bg_color
            ), true
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so every subclass starts with the title colour. A subclass
        // can call setWhiteTitle afterwards to replace it.
        setBlackTitle()
        ActivityCollector.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityCollector.removeActivity(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Comparing with true treats a null intent or a missing extra as no exit.
        if (intent?.getBooleanExtra("exit", false) == true) {
            finish()
        }
    }

    protected fun initEngine(bCallBack: MCallBack.BooleanCallBack) {
        AuthUtil.initEngine(this, bCallBack)
    }

    protected fun releaseEngine() {
        AppCache.getInstance().release()
        DetectUtil.getInstance().release()
    }

    /**
     * 设置状态栏颜色
     *
     * @param color        颜色
     * @param isDarkIcon 状态栏字体是否为黑色
     */
    protected fun updateStatusBarColor(color: Int, isDarkIcon: Boolean) {
        // When isDismissVersion() returns true, the status bar is left untouched.
        if (SystemUtil.isDismissVersion()) {
            return
        }
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, isDarkIcon)
        StatusBarUtil.setStatusBarColor(this, color)
    }
}
