/*
 * Runs the automatic-scan camera screen: it inflates the layout, creates a ScanFragmentPresenter
 * with itself as the view, and on each resume registers that presenter with the hosting
 * CameraActivity as its camera listener. The presenter then calls back through the ScanView
 * methods to show or hide tips, move the crop mask corners, run the scan-line animation, trigger a
 * capture and show a loading dialog. Most UI changes are posted to the root view, so they run on
 * the main thread. An orientation listener keeps the tip text readable as the device turns, and
 * onPause stops the listener, timer and animation, which onResume starts again.
 */
package com.baidu.ocrcollection.lib.fragment

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PointF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.presenter.ScanFragmentContact
import com.baidu.ocrcollection.lib.presenter.ScanFragmentPresenter
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.MathUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.TalkDataUtil
import com.baidu.ocrcollection.lib.utils.ThreadUtil
import com.baidu.ocrcollection.lib.view.CameraActivity
import com.baidu.ocrcollection.lib.widget.CropMaskView

class ScanFragment : CameraFragment(), ScanFragmentContact.ScanView {
    /**
     * The inflated root view, not a generated binding; it is also the view used to post UI work.
     */
    private lateinit var binding: View
    private lateinit var tvTip: TextView
    private lateinit var cropMaskView: CropMaskView
    private lateinit var ivScanPic: ImageView
    private lateinit var ivCapturePic: ImageView
    private lateinit var llErrorTip: LinearLayout
    private lateinit var ivTest: ImageView
    private lateinit var scanFragmentPresenter: ScanFragmentPresenter
    /**
     * Time in milliseconds when a tip was last made visible; hideScanTip uses it to keep a tip on
     * screen for at least 1000 ms.
     */
    private var lastShowTipTime = 0L

    /**
     * Last device orientation, rounded to 0, 90, 180 or 270; because it starts at 0, a first
     * reading near 0 causes no relayout.
     */
    private var mOrientation = 0
    private var cameraOrientationEventListener: OrientationEventListener? = null

