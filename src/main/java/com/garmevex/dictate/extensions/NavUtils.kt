package com.garmevex.dictate.extensions

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt

object NavUtils {

    /**
     * Colours the status bar of [window], or of the activity's window when it is null. With
     * [lightStatusBar] the bar gets dark icons (API 23+), otherwise light ones.
     */
    fun applyStatusBarColor(activity: Activity, window: Window?, @ColorInt color: Int, lightStatusBar: Boolean) {
        val target = window ?: activity.window ?: return
        target.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        target.statusBarColor = color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = target.decorView.systemUiVisibility
            target.decorView.systemUiVisibility = if (lightStatusBar) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }
}
