package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.rules.domain.model.event.Priority
import com.garmevex.dictate.ui.view.custom.PriorityButton
import java.io.Serializable

/**
 * Options of a draft, shown as a card at the long-pressed row: change its priority, mix it and
 * upload it, or discard it. The choice goes to the screen below under [resultKey] as a
 * [TaskDraftResult.TaskDraftAction]; a tap outside the card closes it with no result.
 *
 * A priority change or mix-and-upload closes the card. Discard leaves it open: the screen below
 * closes it before asking to confirm the discard.
 *
 * Arguments: "x", "y" (screen point of the card's top-left corner), "priority" (the draft's
 * priority value) and "isLayersDisabled" (true: mix-and-upload is not offered).
 */
class TaskDraftDialog : BaseDialogFragment() {

    object TaskDraftResult {
        sealed class TaskDraftAction : Serializable {
            // The priority the user picked for the draft
            data class PriorityChanged(val priority: Priority) : TaskDraftAction()

            // The draft's recordings are to be mixed and the result uploaded
            object MixAndUpload : TaskDraftAction() {
                private fun readResolve(): Any = MixAndUpload
            }

            // The draft is to be discarded, once the user confirms
            object Discard : TaskDraftAction() {
                private fun readResolve(): Any = Discard
            }
        }
    }

    companion object {
        private val className = TaskDraftDialog::class.java.name

        // Saved-state key the chosen action is delivered under
        val resultKey: String
            get() = className

        fun tag(): String = className

        const val ARG_X = "x"
        const val ARG_Y = "y"
        const val ARG_PRIORITY = "priority"
        const val ARG_LAYERS_DISABLED = "isLayersDisabled"

        private const val STATE_SELECTED = "selectedPriority"
    }

    // The priority the draft has; null when its value matches none
    private var draftPriority: Priority? = null

    // The priority shown on the button, moved on by each tap
    private var selected: Priority? = null

    // Set by the first action, so a second tap does nothing
    private var closing = false

    override fun getLayoutResId(): Int = R.layout.dialog_task_draft

    override fun isTranslucentEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        draftPriority = priorityOf(args.getInt(ARG_PRIORITY))
        selected = savedInstanceState?.getSerializable(STATE_SELECTED) as Priority? ?: draftPriority

        val card = view.findViewById<CardView>(ViewIds.cardView)!!
        anchorCard(view.findViewById<View>(ViewIds.container)!!, card, args.getInt(ARG_X), args.getInt(ARG_Y))

        view.findViewById<PriorityButton>(ViewIds.priorityButton)!!.setOnClickListener {
            selected = selected.next()
            showSelected()
        }
        view.findViewById<Button>(ViewIds.okButton)!!.setOnClickListener {
            selected?.let { choose(TaskDraftResult.TaskDraftAction.PriorityChanged(it), true) }
        }
        view.findViewById<Button>(ViewIds.uploadTaskButton)!!.apply {
            visibility = if (args.getBoolean(ARG_LAYERS_DISABLED)) View.GONE else View.VISIBLE
            setOnClickListener { choose(TaskDraftResult.TaskDraftAction.MixAndUpload, true) }
        }
        view.findViewById<Button>(ViewIds.cancelRecordingButton)!!.setOnClickListener {
            choose(TaskDraftResult.TaskDraftAction.Discard, false)
        }
        view.findViewById<View>(ViewIds.container)!!.setOnClickListener {
            if (!closing) {
                closing = true
                dismissCard()
            }
        }
        showSelected()

        card.alpha = 0f
        card.animate().alpha(1f).setDuration(200).start()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(STATE_SELECTED, selected)
    }

    // Shows the selected priority; the change can be applied only when it differs from the draft's
    private fun showSelected() {
        val view = requireView()
        view.findViewById<PriorityButton>(ViewIds.priorityButton)!!.priority = selected.toButtonPriority()
        view.findViewById<TextView>(ViewIds.valueTextView)!!.setText(priorityLabel(selected))
        view.findViewById<Button>(ViewIds.okButton)!!.isEnabled = selected != null && selected != draftPriority
    }

    private fun choose(action: TaskDraftResult.TaskDraftAction, close: Boolean) {
        if (closing) return
        closing = true
        setBackStackResult(resultKey, action)
        if (close) {
            dismissCard()
        }
    }

    override fun dismissCard(delay: Long) = fadeOutCard(delay)
}
