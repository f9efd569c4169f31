/*
 * Subclasses supply only a layout, a button-to-result map and optionally a gravity, and their
 * newInstance sets callBack before the dialog is shown. onCreateView styles the window, onStart
 * widens bottom dialogs, and onViewCreated wires one click listener per map entry.
 */
package com.baidu.ocrcollection.lib.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.baidu.ocrcollection.lib.utils.SimpleCallBack

/**
 * Base of the small choice dialogs: shows [layoutId] and, when one of the buttons in [results] is
 * tapped, dismisses and hands that button's result to the callback. A button mapped to null only
 * dismisses, as does the back key.
 */
abstract class ResultDialog : BaseDialogFragment() {
    internal var callBack: SimpleCallBack<Int>? = null

    protected abstract val layoutId: Int
    protected abstract val results: Map<Int, Int?>
    protected open val gravity: Int = Gravity.CENTER

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature must be requested before content is added, so it is set here ahead of
        // the inflated layout.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.attributes?.gravity = gravity
        return inflater.inflate(layoutId, container, false)
    }

    override fun onStart() {
        super.onStart()
        // A bottom dialog spans the width in screenSize.x, and its height follows the layout.
        if (gravity == Gravity.BOTTOM) {
            dialog?.window?.setLayout(screenSize.x, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        for ((id, result) in results) {
            // Every id in results must exist in the layout, or findViewById returns null and
            // setting the listener throws.
            view.findViewById<View>(id).setOnClickListener {
                // Dismisses first; a null result or a null callBack stops there.
                dismiss()
                result?.let { callBack?.onResult(it) }
            }
        }
    }
}

