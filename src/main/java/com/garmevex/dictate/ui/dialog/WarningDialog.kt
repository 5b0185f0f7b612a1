/*
 * Shows a single-button warning built on ConfirmationDialogFragment. The cancel button is hidden,
 * the OK button gets the R.string.ok label, and the title and description arguments fill their
 * text views, with a blank value hiding its view. Of the three callbacks, only dismissal does
 * anything, by calling component.closeDialog().
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen

class WarningDialog : ConfirmationDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //hide the cancel button
        requireView().findViewById<Button>(ViewIds.cancelButton)!!.visibility = View.GONE

        super.onViewCreated(view, savedInstanceState)

        trackScreen(activity, "Warning Dialog screen")

        //set the OK button label
        activity?.resources?.getText(R.string.ok)?.let {

            requireView().findViewById<Button>(ViewIds.okButton)!!.text = it

        }

        // get dialog args for view
        arguments?.let {

            // Setup title
            bindText(
                requireView().findViewById<TextView>(ViewIds.titleTextView)!!,
                it.getString("title")
            )

            // Setup content
            bindText(
                requireView().findViewById<TextView>(ViewIds.contentTextView)!!,
                it.getString("description")
            )

            // Remove the arguments
            it.remove("title")
            // The arguments are consumed here. A later onViewCreated on the same instance finds
            // neither key and hides both text views.
            it.remove("description")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isTranslucentEnabled(): Boolean = false

    private fun bindText(view: TextView, text: String?) {

        // Null, empty and whitespace-only text all hide the view, and GONE leaves no empty space
        // in the layout.
        if (text.isNullOrBlank()) {
            view.visibility = View.GONE
        } else {
            view.text = text
            view.visibility = View.VISIBLE
        }
    }

    /**
     * The cancel and delete-confirmed callbacks do nothing in this dialog.
     */
    override fun onCancelled(){
    }
    override fun onDeleteConfirmed(){
    }
    override fun onDismissed() {

        component.closeDialog()
    }
}
