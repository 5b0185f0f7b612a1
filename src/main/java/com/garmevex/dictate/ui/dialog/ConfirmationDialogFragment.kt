package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.onAnimatorListener

/**
 * An abstract base class for confirmation dialogs.
 *
 * Subclasses must implement the actions to take when the confirmation is completed
 */
abstract class ConfirmationDialogFragment : BaseDialogFragment() {
    /**
     * All confirmation dialogs share this layout, so subclasses only supply the three callbacks.
     */
    override fun getLayoutResId(): Int = R.layout.dialog_default

    // Old status bar color kept across saved instance states
    private var savedStatusBarColor = 0

    /**
     * Disables the action buttons (cancel and ok) in the dialog
     */
    private fun disableActionButtons() {
        requireView().findViewById<Button>(R.id.cancelButton)!!.isEnabled = false
        requireView().findViewById<Button>(R.id.okButton)!!.isEnabled = false
    }

    /**
     * Fades the card out and then calls [onDismissed]
     */
    private fun animateOutContainer() {
        // The hardware layer is cleared in the end listener, and only if the fragment is still
        // added.
        view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val target = requireView().findViewById<FrameLayout>(R.id.container)!!
        animateViewAlpha(target, false)

        val innerContainer = requireView().findViewById<LinearLayout>(R.id.innerContainer)!!
        // Alpha and translation are reset so the fade always starts from a fully visible,
        // unshifted card.
        innerContainer.alpha = 1f
        requireView().findViewById<LinearLayout>(R.id.innerContainer)!!.translationY = 0f

        requireView().findViewById<LinearLayout>(R.id.innerContainer)!!
            .animate()
            .alpha(0f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .apply {
                onAnimatorListener({
                    // The animation can end after the fragment is removed. In that case
                    // onDismissed is not called and the view is not touched.
                    if (isAdded) {
                        view?.setLayerType(View.LAYER_TYPE_NONE, null)
                        onDismissed()
                    }
                })
            }
            .start()
    }

    override fun dismissCard(delay: Long) {
        animateOutContainer()
    }

    /**
     * Saves the old status bar color in the bundle entry `"oldStatusBarColor"`
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("oldStatusBarColor", savedStatusBarColor)
        super.onSaveInstanceState(outState)
    }

    /**
     * Restores the old status bar color from the saved instance state bundle entry `"oldStatusBarColor"`,
     * configures the OK button to confirm, makes the container and the cancel button (if visible)
     * cancel the dialog, and fades the container in.
     *
     * @param view               the inflated dialog root view
     * @param savedInstanceState previously saved state, or `null` for a fresh start
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On a fresh start the field keeps its initial 0.
        if (savedInstanceState != null) {
            savedStatusBarColor = savedInstanceState.getInt("oldStatusBarColor")
        }

        // The OK button always shows the delete string, whatever the subclass.
        requireView().findViewById<Button>(R.id.okButton)!!.setText(R.string.delete)
        requireView().findViewById<Button>(R.id.okButton)!!.setOnClickListener {
            // Buttons are disabled first so a second tap during the fade cannot run the callbacks
            // twice.
            disableActionButtons()
            onDeleteConfirmed()
            // onDeleteConfirmed runs before the fade starts. onDismissed follows only when the
            // fade ends.
            animateOutContainer()
        }

        // A tap on the container around the card counts as cancel. A view that is hidden at this
        // point gets no listener, even if it is shown later.
        listOf(
            requireView().findViewById<FrameLayout>(R.id.container)!!,
            requireView().findViewById<Button>(R.id.cancelButton)!!
        ).forEach { subView ->
            if (subView.visibility == View.VISIBLE) {
                subView.setOnClickListener {
                    disableActionButtons()
                    onCancelled()
                    animateOutContainer()
                }
            }
        }

        val container = requireView().findViewById<FrameLayout>(R.id.container)!!
        animateViewAlpha(container, true)
    }

    // Executes the action to be performed when dismissed
    abstract fun onDismissed()

    // Executes the action to be performed when OK is clicked
    abstract fun onDeleteConfirmed()

    // Executes the action to be performed when Cancel or the area outside the card is clicked
    abstract fun onCancelled()
}
