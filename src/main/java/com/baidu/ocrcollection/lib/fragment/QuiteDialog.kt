/*
 * A ResultDialog where confirm dismisses and reports 1, while cancel, mapped to null, only
 * dismisses.
 */
package com.baidu.ocrcollection.lib.fragment

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

/**
 * 有已采集图片时退出的确认框：退出回调 1，取消只关闭对话框。
 */
class QuiteDialog : ResultDialog() {
    override val layoutId = R.layout._tool_quite_dialog
    override val results = mapOf(R.id.btn_cancel to null, R.id.btn_confirm to 1)

    companion object {
        fun newInstance(callBack: SimpleCallBack<Int>): QuiteDialog =
            QuiteDialog().also { it.callBack = callBack }
    }
}
