/*
 * Shows a centred, untitled dialog after recognition fails, with a title and tip chosen by the
 * image's error type and a preview of the image, and reports the user's choice through the
 * callback when it closes. newInstance stores the ImageInfo in the shared companion field and the
 * callback on the instance. onCreateView styles the window, and onViewCreated fills in the views.
 * onDismiss then delivers resultCode: 1 when continue was tapped, 0 for retry or any other way the
 * dialog closes.
 */
package com.baidu.ocrcollection.lib.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.model.ImageInfo
import com.baidu.ocrcollection.lib.utils.AppCache
import com.baidu.ocrcollection.lib.utils.SimpleCallBack
import com.baidu.ocrcollection.lib.utils.TalkDataUtil
import com.bumptech.glide.Glide

/**
 * 识别失败后的提示对话框
 */
class ErrorTipDialog : BaseDialogFragment() {
    private var callBack: SimpleCallBack<Int>? = null
    /**
     * Stays 0 unless continue is tapped, so retry and every other dismissal report 0.
     */
    private var resultCode: Int = 0  // 1:表示点击继续处理

    companion object {
        /**
         * Static and lateinit, so newInstance must run before onViewCreated reads it, and every
         * dialog shares the value last passed in. A dialog the system restores without
         * newInstance closes before reading it.
         */
        lateinit var imageInfo: ImageInfo

        fun newInstance(callBack: SimpleCallBack<Int>, imgInfo: ImageInfo): ErrorTipDialog {
            imageInfo = imgInfo
            val dialog = ErrorTipDialog()
            dialog.callBack = callBack
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.attributes?.gravity = Gravity.CENTER

        // Taps outside the dialog do not close it, so the user has to answer through the buttons
        // or another way of dismissing.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        // The transparent window background and zero decor padding let the inflated layout alone
        // decide how the dialog looks.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        //设置对话框的宽高
        val size = screenSize
        dialog?.window?.attributes?.width = (size.x * 0.78f).toInt()
        dialog?.window?.attributes?.height = (size.y * 0.31f).toInt()
        dialog?.window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes?.width = WindowManager.LayoutParams.WRAP_CONTENT
        return inflater.inflate(R.layout._tool_error_tip_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restored by the system without newInstance (e.g. after process death): no image to show
        // and no caller to answer, so the dialog closes.
        if (callBack == null) {
            dismiss()
            return
        }
        val btnRetry = view.findViewById<Button>(R.id.btn_retry)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvTip = view.findViewById<TextView>(R.id.tv_tip)
        // Retry leaves resultCode at 0, which onDismiss then passes to the callback.
        btnRetry.setOnClickListener {
            TalkDataUtil.sendEvent(requireContext(), "扫描重新拍摄")
            dismiss()
        }

        view.findViewById<Button>(R.id.btn_continue).setOnClickListener {
            resultCode = 1
            TalkDataUtil.sendEvent(requireContext(), "扫描确认图片")
            dismiss()
        }
        val ivPic = view.findViewById<ImageView>(R.id.iv_pic)
        // For error types other than these three, the title and tip keep whatever text the layout
        // gives them.
        when (imageInfo.assertType) {
            ImageInfo.ErrorType.PoorQuality -> {
                tvTitle.text = resources.getString(R.string._tool_error_dialog_title)
                tvTip.text = resources.getString(R.string._tool_error_dialog_tip)
            }
            ImageInfo.ErrorType.ImageTypeError -> {
                // The required type from AppCache fills the format argument of both the title and
                // the tip string.
                val needed = AppCache.getInstance().requireType
                tvTitle.text = resources.getString(R.string._tool_error_dialog_title_1, needed)
                tvTip.text = resources.getString(R.string._tool_error_dialog_tip_1, needed)
            }
            ImageInfo.ErrorType.DetectError -> {
                tvTitle.text = resources.getString(R.string._tool_error_dialog_title_2)
                tvTip.text = resources.getString(R.string._tool_error_dialog_tip_2)
            }
            else -> {
            }
        }


        // The in-memory bitmap is preferred over the file path; with neither, the ImageView keeps
        // what the layout gives it.
        if (imageInfo.bitmap != null) {
            Glide.with(requireActivity()).load(imageInfo.bitmap).into(ivPic)
        } else if (imageInfo.cropBitmapPath != null) {
            Glide.with(requireActivity()).load(imageInfo.cropBitmapPath).into(ivPic)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The result goes out before the base class finishes dismissing; a restored dialog has a
        // null callBack, so nothing is reported for it.
        callBack?.onResult(resultCode)
        super.onDismiss(dialog)
    }
}
