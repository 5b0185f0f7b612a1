/*
 * Runs the reject dialog's show animation once, on the card view's first global layout. It
 * unregisters itself and fades in the backdrop through animateViewAlpha. It then fades the inner
 * container from alpha 0 to 1 over 300 ms, and only when that ends calls onShowAnimationEnd so the
 * dialog's buttons get their handlers.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.onAnimatorListener

internal class RejectDocumentLayoutListener(
    private val fragment: BaseDialogFragment,
    private val view: View,
    private val dialog: RejectDocumentDialog
) : ViewTreeObserver.OnGlobalLayoutListener {

    @SuppressLint("ObsoleteSdkInt")
    override fun onGlobalLayout() {

        if (fragment.isAdded) {

            // removeOnGlobalLayoutListener exists only from API 16, so older versions need the
            // deprecated name.
            if (Build.VERSION.SDK_INT < 16) {
                @Suppress("DEPRECATION")
                view.viewTreeObserver.removeGlobalOnLayoutListener(this)
            } else {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

            // Animate container alpha
            dialog.animateViewAlpha(
                dialog.requireView().findViewById<FrameLayout>(ViewIds.container)!!,
                animateIn = true
            )

            // Initially set the alpha to 0
            dialog.requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!.alpha = 0f

            // Fade in the inner container
            ViewCompat.animate(dialog.requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .onAnimatorListener(end = {

                    if (dialog.isAdded) {
                        // Skipped if the dialog was detached during the fade, so no handlers are
                        // bound after it is gone.
                        dialog.onShowAnimationEnd()
                    }
                })
                .start()
        }
    }

}
