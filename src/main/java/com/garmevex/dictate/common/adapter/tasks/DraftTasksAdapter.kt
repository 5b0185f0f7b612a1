package com.garmevex.dictate.common.adapter.tasks

import android.annotation.SuppressLint
import android.content.Context
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.garmevex.dictate.R
import com.garmevex.dictate.common.adapter.task.TaskHeaderViewHolder
import com.garmevex.dictate.common.adapter.task.TaskRow
import com.garmevex.dictate.common.adapter.task.buildTaskRows
import com.garmevex.dictate.common.adapter.task.taskRowId
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.ui.fragment.callbacks.TaskActionCallback
import com.garmevex.dictate.ui.fragment.callbacks.TaskItemCallback
import com.garmevex.dictate.viewholder.TaskRowTexts
import com.garmevex.dictate.viewholder.TaskViewHolder
import io.realm.RealmResults

/**
 * The draft list: the user's drafts under day headers. Positions handed to the callbacks index the
 * draft results, not the rows.
 *
 * - a row tap goes to [itemCallback] with the row's view;
 * - a long press goes to [actionCallback] (onItemLongPress) with the x of the touch in the row.
 *
 * Drafts have no upload button: mixing and uploading is chosen in the draft's menu.
 */
class DraftTasksAdapter(
    context: Context,
    private val actionCallback: TaskActionCallback,
    private val itemCallback: TaskItemCallback,
    titleSpan: TextAppearanceSpan,
    timeSpan: TextAppearanceSpan,
    noName: String,
    tryAgain: String,
    preparingUpload: String,
    bufferingPlayback: String,
    pendingUpload: String,
    unavailableAudio: String,
    private val today: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderHandler {

    private val inflater = LayoutInflater.from(context)
    private val texts = TaskRowTexts(titleSpan, timeSpan, noName, tryAgain, preparingUpload, bufferingPlayback, pendingUpload, unavailableAudio)

    private var tasks: RealmResults<Task>? = null
    private var rows: List<TaskRow> = emptyList()

    fun updateTasks(tasks: RealmResults<Task>) {
        this.tasks = tasks
        rows = buildTaskRows(tasks, today)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemId(position: Int): Long = taskRowId(rows[position])

    override fun getItemViewType(position: Int): Int =
        if (rows[position] is TaskRow.Header) TYPE_HEADER else TYPE_TASK

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            return TaskHeaderViewHolder(inflater.inflate(R.layout.adapter_task_header, parent, false))
        }
        val holder = TaskViewHolder(inflater.inflate(R.layout.adapter_task, parent, false))
        // The x of the last touch in the row, for the long press
        var touchX = 0
        holder.itemView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                touchX = event.x.toInt()
            }
            false
        }
        holder.itemView.setOnClickListener { row ->
            taskIndexAt(holder)?.let { itemCallback.onTaskItemClick(it, row) }
        }
        holder.itemView.setOnLongClickListener { row ->
            taskIndexAt(holder)?.let { actionCallback.onItemLongPress(it, touchX, row, row) } != null
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is TaskRow.Header -> (holder as TaskHeaderViewHolder).bind(row)
            is TaskRow.Item -> {
                val task = tasks?.getOrNull(row.taskIndex) ?: return
                (holder as TaskViewHolder).bind(task, texts)
                holder.uploadTaskButton.visibility = View.GONE
            }
        }
    }

    // Index in the results of the draft shown by [holder]; null for a header or a row being removed
    private fun taskIndexAt(holder: RecyclerView.ViewHolder): Int? {
        val position = holder.bindingAdapterPosition
        if (position == RecyclerView.NO_POSITION || position >= rows.size) return null
        return (rows[position] as? TaskRow.Item)?.taskIndex
    }

    private companion object {
        const val TYPE_HEADER = 0
        const val TYPE_TASK = 1
    }
}
