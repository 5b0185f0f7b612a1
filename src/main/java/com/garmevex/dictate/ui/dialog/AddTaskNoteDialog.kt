package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.trackScreen

/**
 * Asks for the text of a task note. The text goes to the screen below under [resultKey]; cancel or
 * a tap outside the card closes it with no result.
 *
 * Arguments: "editMode" (true: the note is edited, starting from "notes") and "notes" (in edit
 * mode the text to edit, otherwise a hint).
 */
class AddTaskNoteDialog : BaseDialogFragment() {

    companion object {
        // Saved-state key the note text is delivered under
        val resultKey: String = AddTaskNoteDialog::class.java.name

        const val ARG_EDIT_MODE = "editing"
        const val ARG_NOTES = "oldNote"
    }

    // Set by the first action, so a second tap during the fade-out does nothing
    private var closing = false

    override fun getLayoutResId(): Int = R.layout.dialog_add_task_note

    override fun isTranslucentEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(activity, "Add Task Note Dialog screen")
        val editMode = arguments?.getBoolean(ARG_EDIT_MODE) ?: false
        val notes = arguments?.getString(ARG_NOTES).orEmpty()
        view.findViewById<TextView>(ViewIds.titleTextView)!!.setText(if (editMode) R.string.edit_note else R.string.add_note)
        val editText = view.findViewById<EditText>(ViewIds.taskNotesEditText)!!
        if (editMode) {
            if (savedInstanceState == null) editText.setText(notes)
        } else if (notes.isNotEmpty()) {
            editText.hint = notes
        }
        view.findViewById<Button>(ViewIds.okButton)!!.setOnClickListener {
            val text = editText.text.toString().trim()
            if (text.isNotEmpty() && !closing) {
                closing = true
                setBackStackResult(resultKey, text)
                dismissCard()
            }
        }
        listOf(view.findViewById<View>(ViewIds.cancelButton)!!, view.findViewById<View>(ViewIds.container)!!).forEach {
            it.setOnClickListener {
                if (!closing) {
                    closing = true
                    dismissCard()
                }
            }
        }
        val card = view.findViewById<CardView>(ViewIds.cardView)!!
        card.alpha = 0f
        card.animate().alpha(1f).setDuration(200).start()
    }

    override fun dismissCard(delay: Long) = fadeOutCard(delay)
}
