/*
 * A ResultDialog where confirm dismisses and reports 1, while cancel, mapped to null, only
 * dismisses.
 */
package com.baidu.ocrcollection.lib.fragment

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

/**
 * 还没有采集图片时的提示：退出回调 1，继续采集只关闭对话框。
 */
class WarmPromptDialog : ResultDialog() {
    override val layoutId = R.layout._tool_warm_prompt_dialog
    override val results = mapOf(R.id.btn_cancel to null, R.id.btn_confirm to 1)

    companion object {
        fun newInstance(callBack: SimpleCallBack<Int>): WarmPromptDialog =
            WarmPromptDialog().also { it.callBack = callBack }
    }
}
