package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.Analytics

class DeleteTaskDialog : ConfirmationDialogFragment() {

    companion object {
        private val className = DeleteTaskDialog::class.java.name

        fun getClassName(): String {
            return className
        }
    }

    override fun onDismissed() {
        component.d()
    }

    /**
     * Closes without reporting any result.
     */
    override fun onCancelled() {
        onDismissed()
    }

    /**
     * Reports null only when arguments exist. This method does not close the dialog.
     */
    override fun onDeleteConfirmed() {
        arguments?.let {
            val position = it.getInt("position")
            setBackStackResult(className,null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackScreen(activity, "Delete Task Dialog screen")
        // Arguments are applied before saved state. Keys are removed after reading, so a bundle
        // read again without them leaves both texts null.
        listOfNotNull(arguments, savedInstanceState).forEach { bundle ->
            requireView().findViewById<TextView>(ViewIds.titleTextView).text = bundle.getString("title")
            requireView().findViewById<TextView>(ViewIds.contentTextView).text = bundle.getString("description")
            bundle.remove("title")
            bundle.remove("description")
        }
    }

    override val isTranslucentEnabled: Boolean
        get() = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
