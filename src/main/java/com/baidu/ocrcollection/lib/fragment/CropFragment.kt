/*
 * Shows an image in a CropImageView so the user can rotate, reset and crop it, then hands the
 * cropped Bitmap to the caller's callback. newInstance keeps the callback on the instance but puts
 * the ImageInfo in a companion field, so every instance reads whatever info was passed last.
 * onCreateView inflates the layout, and initView wires the buttons. setCropImage loads the working
 * bitmap, which rotation replaces and reset reloads from the ImageInfo. Confirm crops on a new
 * thread and calls back from that thread.
 */
package com.baidu.ocrcollection.lib.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.baidu.crop.view.CropImageView
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.utils.ClickUtil
import com.baidu.ocrcollection.lib.utils.ImageUtil
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.TalkDataUtil
import com.baidu.ocrcollection.lib.utils.ToastUtil

class CropFragment : BaseFragment() {
    private lateinit var binding: View
    private lateinit var ivCrop: CropImageView
    /**
     * Working copy shown in the crop view; each rotation replaces it with a rotated bitmap, so
     * rotations add up until reset.
     */
    private var displayBitmap: Bitmap? = null
    var loading: LoadingDialog? = null
    private var callBack: SimpleCallBack<Bitmap>? = null

    companion object {
        private var imageInfo: ImageInfo? = null

        fun newInstance(info: ImageInfo? = null, callBack: SimpleCallBack<Bitmap>): CropFragment {
            val fragment = CropFragment()
            fragment.callBack = callBack
            imageInfo = info
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = inflater.inflate(R.layout._tool_image_crop_fragment, null)
        initView()
        return binding
    }

    private fun initView() {
        ivCrop = binding.findViewById(R.id.iv_crop)
        // Edge scanning is turned on only when the ImageInfo has a non-null album path.
        if (imageInfo?.srcAlbumPath != null) {
            ivCrop.setAutoScanEnable(true)
        } else {
            ivCrop.setAutoScanEnable(false)
        }
        setCropImage()

        binding.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener {
            //重新拍摄
            TalkDataUtil.sendEvent(requireContext(), "重新拍摄")
            requireActivity().onBackPressed()
        }

        binding.findViewById<ImageView>(R.id.iv_confirm).setOnClickListener {
            //确认图片
            if (ClickUtil.isFastClick()) return@setOnClickListener
            showLoading()
            TalkDataUtil.sendEvent(requireContext(), "确认图片")
            // When the view cannot crop correctly, nothing reaches the callback and a toast is
            // shown instead.
            if (ivCrop.canRightCrop()) {
                Thread(Runnable {
                    val bitmap = ivCrop.crop()
                    // This runs on the worker thread, not the main thread, so a callback that
                    // touches views has to switch threads itself.
                    callBack?.onResult(bitmap)
                    hideLoading()
                }).start()
            } else {
                hideLoading()
                ToastUtil.showToast(requireActivity(), "cannot crop correctly")
            }

        }

        binding.findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            // Reloads from the ImageInfo, which discards any rotations made so far.
            setCropImage()
        }
        binding.findViewById<ImageView>(R.id.iv_rotate).setOnClickListener {
            displayBitmap?.let {
                displayBitmap = ImageUtil.rotatePhotos(it)
                ivCrop.post(Runnable {
                    ivCrop.setImageToCrop(displayBitmap)
                })
            }
        }

        val ivType: TextView = binding.findViewById(R.id.iv_type)
        if (imageInfo?.assertType == ImageInfo.ErrorType.OK) {
            ivType.text = imageInfo?.type
            ivType.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            ivType.visibility = View.INVISIBLE
        }

    }

    internal fun showLoading() {
        // A new dialog is made on each call, so hideLoading dismisses only the latest one;
        // fragmentManager!! throws if the fragment is not attached.
        loading = LoadingDialog.newInstance(null)
        loading?.setText("处理中")
        loading?.show(fragmentManager!!, "loading")
    }

    internal fun hideLoading() {
        loading?.dismiss()
    }

    private fun setCropImage() {
        // An in-memory bitmap wins over the file path; decodeFile returns null if the file cannot
        // be decoded, leaving the crop view with no image.
        if (imageInfo?.bitmap != null) {
            displayBitmap = imageInfo?.bitmap
        } else {
            displayBitmap = BitmapFactory.decodeFile(imageInfo?.cropBitmapPath)
        }

        ivCrop.post(Runnable {
            ivCrop.setImageToCrop(displayBitmap)
        })
    }

}
