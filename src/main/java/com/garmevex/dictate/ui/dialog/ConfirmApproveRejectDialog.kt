/*
 * Shows a confirmation card whose title, description and action button read either approve or
 * delete, depending on the approve flag. The flag is taken from saved state and then from
 * arguments. Once the card is laid out, a layout listener fades the container in. Tapping the
 * container or cancel fades the card out and closes the dialog. Tapping approve writes the flag
 * into the previous back-stack entry's saved state under resultKey() and does not itself close the
 * dialog. Each tap first disables all three controls.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.onAnimatorListener

class ConfirmApproveRejectDialog : BaseDialogFragment() {

    /**
     * True picks the approve wording and false the delete wording; the same value is what approve
     * posts as the result.
     */
    private var approve = true

    companion object {
        private val className = ConfirmApproveRejectDialog::class.java.name

        /**
         * The key is the fully qualified class name, so a caller reads the result with this same
         * string.
         */
        fun resultKey(): String {
            return className
        }
    }

    private fun setupClickListeners() {
        arrayOf(
            requireView().findViewById<FrameLayout>(ViewIds.container)!!,
            requireView().findViewById<Button>(ViewIds.cancelButton)!!
        ).forEach { it.setOnClickListener {
            // Disabling every control before the 200 ms fade stops a second tap from starting
            // another fade or posting a result.
            requireView().findViewById<FrameLayout>(ViewIds.container)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.cancelButton)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.approveButton)!!.isEnabled = false
            fadeOutAndDismiss()
        } }
        requireView().findViewById<Button>(ViewIds.approveButton)!!.setOnClickListener {
            requireView().findViewById<FrameLayout>(ViewIds.container)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.cancelButton)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.approveButton)!!.isEnabled = false
            // With no previous back-stack entry the safe calls write nothing.
            findNavController().previousBackStackEntry?.savedStateHandle?.set(
                resultKey(), approve
            )
        }

    }

    /**
     * The container fades through animateViewAlpha while the inner container goes from 1 to 0 over
     * 200 ms, accelerating; the close waits for the animation's end.
     */
    private fun fadeOutAndDismiss() {
        animateViewAlpha(requireView().findViewById<FrameLayout>(ViewIds.container)!!, false)
        // Resetting alpha to 1 makes the fade start from fully visible even if an earlier
        // animation left it partly faded.
        requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!.alpha = 1f
        ViewCompat.animate(requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!).run {
            alpha(0f)
            setDuration(200)
            setInterpolator(AccelerateInterpolator())
            // The fragment may have been removed during the 200 ms, so closeDialog runs only while
            // it is still added.
            onAnimatorListener({ if (isAdded) component.closeDialog() })
            start()
        }
    }

    /**
     * The duration argument is not used; the fade always lasts 200 ms with the default
     * interpolator.
     */
    override fun dismissCard(duration: Long) {
        requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!.alpha = 1f
        animateViewAlpha(requireView().findViewById<FrameLayout>(ViewIds.container)!!, false)
        ViewCompat.animate(requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!).run {
            alpha(0f)
            setDuration(200)
            onAnimatorListener({ if (isAdded) component.closeDialog() })
            start()
        }
    }

    /**
     * Saving the flag lets a recreated dialog show the same wording.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("Approve", approve)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let { approve = it.getBoolean("Approve") }
        // Arguments are read after saved state, so they win. Bundle.getBoolean returns false for a
        // missing key, so any non-null arguments bundle decides the flag; without "Approve" it
        // becomes false.
        arguments?.getBoolean("Approve")?.let { approve = it }
        requireView().findViewById<TextView>(ViewIds.titleTextView)!!.setText(if (approve) R.string.action_confirm_approve else R.string.action_confirm_delete)
        requireView().findViewById<TextView>(ViewIds.descriptionTextView)!!.setText(if (approve) R.string.confirm_approve else R.string.confirm_delete)
        requireView().findViewById<Button>(ViewIds.approveButton)!!.setText(if (approve) R.string.approve else R.string.delete)
        val cardView = requireView().findViewById<CardView>(ViewIds.cardView)!!
        // Animates the container in once the card has been laid out
        if (isAdded) cardView.viewTreeObserver.addOnGlobalLayoutListener(
            ConfirmApproveRejectLayoutListener(
                this,
                cardView, this)
        )
        setupClickListeners()
    }

    override fun isTranslucentEnabled(): Boolean = true

    override fun getLayoutResId(): Int {
        return R.layout.dialog_approve_reject_document
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
