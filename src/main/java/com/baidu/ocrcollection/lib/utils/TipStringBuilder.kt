/*
 * Holds the prompt strings shown during scanning. The caller may set any field first, and
 * initDefaultValue then fills only the fields still empty from string resources, so text set by
 * the caller is kept.
 */
package com.baidu.ocrcollection.lib.utils

import android.content.Context

import com.baidu.ocrcollection.lib.R

class TipStringBuilder {
    // 未检测到边框
    var findfile: String = ""
    // 太接近边框
    var nearfile: String = ""
    // 检测到边框、但是框没有完全在取景框内
    var edgefile: String = ""
    // 模糊度检测不通过
    var vaguefile: String = ""
    // 光照检测不通过
    var lightfile: String = ""
    // 出现了多张位置相邻的的卡片
    var multiplefiles: String = ""
    // 初始提示语
    var startfile: String = ""

    /**
     * Needs a Context and must run before the fields are read. A field holding any non-empty value
     * is skipped, so a second call changes nothing.
     */
    fun initDefaultValue(context: Context) {
        if (findfile.isEmpty()) {
            findfile = context.getString(R.string._tool_tip_not_move)
        }
        if (nearfile.isEmpty()) {
            nearfile = context.getString(R.string._tool_tip_too_close_to_edge)
        }
        if (edgefile.isEmpty()) {
            edgefile = context.getString(R.string._tool_tip_not_complete)
        }
        if (vaguefile.isEmpty()) {
            vaguefile = context.getString(R.string._tool_tip_not_clean)
        }
        if (lightfile.isEmpty()) {
            lightfile = context.getString(R.string._tool_tip_bad_light)
        }
        if (startfile.isEmpty()) {
            startfile = context.getString(R.string._tool_scan_tip)
        }
        if (multiplefiles.isEmpty()) {
            multiplefiles = context.getString(R.string._tool_tip_please_scan_single_pic)
        }
    }
}
