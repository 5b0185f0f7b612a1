/*
 * Asks the user to grant permissions, with fixed title and content text. The OK button reads "open
 * settings" when the "showOpenSettings" argument is true. Pressing it posts false under
 * resultKey() in that case and true otherwise.
 */
package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds

class PermissionsDefaultDialog : ConfirmationDialogFragment() {

    companion object {
        private val className = PermissionsDefaultDialog::class.java.name

        fun resultKey(): String {
            return className
        }
    }

    override fun onDismissed() {
        component.closeDialog()
    }

    /**
     * Cancelling posts no result and does not close the dialog.
     */
    override fun onCancelled() {

    }

    /**
     * The result is the inverse of the flag. With showOpenSettings true it posts false; with the
     * flag false, absent, or no arguments it posts true. The dialog is not closed here.
     */
    override fun onDeleteConfirmed() {
        if (arguments != null && arguments?.getBoolean("showOpenSettings") == true) {
            setBackStackResult(className,false)
            return
        }
        setBackStackResult(className,true)
        return
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or a missing key both fall back to false, giving the plain OK label.
        val showOpenSettings = arguments?.getBoolean("showOpenSettings")?:false
        requireView().findViewById<TextView>(ViewIds.titleTextView)!!.setText(R.string.grant_permissions)
        requireView().findViewById<TextView>(ViewIds.contentTextView)!!.setText(R.string.grant_permissions_items)
        requireView().findViewById<Button>(ViewIds.okButton)!!.setText(if (showOpenSettings) R.string.open_settings else R.string.ok)
    }

    override fun isTranslucentEnabled(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
