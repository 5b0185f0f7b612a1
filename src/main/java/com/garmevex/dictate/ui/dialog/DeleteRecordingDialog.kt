/*
 * Asks the user to confirm deleting a recording and closes in every case. Confirming sets true
 * under resultKey(), cancelling sets null, and dismissing sets nothing. Title and description come
 * from the "title" and "description" keys.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen

class DeleteRecordingDialog : ConfirmationDialogFragment() {

    companion object {
        private val className = DeleteRecordingDialog::class.java.name

        fun resultKey(): String {
            return className
        }
    }

    override fun onDismissed() {
        component.closeDialog()
    }

    override fun onCancelled() {
        // A null result lets the caller tell a cancel apart from a confirmed delete.
        setBackStackResult(className,null)
        onDismissed()
    }

    override fun onDeleteConfirmed() {
        setBackStackResult(className, true)
        component.closeDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(activity, "Delete Recording Dialog screen")
        // Arguments are applied first and saved state second, so saved text overwrites. getString
        // returns null for a missing key, so a bundle without the keys clears the text. The keys
        // are removed once read.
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
