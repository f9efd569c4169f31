/*
 * Entry screen that starts the engine and gates its camera and album buttons on the engine's init
 * result. handleInitResult records the outcome, and checkAndDo either runs an action at once,
 * retries init after a failure, or holds the action until the first result arrives. A global
 * uncaught exception handler finishes every collected activity and exits the process; onDestroy
 * detaches its callback and releases the engine and toasts. nextStartNeedFinish makes the launcher
 * finish itself when it resumes after opening the next screen.
 */
package com.baidu.ocrcollection.lib.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.ActivityCollector
import com.baidu.ocrcollection.lib.utils.ClickUtil
import com.baidu.ocrcollection.lib.utils.FileUtil
import com.baidu.ocrcollection.lib.utils.MCallBack
import com.baidu.ocrcollection.lib.utils.MyUncaughtExceptionHandler
import com.baidu.ocrcollection.lib.utils.PermissionChecker
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.TalkDataUtil
import com.baidu.ocrcollection.lib.utils.ToastUtil

class LauncherActivity : BaseActivity() {

    companion object {
        // 创建对应类的静态对象
        var handler: MyUncaughtExceptionHandler? = null
    }

    /**
     * Set just before startActivity, so onResume finishes this screen when the user comes back to
     * it.
     */
    internal var nextStartNeedFinish = false


    /**
     * True once any init result has arrived; initSuccess then holds whether it succeeded.
     */
    private var getResult = false

    private var initSuccess = false

    /**
     * Action queued by a click made before the first init result; it runs only if that result is a
     * success.
     */
    private var successCallBack: MCallBack.VoidCallBack? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._tool_activity_launcher)
        setBlackTitle()
        initListener()
        initEngine({ b -> handleInitResult(b) })

        handler = MyUncaughtExceptionHandler()
        // 未拦截异常时关闭所有页面并退出
        handler?.callBack = object : SimpleCallBack<Boolean> {
            override fun onResult(t: Boolean) {
                LogUtil.e("MyUncaughtExceptionHandler", "SDK 出现为拦截异常将推出所有页面")
                ActivityCollector.finishAll()
                System.exit(0)
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(handler)
    }

    override fun onResume() {
        super.onResume()
        if (nextStartNeedFinish) {
            finish()
        }
    }

    override fun onDestroy() {
        // Detaching the callback keeps later uncaught exceptions from finishing all activities and
        // exiting through this screen.
        handler?.callBack = null
        releaseEngine()
        ToastUtil.release()
        super.onDestroy()
    }


    private fun handleInitResult(result: Boolean) {
        initSuccess = result
        getResult = true
        if (result) {
            successCallBack?.onDo()
        } else {
            LogUtil.e("Launcher", "引擎初始化失败")
        }
    }

    internal fun checkAndDo(callBack: MCallBack.VoidCallBack) {
        // Example: a click before the callback arrives stores the action, and a later
        // handleInitResult(true) runs it.
        if (initSuccess) {
            callBack.onDo()
        } else {
            // After a failed result, init is retried but the clicked action is not stored, so it
            // needs another click once init succeeds.
            if (getResult) {
                initEngine({ b -> handleInitResult(b) })
                LogUtil.d("Launcher", "初始化失败了 重新初始化")
            } else {
                successCallBack = callBack
                LogUtil.d("Launcher", "初始化回调接口还没来")
            }
        }
    }

    private fun initListener() {
        findViewById<Button>(R.id.btn_capture).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 防抖动，忽略快速重复点击
                if (ClickUtil.isFastClick()) {
                    return
                }

                checkAndDo(object : MCallBack.VoidCallBack {
                    override fun onDo() {
                        nextStartNeedFinish = true
                        TalkDataUtil.sendEvent(this@LauncherActivity, "扫描拍照")
                        startActivity(Intent(this@LauncherActivity, CameraActivity::class.java))
                    }
                })
            }
        })
        findViewById<Button>(R.id.btn_from_album).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 防抖动，忽略快速重复点击
                if (ClickUtil.isFastClick()) {
                    return
                }

                checkAndDo(object : MCallBack.VoidCallBack {
                    override fun onDo() {
                        nextStartNeedFinish = true
                        TalkDataUtil.sendEvent(this@LauncherActivity, "相册选图")
                        startActivity(Intent(this@LauncherActivity, PhotoPickActivity::class.java))
                    }
                })
            }
        })
        findViewById<Button>(R.id.btn_cancel).setOnClickListener({ v -> finish() })


        // Stored images are only freed with read permission; any exception is printed and ignored
        // so the screen still opens.
        if (PermissionChecker.checkReadStoragePermission(this)) {
            try {
                FileUtil.freeImgStorage(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
