/*
 * Runs a camera screen with a two-page pager, one page for scanning and one for capturing, over a
 * shared camera preview. Camera2Helper is built only once CAMERA permission is held. Its callbacks
 * are forwarded to whichever listener was last passed to setCameraListener. The lifecycle starts
 * and stops the camera through textureView posts. Photo counts, limits, retry mode and the
 * collected image list live in the AppCache singleton, which this screen reads to draw the counter
 * and thumbnail and to gate capture, closing and confirming. Confirming hands the list to
 * OCRCollectionTool.arrayCallback and then releases the cache.
 */
package com.baidu.ocrcollection.lib.view

import android.Manifest
import android.animation.AnimatorInflater
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.hardware.camera2.CameraDevice
import android.os.Bundle
import android.util.Size
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.baidu.ocrcollection.lib.OCRCollectionTool
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.camera2.Camera2Helper
import com.baidu.ocrcollection.lib.camera2.Camera2Listener
import com.baidu.ocrcollection.lib.fragment.GuidDialog
import com.baidu.ocrcollection.lib.fragment.OverSizeDialogFragment
import com.baidu.ocrcollection.lib.fragment.QuiteDialog
import com.baidu.ocrcollection.lib.fragment.WarmPromptDialog
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.ClickUtil
import com.baidu.ocrcollection.lib.utils.PermissionChecker
import com.baidu.ocrcollection.lib.utils.SharedPreferencesUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.TalkDataUtil
import com.baidu.ocrcollection.lib.utils.WebHelperUtil
import com.baidu.ocrcollection.lib.utils.adapter.AdapterFragmentPager
import com.baidu.ocrcollection.lib.widget.AutoFitTextureView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class CameraActivity : BaseActivity() {
    private lateinit var pagerAdapter: AdapterFragmentPager
    private lateinit var tvScan: TextView
    private lateinit var ibTakePic: ImageButton
    private lateinit var tvCapture: TextView
    private lateinit var ivTakePicBg: ImageView
    private lateinit var ivSelectPic: ImageView
    private lateinit var selectPicCount: TextView
    private lateinit var viewPager2: ViewPager2
    /**
     * Position of the last selected pager page, written on every onPageSelected.
     */
    private var fragIndex = 0
    /**
     * Whether the shutter background rotation is running; only switchRotateAnimation flips it.
     */
    private var rotateAnimation = false
    /**
     * Starts at -1 so the first changeTabState call for any real page index is applied and not
     * skipped as a repeat.
     */
    private var lastIndex = -1
    private lateinit var textureView: AutoFitTextureView
    /**
     * Null until setCameraListener runs; camera events that arrive before then are dropped by the
     * safe calls in the forwarding listener.
     */
    private var camera2Listener: Camera2Listener? = null
    private lateinit var tvExample: TextView

    /**
     * Stays null until initAdapter runs after permission is granted, so every ?. call on it before
     * then does nothing.
     */
    var helper: Camera2Helper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout._tool_activity_camera)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initView()
        // Either builds the pager and camera now or defers that to onRequestPermissionsResult once
        // the user answers.
        checkPermission()
    }

    private fun initView() {
        ivSelectPic = findViewById(R.id.iv_select_pic)
        tvScan = findViewById(R.id.tv_scan)
        ibTakePic = findViewById(R.id.ib_take_pic)
        tvCapture = findViewById(R.id.tv_capture)
        viewPager2 = findViewById(R.id.view_pager)
        selectPicCount = findViewById(R.id.select_pic_count)
        ivTakePicBg = findViewById(R.id.iv_take_pic_bg)
        textureView = findViewById(R.id.textureView)
        tvExample = findViewById(R.id.tv_example)
    }

    /**
     * Order matters: the adapter and tab listeners are set up before the guide dialog, and the
     * helper is created last. Until this runs, onResume and the public camera methods have no
     * helper to act on.
     */
    private fun initAdapter() {
        pagerAdapter = AdapterFragmentPager(this)
        viewPager2.adapter = pagerAdapter
        initListener()
        checkAndShowTip()
        // Each callback reads camera2Listener at call time, not at construction, so a later
        // setCameraListener call redirects events without rebuilding the helper.
        helper = Camera2Helper(this, textureView, object : Camera2Listener {
            override fun onCameraOpened(
                cameraDevice: CameraDevice?,
                cameraId: String?,
                previewSize: Size?
            ) {
                camera2Listener?.onCameraOpened(cameraDevice, cameraId, previewSize)
            }

            override fun onPreview(
                yPlane: ByteArray?,
                uPlane: ByteArray?,
                vPlane: ByteArray?,
                previewSize: Size?,
                stride: Int
            ) {
                camera2Listener?.onPreview(yPlane, uPlane, vPlane, previewSize, stride)
            }

            override fun onCameraClosed() {
                camera2Listener?.onCameraClosed()
            }

            override fun onCameraError(e: Exception?) {
                camera2Listener?.onCameraError(e)
            }

            override fun onCapturePic(raw: ByteArray?) {
                camera2Listener?.onCapturePic(raw)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the counter and thumbnail, since other screens may have changed
        // AppCache.imageInfoList while this one was paused.
        updateSumTip()
        // Posted to the view's message queue, so the start runs after the current main-thread
        // work; if helper is still null it does nothing.
        textureView.post { helper?.start() }
    }

    fun takePic() {
        helper?.take1Pic()
    }

    fun setCameraListener(listener: Camera2Listener) {
        this.camera2Listener = listener
    }

    fun reStartCamera() {
        textureView.post { helper?.start() }
    }

    /**
     * The stop runs 200 ms later on the main thread, not immediately.
     */
    fun delayStopCamera() {
        textureView.postDelayed({ helper?.stop() }, 200)
    }

    /**
     * The ratios are read 300 ms after the call and delivered on the main thread, never
     * synchronously.
     */
    fun getTextureViewRatio(simpleCallBack: SimpleCallBack<PointF>) {
        textureView.postDelayed({
            simpleCallBack.onResult(PointF(textureView.xRatio, textureView.yRatio))
        }, 300)
    }

    override fun onPause() {
        super.onPause()
        textureView.post { helper?.stop() }
    }

    /**
     * With at least one collected image, the quit dialog finishes on any result. With none, the
     * warm prompt dialog is shown instead.
     */
    private fun handleClose() {
        if (AppCache.instance.imageInfoList.size > 0) {
            QuiteDialog.newInstance(object : SimpleCallBack<Int> {
                override fun onResult(result: Int) {
                    finish()
                }
            }).show(supportFragmentManager, "quite")
        } else {
            showWarmDialog()
        }
    }

    /**
     * super is not called, so the back key never closes the screen directly; it always goes
     * through handleClose.
     */
    override fun onBackPressed() {
        handleClose()
    }

    fun switch2TakePic() {
        changeTabState(AdapterFragmentPager.PAGE_CAPTURE)
        viewPager2.currentItem = AdapterFragmentPager.PAGE_CAPTURE
    }

    private fun switchScanFrag() {
        changeTabState(AdapterFragmentPager.PAGE_SCAN)
        viewPager2.currentItem = AdapterFragmentPager.PAGE_SCAN
    }

    private fun initListener() {
        // Marks the scan tab first, so the tabs match the pager's starting page before any page
        // callback.
        changeTabState(AdapterFragmentPager.PAGE_SCAN)
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                fragIndex = position
                super.onPageSelected(position)
                changeTabState(position)
            }
        })
        tvScan.setOnClickListener { switchScanFrag() }
        tvCapture.setOnClickListener { switch2TakePic() }
        // ClickUtil.isFastClick drops rapid repeat taps so one burst cannot start several
        // captures.
        ibTakePic.setOnClickListener {
            if (!ClickUtil.isFastClick()) handleTakePic()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (!ClickUtil.isFastClick()) {
                // The callback receives the image list before AppCache is released, and
                // LauncherActivity is then started with the "exit" extra set to true. An empty
                // list shows the warm prompt instead.
                if (AppCache.instance.imageInfoList.size > 0) {
                    val arrayCallback = OCRCollectionTool.arrayCallback
                    arrayCallback?.onSuccess(AppCache.instance.imageInfoList)
                    AppCache.instance.release()
                    val intent = Intent(this, LauncherActivity::class.java)
                    intent.putExtra("exit", true)
                    startActivity(intent)
                } else {
                    showWarmDialog()
                }
            }
        }

        if (AppCache.instance.isShowExample) {
            tvExample.visibility = View.VISIBLE
            tvExample.setOnClickListener {
                WebHelperUtil.openWeb(AppCache.instance.requireType)
            }
        }

        val flashLight = findViewById<ImageView>(R.id.iv_flash_light)
        flashLight.setOnClickListener {
            // The flash state is a static on Camera2Helper, not a field here. It is toggled,
            // pushed to the running helper, and then mirrored in the icon's selected state.
            Camera2Helper.isStartFlash = !Camera2Helper.isStartFlash
            helper?.updateFlashLight()
            flashLight.isSelected = Camera2Helper.isStartFlash
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { handleClose() }
        ivSelectPic.setOnClickListener {
            // The edit screen opens only when at least one image exists; otherwise the warm prompt
            // is shown.
            if (AppCache.instance.imageInfoList.size > 0) {
                TalkDataUtil.sendEvent(this, "点击进入缩略图页面")
                goToEditActivity()
            } else {
                showWarmDialog()
            }
        }
    }

    internal fun goToEditActivity() {
        val intentTo = Intent(this, EditActivity::class.java)
        startActivity(intentTo)
    }

    private fun showWarmDialog() {
        WarmPromptDialog.newInstance(object : SimpleCallBack<Int> {
            override fun onResult(result: Int) {
                finish()
            }
        }).show(supportFragmentManager, "warmtip")
    }

    private fun updateSumTip() {
        val size = AppCache.instance.imageInfoList.size
        // In retry mode the total shown is always 1. Example: 3 images with photoSum 5 gives
        // "3/5", and in retry mode "3/1".
        val totalSum =  if (AppCache.instance.isRetryMode) 1 else AppCache.instance.photoSum
        if (size > 0) {
            selectPicCount.text = "$size/$totalSum"
            // The thumbnail always shows the most recent image, which is the last entry in the
            // list.
            val info = AppCache.instance.imageInfoList[AppCache.instance.imageInfoList.size - 1]
            // The thumbnail edge in pixels. An 80 px edge gives corners of 80 / 10 = 8 px.
            val thumbSize = resources.getDimensionPixelSize(R.dimen._tool_scan_thumb_ico_size)
            val options = RequestOptions().override(thumbSize, thumbSize).transform(
                MultiTransformation(
                    CenterCrop(),
                    RoundedCorners(thumbSize / 10)
                )
            )
            Glide.with(this).load(info.cropBitmapPath).apply(options).into(ivSelectPic)
        } else {
            selectPicCount.text = "0/$totalSum"
            ivSelectPic.setImageResource(R.drawable._tool_camera_empty_thumb_icon)
        }

        // This check runs on every onResume, so the over-size dialog reappears each time the
        // screen resumes while AppCache reports full.
        if (AppCache.instance.isFull) {
            val fragment = OverSizeDialogFragment.newInstance(object : SimpleCallBack<Int> {
                override fun onResult(result: Int) {
                    // Only a result of 1 opens the edit screen; any other result just dismisses.
                    if (result == 1) goToEditActivity()
                }
            })
            fragment.show(supportFragmentManager, "overSize")
        }
    }

    private fun handleTakePic() {
        TalkDataUtil.sendEvent(this, "手动拍照")
        // Capture is blocked only when the image count equals photoSum exactly. Example: photoSum
        // 5 with 5 images opens the dialog, while 4 images proceeds to capture.
        if (AppCache.instance.imageInfoList.size == AppCache.instance.photoSum) {
            val overSizeDialog =
                OverSizeDialogFragment.newInstance(object : SimpleCallBack<Int> {
                    override fun onResult(result: Int) {
                        if (result == 1) {
                            val intent = Intent(this@CameraActivity, EditActivity::class.java)
                            startActivity(intent)
                        }
                    }
                })
            overSizeDialog.show(supportFragmentManager, "overSize")
        } else {
            // The scale animation starts before the capture request, so the button responds at
            // once.
            startCaptureAnimation()
            takePic()
        }
    }

    fun changeTabState(index: Int) {
        // Tapping a tab calls this and then sets currentItem, which fires onPageSelected with the
        // same index. The early return stops the second call from replaying the translation
        // animations.
        if (lastIndex == index) return
        lastIndex = index
        // The selected tab gets the title text size and fake bold, and the other gets the common
        // size. The shutter button and its background are shown only on the capture page.
        if (index == AdapterFragmentPager.PAGE_SCAN) {
            tvScan.isSelected = true
            tvScan.paint.textSize = resources.getDimension(R.dimen._tool_title_textSize)
            tvScan.paint.isFakeBoldText = true
            tvCapture.isSelected = false
            tvCapture.paint.textSize =
                resources.getDimension(R.dimen._tool_btn_common_textSize)
            tvCapture.paint.isFakeBoldText = false
            startTransAnimationLeft()
            hideCameraIcon()
        } else {
            tvScan.isSelected = false
            tvScan.paint.textSize = resources.getDimension(R.dimen._tool_btn_common_textSize)
            tvScan.paint.isFakeBoldText = false
            tvCapture.isSelected = true
            tvCapture.paint.textSize = resources.getDimension(R.dimen._tool_title_textSize)
            tvCapture.paint.isFakeBoldText = true
            startTransAnimationRight()
            showCameraIcon()
        }
    }

    private fun hideCameraIcon() {
        ibTakePic.visibility = View.GONE
        ivTakePicBg.visibility = View.GONE
    }

    private fun showCameraIcon() {
        ibTakePic.visibility = View.VISIBLE
        ivTakePicBg.visibility = View.VISIBLE
    }

    private fun startTransAnimationLeft() {
        // Two animators are loaded from the same resource because one Animator drives only one
        // target, and both tabs must move together.
        val translationLeft1 =
            AnimatorInflater.loadAnimator(this, R.animator._tool_set_translate_left)
        val translationLeft2 =
            AnimatorInflater.loadAnimator(this, R.animator._tool_set_translate_left)
        translationLeft1.setTarget(tvScan)
        translationLeft1.start()
        translationLeft2.setTarget(tvCapture)
        translationLeft2.start()
    }

    private fun startTransAnimationRight() {
        val translationRight1 =
            AnimatorInflater.loadAnimator(this, R.animator._tool_set_translate_right)
        val translationRight2 =
            AnimatorInflater.loadAnimator(this, R.animator._tool_set_translate_right)
        translationRight1.setTarget(tvScan)
        translationRight1.start()
        translationRight2.setTarget(tvCapture)
        translationRight2.start()
    }

    /**
     * Alternates between starting and stopping the rotation on each call, keeping rotateAnimation
     * in step with what is on screen.
     */
    private fun switchRotateAnimation() {
        rotateAnimation = if (!rotateAnimation) {
            startRotateAnimation()
            true
        } else {
            stopRotateAnimation()
            false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The camera is released before the shared cache is cleared, and AppCache is released on
        // every destroy of this screen.
        helper?.release()
        AppCache.instance.release()
    }

    internal fun startCaptureAnimation() {
        // Clearing any running scale animation first lets a new tap restart it from the beginning.
        ibTakePic.clearAnimation()
        val anim = AnimationUtils.loadAnimation(this, R.anim._tool_anim_scale)
        ibTakePic.startAnimation(anim)
    }

    private fun startRotateAnimation() {
        val anim = AnimationUtils.loadAnimation(this, R.anim._tool_anim_rotate)
        // The gradient image is set only while rotating; stopRotateAnimation restores the plain
        // background.
        ivTakePicBg.setImageResource(R.drawable._tool_capture_icon_bg_gradient)
        ivTakePicBg.startAnimation(anim)
    }

    private fun stopRotateAnimation() {
        ivTakePicBg.clearAnimation()
        ivTakePicBg.setImageResource(R.drawable._tool_capture_icon_bg)
    }

    private fun checkPermission() {
        if (!PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA))
            // Request code 1 is the value onRequestPermissionsResult matches on.
            PermissionChecker.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        else
            initAdapter()
    }

    private fun checkAndShowTip() {
        // "firstShow" defaults to true, so the guide shows on every launch until the dialog
        // reports any result, which stores false.
        if (SharedPreferencesUtil.getBoolean(this, "firstShow", true)) {
            GuidDialog.newInstance(object : SimpleCallBack<Int> {
                override fun onResult(result: Int) {
                    SharedPreferencesUtil.putBoolean(this@CameraActivity, "firstShow", false)
                }
            }).show(supportFragmentManager, "guid")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Each entry is handled on its own: a grant builds the pager and camera, and a denial
            // only shows a toast, leaving the screen open with no helper.
            for (item in grantResults) {
                if (item == PackageManager.PERMISSION_GRANTED) {
                    initAdapter()
                } else {
                    Toast.makeText(
                        this,
                        getString(R.string._tool_permission_deny),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
