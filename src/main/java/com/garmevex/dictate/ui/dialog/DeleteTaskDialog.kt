/*
 * Asks the user to confirm deleting a task. Confirming posts the "position" argument under
 * resultKey. Cancelling or dismissing closes the dialog without posting anything. Title and
 * description text come from the "title" and "description" keys of arguments and saved state.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen

class DeleteTaskDialog : ConfirmationDialogFragment() {

    companion object {
        private val className = DeleteTaskDialog::class.java.name

        /**
         * The key is the fully qualified class name and is exposed as a property, not a function.
         */
        val resultKey: String
            get() = className
    }

    override fun onDismissed() {
        component.closeDialog()
    }

    override fun onCancelled() {
        onDismissed()
    }

    /**
     * Reports the "position" argument only when arguments exist. This method does not close the dialog.
     */
    override fun onDeleteConfirmed() {
        arguments?.let {
            // Bundle.getInt returns 0 when "position" is absent, so a missing position is reported
            // as 0.
            val position = it.getInt("position")
            setBackStackResult(className, position)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(activity, "Delete Task Dialog screen")
        // Saved state is applied after arguments, so its text wins. A bundle lacking a key sets
        // that text to null. Both keys are removed after reading.
        listOfNotNull(arguments, savedInstanceState).forEach { bundle ->
            requireView().findViewById<TextView>(ViewIds.titleTextView)!!.text = bundle.getString("title")
            requireView().findViewById<TextView>(ViewIds.contentTextView)!!.text = bundle.getString("description")
            bundle.remove("title")
            bundle.remove("description")
        }
    }

    override fun isTranslucentEnabled(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
