/*
 * Sets the status bar's look through window flags and decor view visibility bits.
 * setTranslucentStatus adds the flag that lets the window paint the bar, which setStatusBarColor
 * relies on.
 */
package com.baidu.ocrcollection.lib.utils.statusbar

import android.app.Activity
import android.view.View
import android.view.WindowManager

@Suppress("DEPRECATION")
object StatusBarUtil {

    /**
     * Lets the content draw under the status bar, which then paints its own background.
     */
    fun setTranslucentStatus(activity: Activity) {
        val window = activity.window
        // The translucent flag is cleared because a translucent bar ignores the colour set later.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // OR-ing keeps the visibility bits already set, such as the light-bar bit.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Dark status bar icons when dark is true, light ones otherwise.
     */
    fun setStatusBarDarkTheme(activity: Activity, dark: Boolean) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (dark) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only the light-bar bit and keeps the rest.
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        activity.window.statusBarColor = color
    }
}
