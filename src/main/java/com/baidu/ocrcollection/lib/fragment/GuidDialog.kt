/*
 * A ResultDialog with a single confirm button that dismisses and reports 1 to the callback.
 */
package com.baidu.ocrcollection.lib.fragment

import com.baidu.ocrcollection.lib.R
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

/**
 * 使用指引，首次进入拍照页时显示；“我知道了”回调 1。
 */
class GuidDialog : ResultDialog() {
    override val layoutId = R.layout._tool_guid_dialog
    override val results = mapOf(R.id.btn_confirm to 1)

    companion object {
        fun newInstance(callBack: SimpleCallBack<Int>): GuidDialog =
            GuidDialog().also { it.callBack = callBack }
    }
}
