/*
 * Shows a full-screen loading dialog with a transparent background, pinned to the bottom, that
 * keeps the screen on and can show an optional tip text. The window is set up in onCreateView
 * before the layout is inflated. tipString is copied into the TextView only at that point, so
 * callers must set it before the view is created. Cancelling the dialog reports true to callBack,
 * while a plain dismiss only logs.
 */
package com.baidu.ocrcollection.lib.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.baidu.crop.utils.LogUtil
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

class LoadingDialog : DialogFragment() {
    companion object {
        /**
         * Kept in the companion object, so the last value passed to newInstance is shared by every
         * instance.
         */
        private var point: Point? = null
        fun newInstance(location: Point?): LoadingDialog {
            point = location
            return LoadingDialog()
        }
    }

    private var tipText: TextView? = null
    var tipString: String = ""
    var callBack: SimpleCallBack<Boolean>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.attributes?.gravity = Gravity.BOTTOM
        // Taps outside the dialog do not cancel it, so outside taps never reach onCancel or
        // callBack.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        // 设置背景为透明
        if (dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dialog?.window?.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // 保持屏幕常亮
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val view: View = inflater.inflate(R.layout._tool_loading, container, false)
        tipText = view?.findViewById(R.id.tv_dialog_loading_tip)
        // With an empty tipString the TextView keeps the text the layout defines.
        if(tipString.length>0){
            tipText?.text= tipString
        }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogUtil.d("LoadingDialog", "onDismiss")
    }

    /**
     * This only stores the string, so calling it after onCreateView leaves the shown tip
     * unchanged.
     */
    fun setText(str: String) {
        tipString = str
    }

    override fun onCancel(dialog: DialogInterface) {
        LogUtil.d("LoadingDialog", "onCancel")
        super.onCancel(dialog)
        // The callback runs after the base cancel handling, and only on cancel, never on a plain
        // dismiss.
        callBack?.onResult(true)
    }
}