    companion object {
        fun getInstance(): ScanFragment {
            return ScanFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // initView and initListener must run after inflation and in this order, since initListener
        // uses the presenter that initView creates.
        binding = inflater.inflate(R.layout._tool_scan_fragment, container, false)
        initView()
        initListener()
        return binding
    }

    /**
     * description: 初始化View
     */
    private fun initView() {
        tvTip = binding.findViewById(R.id.tv_tip)
        cropMaskView = binding.findViewById(R.id.crop_mask_view)
        ivScanPic = binding.findViewById(R.id.iv_scan_pic)
        ivCapturePic = binding.findViewById(R.id.iv_capture_pic)
        llErrorTip = binding.findViewById(R.id.ll_detect_error_tip)
        ivTest = binding.findViewById(R.id.iv_test)

        scanFragmentPresenter = ScanFragmentPresenter(this)

    }


    fun updateTestImage(bitmap: Bitmap) {
        ivTest.post { ivTest.setImageBitmap(bitmap) }
    }


    /**
     * description: 初始化点击事件
     */
    private fun initListener() {
        // Tip strings are loaded here, before onViewCreated reads startfile from them.
        scanFragmentPresenter.tipStr.initDefaultValue(requireContext())
        binding.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            scanFragmentPresenter.setSwitchVisible(false)
            llErrorTip.visibility = View.GONE
        }
        binding.findViewById<Button>(R.id.btn_switch).setOnClickListener {
            //切换手动拍照
            (requireActivity() as CameraActivity).switch2TakePic()
            llErrorTip.visibility = View.GONE

            TalkDataUtil.sendEvent(requireContext(), "扫描超时切换手动拍照")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvTip.text = scanFragmentPresenter.tipStr.startfile
        // The start tip is hidden after 1500 ms, or later if showScanTip has replaced it within
        // the last second.
        tvTip.postDelayed({ hideScanTip(false) }, 1500)

        cameraOrientationEventListener = object : OrientationEventListener(requireContext()) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90 and 350 gives 360,
                // which % 360 turns into 0.
                val rounded = 90 * ((orientation + 45) / 90) % 360
                // The tip is laid out again only when the rounded bucket changes, not on every
                // sensor reading.
                if (rounded != mOrientation) {
                    mOrientation = rounded
                    changeScanTipOrientation()
                }
            }
        }
        if (cameraOrientationEventListener!!.canDetectOrientation()) {
            cameraOrientationEventListener?.enable()
        } else {
            LogUtil.e(TAG, "Can't Detect Orientation")
        }
    }

    /**
     * description: 隐藏扫描提示
     */
    override fun hideScanTip(forceHide: Boolean) {
        if (forceHide) {
            binding.post { tvTip.visibility = View.GONE }
        } else {
            // Example: a tip shown 300 ms ago stays visible for 700 ms more before it is hidden.
            val duration = System.currentTimeMillis() - lastShowTipTime
            if (duration < 1000) {
                tvTip.postDelayed({ tvTip.visibility = View.GONE }, 1000 - duration)
            } else {
                binding.post {
                    tvTip.visibility = View.GONE
                }
            }
        }

    }

    /**
     * description: 显示扫描提示
     * @param msg 提示文字
     */
    override fun showScanTip(msg: String) {
        // While the error panel is visible, new tips are dropped so that they do not cover it.
        if (llErrorTip.visibility != View.VISIBLE) {
            binding.post {
                // The timestamp is taken inside the posted block, so it records when the tip
                // actually appears on screen.
                lastShowTipTime = System.currentTimeMillis()
                tvTip.visibility = View.VISIBLE
                tvTip.text = msg
            }
        }
    }

    override fun showScanTip(strId: Int) {
        val msg = getString(strId)
        showScanTip(msg)
    }

    private fun changeScanTipOrientation() {
        Log.d(TAG, "changeScanTipOrientation: $mOrientation")
        // The tip turns against the device rotation and moves to the edge that is at the bottom
        // for the user. For example, at 90 it rotates 270 degrees and sits against the right edge.
        // The rounding above only yields these four values.
        when (mOrientation) {
            0 -> {
                (tvTip.layoutParams as ConstraintLayout.LayoutParams).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    bottomMargin = resources.getDimensionPixelOffset(R.dimen._tool_scan_tip_margin_bottom)
                }
                tvTip.rotation = 0.0f
            }
            90 -> {
                (tvTip.layoutParams as ConstraintLayout.LayoutParams).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.UNSET
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomMargin = 0
                }
                tvTip.rotation = 270.0f
            }

            180 -> {
                (tvTip.layoutParams as ConstraintLayout.LayoutParams).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomMargin = 0
                }
                tvTip.rotation = 180.0f
            }

            270 -> {
                (tvTip.layoutParams as ConstraintLayout.LayoutParams).apply {
                    leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                    rightToRight = ConstraintLayout.LayoutParams.UNSET
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomMargin = 0
                }
                tvTip.rotation = 90.0f
            }
        }
        // The layout params are changed in place, so a relayout must be requested for the new
        // constraints to take effect.
        tvTip.requestLayout()
    }

    /**
     * 显示扫描错误提示
     */
    override fun showSwitchTip() {
        //展示切换提示提示
        binding.post {
            llErrorTip.visibility = View.VISIBLE
        }

    }

    /**
     * Guards against starting the animation twice or stopping it when it is not running; it is
     * changed only inside the posted blocks.
     */
    private var animation = false

    /**
     * description: 开启扫描动画
     */
    override fun startScanAnimation() {
        if (animation) return
        binding.post {
            ivScanPic.visibility = View.VISIBLE
            // The mask is hidden while the scan line moves; because updatePoint checks isShown,
            // corner updates are ignored during the animation.
            cropMaskView.visibility = View.INVISIBLE
            val scanAnimation =
                AnimationUtils.loadAnimation(activity, R.anim._tool_anim_translate)
            ivScanPic.startAnimation(scanAnimation)
            animation = true
        }
    }

    /**
     * description: 关闭扫描动画
     */
    override fun stopScanAnimation() {
        if (!animation) return
        binding.post {
            ivScanPic.visibility = View.INVISIBLE
            cropMaskView.visibility = View.VISIBLE
            ivScanPic.clearAnimation()
            animation = false
        }
    }

    override fun onPause() {
        // The animation, the presenter timer and the orientation listener are all stopped before
        // super.onPause; onResume restarts them.
        stopScanAnimation()
        scanFragmentPresenter.stopTimer()
        cameraOrientationEventListener?.disable()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // postTag is a field inherited from CameraFragment.
        postTag = "scan_"
        // Auto-scan is turned on only when AppCache reports isFull as false.
        scanFragmentPresenter.needAutoScan = !AppCache.getInstance().isFull
        (activity as CameraActivity).setCameraListener(scanFragmentPresenter)
        scanFragmentPresenter.startTimer()
        ivCapturePic.visibility = View.GONE
        llErrorTip.visibility = View.GONE
        startScanAnimation()
        cameraOrientationEventListener?.enable()
    }


    override fun onDestroy() {
        ThreadUtil.cancel()
        super.onDestroy()
    }

    override fun updatePoint(point: Array<Point>) {
        // Points are dropped while the mask is hidden, for example during the scan animation.
        if (cropMaskView.isShown) {
            cropMaskView.post { cropMaskView.updatePoint(point) }
        }
    }


    override fun isShow(): Boolean {
        return isVisible
    }

    override fun getImageType(bitmap: Bitmap) {
        // Hands the frame to checkType, which is inherited from CameraFragment.
        checkType(bitmap)
    }

    override fun getTextureViewRatio(simpleCallBack: SimpleCallBack<PointF>) {
        (requireActivity() as CameraActivity).getTextureViewRatio(simpleCallBack)
    }

    override fun callHelperCapture() {
        (activity as CameraActivity).takePic()
    }

    override fun restartCamera() {
        (activity as CameraActivity).reStartCamera()
        // Does the same resets as onResume, restarting the timer and hiding the captured preview
        // and the error panel, but does not restart the animation.
        scanFragmentPresenter.startTimer()
        ivCapturePic.visibility = View.GONE
        llErrorTip.visibility = View.GONE
    }

    /**
     * The bitmap may be null; in that case only the loading dialog is shown. delayStopCamera is
     * called at once, outside the posted block, so the stop is requested before the dialog
     * appears.
     */
    override fun showLoading(bitmap: Bitmap?) {
        binding.post {
            bitmap?.let {
                ivCapturePic.visibility = View.VISIBLE
                ivCapturePic.setImageBitmap(it)
            }
            // The loading dialog is centred on the middle of the mask's current corner points.
            val point = MathUtil.getCenterPoint(cropMaskView.point)
            loading = LoadingDialog.newInstance(point)
            loading?.show(fragmentManager!!, "loading")

        }
        (activity as CameraActivity).delayStopCamera()
    }

}
