/*
 * A ResultDialog where both buttons report to the callback: cancel reports 0 and confirm reports
 * 1.
 */
package com.baidu.ocrcollection.lib.fragment

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

/**
 * 图片已达上限：取消回调 0，去编辑回调 1。
 */
class OverSizeDialogFragment : ResultDialog() {
    override val layoutId = R.layout._tool_over_size_dialog
    override val results = mapOf(R.id.btn_cancel to 0, R.id.btn_confirm to 1)

    companion object {
        fun newInstance(callBack: SimpleCallBack<Int>): OverSizeDialogFragment =
            OverSizeDialogFragment().also { it.callBack = callBack }
    }
}
