/*
 * Listens for global layout of the given view and fades the dialog's container in. It removes
 * itself on its first call while the fragment is added, so the fade runs once.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.garmevex.dictate.ViewIds

class ConfirmApproveRejectLayoutListener(
    private val fragment: BaseDialogFragment,
    private val view: View,
    private val dialog: ConfirmApproveRejectDialog
) : ViewTreeObserver.OnGlobalLayoutListener {
    @SuppressLint("ObsoleteSdkInt")
    override fun onGlobalLayout() {
        // While the fragment is not added, the listener stays registered and is tried again on the
        // next layout pass.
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
