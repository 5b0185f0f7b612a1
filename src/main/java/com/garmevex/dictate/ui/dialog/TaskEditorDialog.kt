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
 * Options of a queue task, shown as a card at the tapped options button: change the task's priority
 * or reset the task. The choice goes to the screen below under [resultKey] as a
 * [TaskEditorResult.TaskEditorAction]; a tap outside the card closes it with no result.
 *
 * Arguments: "x", "y" (screen point of the card's top-left corner), "priority" (the task's priority
 * value) and "editable" (false: the priority cannot be changed, only the reset is offered).
 */
class TaskEditorDialog : BaseDialogFragment() {

    object TaskEditorResult {
        sealed class TaskEditorAction : Serializable {
            // The priority the user picked for the task
            data class PriorityChanged(val priority: Priority) : TaskEditorAction()

            // The user asked for the task to be reset
            object ResetRequested : TaskEditorAction() {
                private fun readResolve(): Any = ResetRequested
            }
        }
    }

    companion object {
        val TAG: String = TaskEditorDialog::class.java.name

        // Saved-state key the chosen action is delivered under
        val resultKey: String
            get() = TAG

        const val ARG_X = "x"
        const val ARG_Y = "y"
        const val ARG_PRIORITY = "priority"
        const val ARG_EDITABLE = "editable"

        private const val STATE_SELECTED = "selectedPriority"
    }

    // The priority the task has; null when its value matches none
    private var taskPriority: Priority? = null

    // The priority shown on the button, moved on by each tap
    private var selected: Priority? = null

    // Set by the first action, so a second tap during the fade-out does nothing
    private var closing = false

    override fun getLayoutResId(): Int = R.layout.dialog_task_editor

    override fun isTranslucentEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        taskPriority = priorityOf(args.getInt(ARG_PRIORITY))
        selected = savedInstanceState?.getSerializable(STATE_SELECTED) as Priority? ?: taskPriority
        val editable = args.getBoolean(ARG_EDITABLE)

        val card = view.findViewById<CardView>(ViewIds.cardView)!!
        anchorCard(view.findViewById<View>(ViewIds.container)!!, card, args.getInt(ARG_X), args.getInt(ARG_Y))

        val priorityButton = view.findViewById<PriorityButton>(ViewIds.priorityButton)!!
        priorityButton.isEnabled = editable
        priorityButton.setOnClickListener {
            selected = selected.next()
            showSelected()
        }
        view.findViewById<Button>(ViewIds.okButton)!!.apply {
            visibility = if (editable) View.VISIBLE else View.GONE
            setOnClickListener {
                selected?.let { finish(TaskEditorResult.TaskEditorAction.PriorityChanged(it)) }
            }
        }
        view.findViewById<Button>(ViewIds.refreshButton)!!.setOnClickListener {
            finish(TaskEditorResult.TaskEditorAction.ResetRequested)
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

    // Shows the selected priority; the change can be applied only when it differs from the task's
    private fun showSelected() {
        val view = requireView()
        view.findViewById<PriorityButton>(ViewIds.priorityButton)!!.priority = selected.toButtonPriority()
        view.findViewById<TextView>(ViewIds.valueTextView)!!.setText(priorityLabel(selected))
        view.findViewById<Button>(ViewIds.okButton)!!.isEnabled = selected != null && selected != taskPriority
    }

    private fun finish(action: TaskEditorResult.TaskEditorAction) {
        if (closing) return
        closing = true
        setBackStackResult(resultKey, action)
        dismissCard()
    }

    override fun dismissCard(delay: Long) = fadeOutCard(delay)
}
