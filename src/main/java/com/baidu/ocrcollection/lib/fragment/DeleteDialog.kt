/*
 * A ResultDialog where the confirm button dismisses and reports 1, while cancel, mapped to null,
 * only dismisses.
 */
package com.baidu.ocrcollection.lib.fragment

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

/**
 * 删除图片确认框：删除回调 1，取消只关闭对话框。
 */
class DeleteDialog : ResultDialog() {
    override val layoutId = R.layout._tool_delete_dialog
    override val results = mapOf(R.id.btn_cancel to null, R.id.btn_confirm to 1)

    companion object {
        fun newInstance(callBack: SimpleCallBack<Int>): DeleteDialog =
            DeleteDialog().also { it.callBack = callBack }
    }
}
