/*
 * A ResultDialog with capture reporting 0, album reporting 1 and cancel only dismissing. Its
 * BOTTOM gravity also makes ResultDialog.onStart stretch the window to screen width.
 */
package com.baidu.ocrcollection.lib.fragment

import android.view.Gravity
import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

/**
 * 继续添加图片的方式：拍照回调 0，相册回调 1，取消只关闭对话框。
 */
class UploadModeSelectDialog : ResultDialog() {
    override val layoutId = R.layout._tool_upload_mode_select_dialog
    override val results = mapOf(R.id.btn_capture to 0, R.id.btn_from_album to 1, R.id.btn_cancel to null)
    override val gravity = Gravity.BOTTOM

    companion object {
        fun newInstance(callBack: SimpleCallBack<Int>): UploadModeSelectDialog =
            UploadModeSelectDialog().also { it.callBack = callBack }
    }
}
