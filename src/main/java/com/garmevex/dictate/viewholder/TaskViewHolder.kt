package com.garmevex.dictate.viewholder

import android.text.format.DateFormat
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.buildTaskTitle
import com.garmevex.dictate.extensions.formatDuration
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.ui.view.custom.ButtonPriority
import com.garmevex.dictate.ui.view.custom.PriorityButton
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The spans and texts a task row is drawn with; the lists build one set and share it among their
 * rows.
 */
class TaskRowTexts(
    val titleSpan: TextAppearanceSpan,
    val timeSpan: TextAppearanceSpan,
    val noName: String,
    val tryAgain: String,
    val preparingUpload: String,
    val bufferingPlayback: String,
    val pendingUpload: String,
    val unavailableAudio: String
)

/**
 * A task row of the queue and draft lists (adapter_task): priority, title with the DOB / visitor id
 * line, a status line, the creation time, the play/pause button of an uploaded task with audio and
 * the upload button. The buttons' pictures and the status follow the task's upload and playback
 * state; the lists decide what a tap does.
 */
class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val titleTextView: TextView = view.findViewById(R.id.titleNumber)!!
    val priorityButton: PriorityButton = view.findViewById(R.id.priorityButton)!!
    val uploadTaskButton: ImageButton = view.findViewById(R.id.uploadTaskButton)!!
    private val statusTextView: TextView = view.findViewById(R.id.statusTextView)!!
    private val createdAtTextView: TextView = view.findViewById(R.id.createdAtTextView)!!
    val playPauseButton: ImageButton = view.findViewById(R.id.playPauseButton)!!
    private val progressBar: ProgressBar = view.findViewById(R.id.progressBar)!!

    fun bind(task: Task, texts: TaskRowTexts) {
        // A row is bound afresh after a priority update, which ends the one startPriorityUpdate began
        priorityButton.isEnabled = true
        progressBar.visibility = View.GONE
        playPauseButton.visibility = View.GONE

        titleTextView.text = buildTaskTitle(task, texts.titleSpan, texts.timeSpan, dobDisplayFormat, dobParseFormat, texts.noName).first
        // Rows of deleted tasks keep only the fallback title
        if (!task.isValid()) {
            statusTextView.text = ""
            createdAtTextView.text = ""
            uploadTaskButton.visibility = View.GONE
            return
        }

        priorityButton.priority = when (task.priority) {
            1 -> ButtonPriority.NORMAL
            2 -> ButtonPriority.HIGH
            3 -> ButtonPriority.URGENT
            else -> ButtonPriority.NONE
        }
        createdAtTextView.text = task.createdAt?.let { DateFormat.getTimeFormat(itemView.context).format(it) } ?: ""

        when (task.uploadStatus) {
            UploadStatus.UPLOADING.value -> {
                statusTextView.text = String.format(Locale.getDefault(), "%d%%", task.uploadProgress)
                showButton(0)
            }
            UploadStatus.UPLOAD_PENDENT.value -> {
                statusTextView.text = texts.pendingUpload
                showButton(android.R.drawable.stat_sys_upload)
            }
            UploadStatus.UPLOAD_ERROR.value,
            UploadStatus.UPLOAD_CREATE_ERROR.value,
            UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
            UploadStatus.UPLOAD_NOT_NOTIFIED.value,
            UploadStatus.MIX_ERROR.value -> {
                statusTextView.text = texts.tryAgain
                showButton(android.R.drawable.ic_popup_sync)
            }
            UploadStatus.TRANSCODING_ERROR.value -> {
                statusTextView.text = ""
                showButton(android.R.drawable.stat_notify_error)
            }
            UploadStatus.UPLOADED.value,
            UploadStatus.TRANSCODING.value -> {
                statusTextView.text = when (task.playPauseStatus) {
                    PlayPauseStatus.BUFFERING.value -> texts.bufferingPlayback
                    PlayPauseStatus.PLAYBACK_ERROR.value -> texts.unavailableAudio
                    // Durations are in milliseconds, as the upload and the drafts store them
                    else -> formatDuration((task.audioMeta?.duration ?: 0.0) / 1000)
                }
                showButton(android.R.drawable.ic_menu_view)
                if (!task.audio?.wav.isNullOrEmpty()) {
                    playPauseButton.setImageResource(
                        if (task.playPauseStatus == PlayPauseStatus.PLAYING.value) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
                    playPauseButton.visibility = View.VISIBLE
                }
            }
            UploadStatus.DRAFT.value -> {
                statusTextView.text = formatDuration((task.audioMeta?.duration ?: 0.0) / 1000)
                showButton(0)
            }
            else -> {
                // Not ready yet, ready, uploaded and being notified, or completing
                statusTextView.text = texts.preparingUpload
                showButton(0)
            }
        }
    }

    // 0 hides the button
    private fun showButton(image: Int) {
        if (image == 0) {
            uploadTaskButton.visibility = View.GONE
        } else {
            uploadTaskButton.setImageResource(image)
            uploadTaskButton.visibility = View.VISIBLE
        }
    }

    /**
     * Shown while a new priority is being sent: the priority button is disabled and a spinner turns
     * in place of the upload button until the row is bound again.
     */
    fun startPriorityUpdate() {
        priorityButton.isEnabled = false
        uploadTaskButton.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    private companion object {
        // The server sends dates of birth as yyyy-MM-dd (a longer ISO time after it is ignored)
        val dobParseFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val dobDisplayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
    }
}
