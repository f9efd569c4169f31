/*
 * Shows the cropped image of a failed recognition, read from the shared retryImageInfo in
 * AppCache, with a tip chosen by its error type, and offers two ways to retry: picking a photo or
 * opening the camera. The shared entry is read once in onCreate and cleared in finish, together
 * with releasing the engine. The engine is started at the end of onCreate, and a failed start is
 * reported by a toast posted to the UI thread.
 */
package com.baidu.ocrcollection.lib.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.ClickUtil
import com.baidu.ocrcollection.lib.utils.MCallBack
import com.baidu.ocrcollection.lib.utils.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class RetryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._tool_activity_retry)
        // May be null, for example after the entry has been cleared; every use below goes through
        // a safe call, so a null leaves the placeholder image and the layout's default tip.
        val imageInfo = AppCache.getInstance().retryImageInfo

        // The same drawable serves as placeholder and error image, so a null or unloadable
        // cropBitmapPath shows the generic picture icon.
        val requestOption = RequestOptions().dontAnimate().placeholder(R.drawable._tool_ic_pic).error(R.drawable._tool_ic_pic)
        Glide.with(this).setDefaultRequestOptions(requestOption).load(imageInfo?.cropBitmapPath).into(findViewById<ImageView>(R.id.iv_image))

        val tipsTv = findViewById<TextView>(R.id.tv_error_tip)
        val errorType = imageInfo?.assertType


        // Only these three error types change the tip; any other type keeps the layout's text.
        // DetectError uses INVISIBLE, so the tip's space stays in the layout.
        if (errorType != null)
            when (errorType) {
                ImageInfo.ErrorType.PoorQuality -> {
                    // The reason text is passed as the format argument of one shared template.
                    tipsTv.text = getString(R.string._tool_tip_not_standard, getString(R.string._tool_error_tip_poor_quality))
                }
                ImageInfo.ErrorType.DetectError -> {
                    tipsTv.visibility = View.INVISIBLE
                }
                ImageInfo.ErrorType.ImageTypeError -> {
                    tipsTv.text = getString(R.string._tool_tip_not_standard, getString(R.string._tool_tip_type_error))
                }
                else -> {
                }
            }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<ConstraintLayout>(R.id.cons_from_album).setOnClickListener {
            // Returns early when ClickUtil reports a fast click, so rapid repeated taps don't each
            // launch an activity.
            if (ClickUtil.isFastClick())
                return@setOnClickListener
            startActivity(Intent(this, PhotoPickActivity::class.java))
        }
        findViewById<ConstraintLayout>(R.id.cons_capture).setOnClickListener {
            if (ClickUtil.isFastClick())
                return@setOnClickListener
            startActivity(Intent(this, CameraActivity::class.java))
        }

        // A false result means the engine failed to start. runOnUiThread shows the toast on the
        // main thread whichever thread reports the result.
        initEngine(object : MCallBack.BooleanCallBack {
            override fun onDo(b: Boolean) {

                if (!b) {
                    runOnUiThread(object : Runnable {
                        override fun run() {
                            ToastUtil.showToast(this@RetryActivity, "功能异常，请退出重试")
                        }
                    })
                }
            }
        })

    }

    /**
     * Overriding finish puts the cleanup on every path that closes the screen through finish(),
     * the close button included.
     */
    override fun finish() {
        releaseEngine()
        // Cleared so that a later retry screen can't show this stale image.
        AppCache.getInstance().retryImageInfo = null
        super.finish()
    }
}
