/*
 * Base dialog fragment that keeps AppCache's dialog-shown flag in step with its own visibility and
 * gives subclasses the current screen size.
 */
package com.baidu.ocrcollection.lib.fragment

import android.content.DialogInterface
import android.graphics.Point
import android.view.Display
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.baidu.ocrcollection.lib.utils.AppCache

open class BaseDialogFragment : DialogFragment() {

    /**
     * 获取屏幕尺寸
     * @return 屏幕尺寸
     */
    protected val screenSize: Point
        get() {
            // Read fresh from the activity's default display on every access; requireActivity
            // throws if the fragment is not attached.
            val size = Point()
            val wm: WindowManager = requireActivity().windowManager
            val display: Display = wm.defaultDisplay
            display.getSize(size)
            return size
        }

    /**
     * 标记Dialog显示状态
     */
    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // Set after the show transaction is committed; onDismiss clears it, so the flag follows
        // show and dismiss pairs.
        AppCache.getInstance().setDialogShow(true)
    }

    /**
     * 标记Dialog显示状态
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppCache.getInstance().setDialogShow(false)
    }
}
