/*
 * Shows a card dialog where the user types a reason for sending a document back, prefilled from
 * the "oldReason" argument. A SendBackDocumentLayoutListener fades the card in on first layout and
 * then calls onShowAnimationEnd to attach click handlers. Cancel or a tap on the container closes
 * the keyboard and fades out with sendBack false, ending in component.closeDialog(). The send-back
 * button sets sendBack to true, so the fade-out end writes the typed reason, or null for an empty
 * field, to the previous back stack entry's saved state under className.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.extensions.closeKeyboard
import com.garmevex.dictate.extensions.onAnimatorListener

/**
 * A simple dialog inside a card view.
 */
class SendBackDocumentDialog : BaseDialogFragment() {

    /**
     * Key under which the reason is written to the previous back stack entry's saved state.
     */
    companion object {
        val className: String = SendBackDocumentDialog::class.java.name

        fun resultKey(): String = className
    }

    /**
     * Set only by the send-back button. The fade-out end callback checks it to choose between
     * delivering a reason and closing the dialog.
     */
    private var sendBack: Boolean = false
    /**
     * Internal so that SendBackDocumentLayoutListener can prefill the text field from it. It stays
     * empty when no arguments are given.
     */
    internal var reason: String = ""

    override fun getLayoutResId() = R.layout.dialog_send_back

    override fun isTranslucentEnabled(): Boolean = true

    private fun bindButtons() {

        val views = arrayListOf<View>(
            requireView().findViewById<FrameLayout>(ViewIds.container)!!,
            requireView().findViewById<Button>(ViewIds.cancelButton)!!
        )

        views.forEach(fun(view: View) {

            // Inside this anonymous function and lambda, this.view is the fragment's root view,
            // not the clicked view passed as the parameter.
            view.setOnClickListener {

                //close keyboard
                closeKeyboard(this.view)

                // Disable further input
                requireView().findViewById<FrameLayout>(ViewIds.container)!!.isEnabled = false
                requireView().findViewById<Button>(ViewIds.cancelButton)!!.isEnabled = false
                requireView().findViewById<Button>(ViewIds.sendBackButton)!!.isEnabled = false

                hideWithAnimation()
            }
        })

        // Activate the confirm button
        requireView().findViewById<Button>(ViewIds.sendBackButton)!!.setOnClickListener {

            //close keyboard
            closeKeyboard(this.view)

            // Disable further input
            requireView().findViewById<FrameLayout>(ViewIds.container)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.cancelButton)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.sendBackButton)!!.isEnabled = false

            // Send the reason back once the dialog is hidden
            sendBack = true

            hideWithAnimation()
        }
    }

    private fun hideWithAnimation() {

        // Animate container alpha transition
        animateViewAlpha(
            requireView().findViewById<FrameLayout>(ViewIds.container)!!,
            animateIn = false
        )

        // Fade out the inner container
        requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!.alpha = 1f
        // Alpha is reset to 1 first, so the fade-out starts from fully visible even if it
        // interrupts the fade-in.
        ViewCompat.animate(requireView().findViewById<LinearLayout>(ViewIds.innerContainer)!!)
            .alpha(0f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .onAnimatorListener(end = {

                // Notify the confirmation result
                if (sendBack) {

                    val et = requireView().findViewById<EditText>(ViewIds.reasonTextInputEditText)!!

                    // The empty check runs before trimming. An empty field gives null, but a field
                    // of only spaces gives an empty string, and "  late  " is sent as "late".
                    val reasonTxt = if (et.text.isEmpty()) {
                        null
                    } else {
                        et.text.trim().toString()
                    }

                    findNavController().apply {
                        previousBackStackEntry?.savedStateHandle?.set(
                            className,
                            reasonTxt
                        )
                    }

                } else {
                    // Cancelled, notify the dialog
                    component.closeDialog()
                }
            })
            .start()
    }

    /**
     * The delay is ignored. With no button pressed sendBack is false, so this ends in
     * component.closeDialog().
     */
    override fun dismissCard(delay: Long) = hideWithAnimation()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read the previous reason from the arguments
        arguments?.let {

            // A missing "oldReason" key yields an empty string, so the field is not prefilled.
            reason = it.getString("oldReason", "")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        trackScreen(activity, "Send Back Document Dialog screen")

        val cardView = requireView().findViewById<CardView>(ViewIds.cardView)!!

        // Start the transition on the first layout
        if (isAdded) {

            cardView.viewTreeObserver.addOnGlobalLayoutListener(
                SendBackDocumentLayoutListener(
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

    internal fun onShowAnimationEnd() {

        bindButtons()
    }

}
