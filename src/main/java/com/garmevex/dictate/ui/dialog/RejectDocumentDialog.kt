/*
 * Shows a card dialog asking whether to reject a document, send it back or cancel, with fade
 * animations on show and hide. onViewCreated registers a RejectDocumentLayoutListener on the card;
 * at first layout it fades the dialog in and then calls onShowAnimationEnd, which attaches the
 * click handlers. Each handler disables input, stores a choice in result and runs
 * hideWithAnimation. When the fade-out ends, true (reject) or false (send back) is written to the
 * previous back stack entry's saved state, or component.closeDialog() is called when result is
 * null.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.extensions.onAnimatorListener

/**
 * A simple dialog inside a card view.
 */
class RejectDocumentDialog : BaseDialogFragment() {

    /**
     * Key under which the result is written to the previous back stack entry's saved state.
     */
    companion object {
        /**
         * resultKey() returns this same fully qualified class name, and the saved-state write also
         * uses it, so a reader can fetch the value with either one.
         */
        val className: String = RejectDocumentDialog::class.java.name

        fun resultKey(): String = className
    }

    /**
     * Null means cancelled, true means reject and false means send back. It is read only when the
     * fade-out ends.
     */
    private var result: Boolean? = null

    override fun getLayoutResId() = R.layout.dialog_reject_document

    override fun isTranslucentEnabled(): Boolean = true

    private fun bindButtons() {

        // A tap on the container behind the card is handled the same as the cancel button.
        val views = listOf(
            requireView().findViewById<FrameLayout>(ViewIds.container)!!,
            requireView().findViewById<Button>(ViewIds.cancelButton)!!
        )

        views.forEach { view ->

            view.setOnClickListener {

                // Disable further input
                requireView().findViewById<FrameLayout>(ViewIds.container)!!.isEnabled = false
                requireView().findViewById<Button>(ViewIds.rejectButton)!!.isEnabled = false
                requireView().findViewById<Button>(ViewIds.sendBackButton)!!.isEnabled = false

                result = null

                hideWithAnimation()
            }
        }

        // Activate the confirm button
        requireView().findViewById<Button>(ViewIds.sendBackButton)!!.setOnClickListener {
            // Disable further input
            requireView().findViewById<Button>(ViewIds.cancelButton)!!.isEnabled = false
            requireView().findViewById<FrameLayout>(ViewIds.container)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.rejectButton)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.sendBackButton)!!.isEnabled = false

            result = false

            hideWithAnimation()
        }

        // Activate the confirm button
        requireView().findViewById<Button>(ViewIds.rejectButton)!!.setOnClickListener {

            // Disable further input
            requireView().findViewById<Button>(ViewIds.cancelButton)!!.isEnabled = false
            requireView().findViewById<FrameLayout>(ViewIds.container)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.rejectButton)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.sendBackButton)!!.isEnabled = false

            result = true

            hideWithAnimation()
        }
    }

    /**
     * Fades out over 200 ms. The outcome is decided only in the end callback, so result must be
     * set before this is called.
     */
    private fun hideWithAnimation() {

        // Animate container alpha transition
        animateViewAlpha(
            requireView().findViewById<FrameLayout>(ViewIds.container)!!,
            animateIn = false
        )

        // Fade out the inner container
        requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!.alpha = 1f
        // Alpha is forced to 1 just before this, so the fade-out starts from fully visible even if
        // it cuts the fade-in short.
        ViewCompat.animate(requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!)
            .alpha(0f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .onAnimatorListener(end = {

                // Notify the confirmation result
                val result = this.result
                if (result != null) {
                    // Only the Boolean is stored here. No navigation call is made on this path.
                    findNavController().apply {
                        previousBackStackEntry?.savedStateHandle?.set(className, result)
                    }
                } else {
                    // Cancelled, notify the dialog
                    component.closeDialog()
                }
            })
            .start()
    }

    /**
     * The delay argument is ignored. The card hides at once with whatever result is set, which is
     * null if no button was pressed, so that case ends in closeDialog.
     */
    override fun dismissCard(delay: Long) = hideWithAnimation()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackScreen(activity, "Reject Document Dialog screen")

        val cardView = requireView().findViewById<CardView>(ViewIds.cardView)!!

        // Start the transition on the first layout
        if (isAdded) {

            // The listener removes itself on its first call, so the show animation runs once per
            // view.
            cardView.viewTreeObserver.addOnGlobalLayoutListener(
                RejectDocumentLayoutListener(
                    fragment = this,
                    view = cardView,
                    dialog = this
                )
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called by the layout listener after the 300 ms fade-in. Until then this class has attached
     * no click handlers, so taps during the fade-in are not handled here.
     */
    internal fun onShowAnimationEnd() {

        bindButtons()
    }
}
