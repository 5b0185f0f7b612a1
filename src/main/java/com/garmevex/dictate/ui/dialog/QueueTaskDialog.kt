package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.buildTaskTitle
import com.garmevex.dictate.extensions.isSupportedByDevice
import com.garmevex.dictate.extensions.isTaskAttachmentsEnabled
import com.garmevex.dictate.rules.domain.model.Task
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Options of an uploaded task of the queue, shown as a card at the tapped row: open the task's
 * notes or its attachments. The choice goes to the screen below under [resultKey] as an Int,
 * [NOTES] or [ATTACHMENTS]; a tap outside the card closes it with no result. An option the user's
 * settings turn off is not offered.
 *
 * Arguments: "position", "total" (screen point of the card's top-left corner) and "task" (the
 * task, Parcelable).
 */
class QueueTaskDialog : BaseDialogFragment() {

    companion object {
        val TAG: String = QueueTaskDialog::class.java.name

        // Saved-state key the chosen option is delivered under
        val resultKey: String
            get() = TAG

        const val ARG_POSITION = "position"
        const val ARG_TOTAL = "total"
        const val ARG_TASK = "task"

        const val NOTES = 0
        const val ATTACHMENTS = 1
    }

    // Set by the first choice, so a second tap during the fade-out does nothing
    private var closing = false

    override fun getLayoutResId(): Int = R.layout.dialog_queue_task

    override fun isTranslucentEnabled(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val card = view.findViewById<CardView>(ViewIds.cardView)!!
        anchorCard(view.findViewById<View>(ViewIds.container)!!, card, args.getInt(ARG_POSITION), args.getInt(ARG_TOTAL))

        @Suppress("DEPRECATION")
        val task = args.getParcelable<Task>(ARG_TASK)
        view.findViewById<TextView>(ViewIds.titleTextView)!!.text = task?.let {
            buildTaskTitle(
                it,
                TextAppearanceSpan(context, R.style.TaskTitle),
                TextAppearanceSpan(context, R.style.TaskVidDob),
                SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()),
                SimpleDateFormat("yyyy-MM-dd", Locale.US),
                getString(R.string.no_name)
            ).first
        } ?: getString(R.string.no_name)

        view.findViewById<Button>(ViewIds.notesButton)!!.apply {
            visibility = if (isSupportedByDevice()) View.VISIBLE else View.GONE
            setOnClickListener { choose(NOTES) }
        }
        view.findViewById<Button>(ViewIds.attachmentsButton)!!.apply {
            visibility = if (isTaskAttachmentsEnabled()) View.VISIBLE else View.GONE
            setOnClickListener { choose(ATTACHMENTS) }
        }
        view.findViewById<View>(ViewIds.container)!!.setOnClickListener {
            if (!closing) {
                closing = true
                dismissCard()
            }
        }

        card.alpha = 0f
        card.animate().alpha(1f).setDuration(200).start()
    }

    private fun choose(option: Int) {
        if (closing) return
        closing = true
        setBackStackResult(resultKey, option)
        dismissCard()
    }

    override fun dismissCard(delay: Long) = fadeOutCard(delay)
}
