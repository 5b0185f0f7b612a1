/*
 * Fades the loading dialog's container in on global layout and unregisters itself on the first
 * call while the fragment is added. Before that, it keeps listening.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.garmevex.dictate.ViewIds

class LoadingLayoutListener(
    private val fragment: BaseDialogFragment,
    private val view: View,
    private val dialog: LoadingDialog
) : ViewTreeObserver.OnGlobalLayoutListener {
    @SuppressLint("ObsoleteSdkInt")
    override fun onGlobalLayout() {
        if (fragment.isAdded) {
            // Below API level 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < 16) view.viewTreeObserver.removeGlobalOnLayoutListener(this) else view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            dialog.animateViewAlpha(
                dialog.requireView()
                    .findViewById<FrameLayout>(ViewIds.container)!!, true
            )
        }
    }
}
