/*
 * Binds one attachment row in a RecyclerView and shows an upload spinner over the format label
 * while the attachment is uploading. The constructor attaches the same click and long-click
 * listeners to four child views, and bind tags each of them with the attachment id, so a shared
 * listener can read the id from whichever view was tapped. bind then fills the format label, the
 * file name and an owner/date line. Unless the row is in patient mode, it adds or removes the
 * spinner according to uploadStatus. progressBar is the only record of whether a spinner is
 * attached, so showProgress and hideProgress must go through it; because holders are recycled,
 * anything bind does not overwrite keeps its value from the previous row.
 */
package com.garmevex.dictate.viewholder

import android.annotation.SuppressLint
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.ui.view.custom.FileFormatView
import java.text.SimpleDateFormat

class AttachmentViewHolder(view: View, clickListener: View.OnClickListener, longClickListener: View.OnLongClickListener) : RecyclerView.ViewHolder(view) {

    /**
     * Null means no spinner is attached to formatView; a non-null value is the spinner
     * hideProgress will remove.
     */
    private var progressBar: ProgressBar? = null
    /**
     * Each lookup runs on first access, and the init block touches four of them, so those resolve
     * at construction; the !! throws if the layout lacks the id.
     */
    private val container: FrameLayout by lazy { itemView.findViewById<FrameLayout>(R.id.container)!! }
    private val formatView: FileFormatView by lazy { itemView.findViewById<FileFormatView>(R.id.fileFormatView)!! }
    private val fileNameTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.fileNameTextView)!! }
    private val infoTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.infoTextView)!! }
    private val includeTextView: TextView by lazy { itemView.findViewById<TextView>(R.id.includeTextView)!! }

    /**
     * includeTextView gets no listeners here, unlike the other four views.
     */
    init {
        container.setOnClickListener(clickListener)
        container.setOnLongClickListener(longClickListener)
        formatView.setOnClickListener(clickListener)
        formatView.setOnLongClickListener(longClickListener)
        fileNameTextView.setOnClickListener(clickListener)
        fileNameTextView.setOnLongClickListener(longClickListener)
        infoTextView.setOnClickListener(clickListener)
        infoTextView.setOnLongClickListener(longClickListener)
    }

    private fun showProgress() {
        // The null check keeps repeated binds of an uploading row from stacking several spinners
        // inside formatView.
        if (progressBar == null) {
            // Wrapping the context applies the ProgressBar_White style to this spinner only,
            // without changing formatView's own theme.
            val context = ContextThemeWrapper(formatView.context, R.style.ProgressBar_White)
            progressBar = ProgressBar(context)
            progressBar?.run {
                isIndeterminate = true
                visibility = View.VISIBLE
            }
            // LayoutParams takes raw pixels, so the spinner is 100×100 px whatever the screen
            // density, centred over the label.
            val params = FrameLayout.LayoutParams(100, 100)
            params.gravity = Gravity.CENTER
            progressBar?.let { formatView.addView(it, params) }
        }
    }

    private fun hideProgress() {
        // If removeView throws, the exception goes to LoggerDelegate.emitter when one is set, and
        // progressBar stays non-null because the reset comes after the removal.
        try {
            progressBar?.let {
                formatView.removeView(it)
                progressBar = null
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    @SuppressLint("SetTextI18n")
    fun bind(topPadding: Int, taskAttachment: TaskAttachment, textColorServerState: Int, descriptionOwnerDate: String, descriptionDate: String, dateFormat: SimpleDateFormat, isPatientMode: Boolean) {
        // The same id on all four clickable views lets one listener identify the attachment
        // whichever view received the tap.
        container.setTag(taskAttachment.id)
        formatView.setTag(taskAttachment.id)
        fileNameTextView.setTag(taskAttachment.id)
        infoTextView.setTag(taskAttachment.id)
        container.setPadding(0, topPadding, 0, 0)
        formatView.setFormatLabel(taskAttachment.format, textColorServerState)
        fileNameTextView.text = taskAttachment.originalFileName
        // With createdAt set, the date picks the template: descriptionOwnerDate takes owner then
        // date, and descriptionDate takes the date alone. With createdAt null, the text is cleared
        // so a recycled row does not keep another attachment's line.
        taskAttachment.createdAt?.run {
            val dateCreate = dateFormat.format(this)
            if (taskAttachment.ownerName.isNullOrEmpty().not()) {
                infoTextView.text = String.format(descriptionOwnerDate, taskAttachment.ownerName, dateCreate)
            } else {
                infoTextView.text = String.format(descriptionDate, dateCreate)
            }
        } ?: let {
            infoTextView.text = ""
        }
        includeTextView.visibility = if (taskAttachment.include) View.VISIBLE else View.GONE
        // Patient mode returns before the status handling, so the spinner and label text stay as
        // the last bind left them.
        if (isPatientMode) {
            return
        }
        // Only these three values are handled; any other uploadStatus leaves the spinner and label
        // unchanged. UPLOADED and ERROR look the same here.
        if (taskAttachment.uploadStatus == TaskAttachmentUploadStatus.UPLOADING.value) {
            formatView.hideText()
            showProgress()
        } else if (taskAttachment.uploadStatus == TaskAttachmentUploadStatus.UPLOADED.value) {
            formatView.showText()
            hideProgress()
        } else if (taskAttachment.uploadStatus == TaskAttachmentUploadStatus.ERROR.value) {
            formatView.showText()
            hideProgress()
        }
    }

}
