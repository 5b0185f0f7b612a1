/*
 * Runs the send-back dialog's show animation once, on the card view's first global layout, and
 * prepares the reason field before it becomes visible. It unregisters itself, fades in the
 * backdrop, caps the field at 10000 characters and copies the dialog's stored reason into it. It
 * then fades the inner container in over 300 ms and calls onShowAnimationEnd to bind the buttons.
 */
package com.garmevex.dictate.ui.dialog

import android.annotation.SuppressLint
import android.os.Build
import android.text.InputFilter
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.onAnimatorListener

internal class SendBackDocumentLayoutListener(
    private val fragment: BaseDialogFragment,
    private val view: View,
    private val dialog: SendBackDocumentDialog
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

            // Assigning filters replaces any filters already set on the field.
            dialog.requireView().findViewById<EditText>(ViewIds.reasonTextInputEditText)!!.filters =
                arrayOf(
                    InputFilter.LengthFilter(10000)
                )  //Limit the reason to 10000 characters

            //if document reason exists set it in the edittext
            if (dialog.reason.isNotEmpty() && dialog.reason.length < 10000
            ) {

                // Only a reason of 1 to 9999 characters is copied in. One of exactly 10000
                // characters, though the filter allows it, is skipped, and the field keeps its
                // current text.
                dialog.requireView()
                    .findViewById<EditText>(ViewIds.reasonTextInputEditText)!!.setText(
                        dialog.reason
                    )
            }

            // Initially set the alpha to 0
            dialog.requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!.alpha = 0f

            // Fade in the inner container
            ViewCompat.animate(dialog.requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!)
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
                .onAnimatorListener(end = {

                    if (dialog.isAdded) {
                        // Called only while the dialog is still attached, so handlers are not
                        // bound after it is gone.
                        dialog.onShowAnimationEnd()
                    }
                })
                .start()
        }
    }

}
