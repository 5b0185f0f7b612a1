package com.garmevex.dictate.common.adapter.task

import android.content.Context
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.ui.fragment.callbacks.ProgressCallback
import com.garmevex.dictate.ui.fragment.callbacks.TaskActionCallback
import com.garmevex.dictate.ui.fragment.callbacks.TaskItemCallback
import com.garmevex.dictate.viewholder.TaskRowTexts
import com.garmevex.dictate.viewholder.TaskViewHolder
import io.realm.RealmResults

/**
 * The queue list: the user's tasks under day headers. Positions handed to the callbacks index the
 * task results, not the rows.
 *
 * - a row tap goes to [itemCallback] with the row's view;
 * - the priority button asks [actionCallback] for the task's options, the upload button for its
 *   upload (retry, or open once uploaded), the play/pause button to play or pause its audio;
 * - while a task plays, the host's playback progress ([refreshTasksProvider]) is passed on to
 *   [progressCallback] as long as it is ready.
 */
class TaskListAdapter(
    context: Context,
    private val actionCallback: TaskActionCallback,
    private val itemCallback: TaskItemCallback,
    private val refreshTasksProvider: RefreshTasksProvider,
    private val progressCallback: ProgressCallback,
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

    // Whether the host's playback progress is already passed on
    private var listeningToPlayback = false

    private val playbackListener: (Double) -> Unit = { progress ->
        if (progressCallback.ready()) {
            progressCallback.onProgress(progress.toFloat())
        }
    }

    fun updateTasks(tasks: RealmResults<Task>) {
        this.tasks = tasks
        rows = buildTaskRows(tasks, today)
        notifyDataSetChanged()
    }

    /**
     * Redraws the row of the task [taskId] (its upload progress moved on). [position] indexes the
     * results; the row is found by the id, which stays right when rows moved in between.
     */
    fun updateTaskProgress(position: Int, taskId: Long) {
        var row = rows.indexOfFirst { it is TaskRow.Item && it.taskId.toLong() == taskId }
        if (row < 0) {
            row = rows.indexOfFirst { it is TaskRow.Item && it.taskIndex == position }
        }
        if (row >= 0) {
            notifyItemChanged(row)
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemId(position: Int): Long = taskRowId(rows[position])

    override fun getItemViewType(position: Int): Int =
        if (rows[position] is TaskRow.Header) TYPE_HEADER else TYPE_TASK

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            return TaskHeaderViewHolder(inflater.inflate(R.layout.adapter_task_header, parent, false))
        }
        val holder = TaskViewHolder(inflater.inflate(R.layout.adapter_task, parent, false))
        holder.itemView.setOnClickListener { view ->
            taskIndexAt(holder)?.let { itemCallback.onTaskItemClick(it, view) }
        }
        holder.priorityButton.setOnClickListener { view ->
            taskIndexAt(holder)?.let { actionCallback.onShowOptions(it, holder.bindingAdapterPosition, holder.itemView, view) }
        }
        holder.uploadTaskButton.setOnClickListener {
            taskIndexAt(holder)?.let { actionCallback.onUploadClick(it) }
        }
        holder.playPauseButton.setOnClickListener {
            taskIndexAt(holder)?.let { actionCallback.onPlayPauseClick(it, holder.bindingAdapterPosition) }
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = rows[position]) {
            is TaskRow.Header -> (holder as TaskHeaderViewHolder).bind(row)
            is TaskRow.Item -> {
                val task = tasks?.getOrNull(row.taskIndex) ?: return
                (holder as TaskViewHolder).bind(task, texts)
                if (task.isValid() && task.playPauseStatus == PlayPauseStatus.PLAYING.value && !listeningToPlayback) {
                    listeningToPlayback = true
                    refreshTasksProvider.progressProvider().invoke(playbackListener)
                }
            }
        }
    }

    // Index in the results of the task shown by [holder]; null for a header or a row being removed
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
