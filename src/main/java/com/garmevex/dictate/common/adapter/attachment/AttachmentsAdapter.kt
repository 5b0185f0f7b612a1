/*
 * Lists a task's attachments through AttachmentViewHolder, asking the callback for the count and
 * for each attachment at bind time. All rows share one click listener and one long-click listener.
 * Each listener maps the row back to an index through indexOf and calls whichever callback
 * recorderMode selects. Resources, colour, strings and the date format are read once at
 * construction and passed into every bind.
 */
package com.garmevex.dictate.common.adapter.attachment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.viewholder.AttachmentViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The attachments of a task, read from [callback] at each bind. [recorderMode] is the recorder's
 * list of attachments not sent yet: their upload state is not shown, and taps go to the recorder's
 * callbacks (see AttachmentAdapterCallback).
 */
class AttachmentsAdapter(
    context: Context,
    private val callback: AttachmentAdapterCallback,
    private val recorderMode: Boolean
) : RecyclerView.Adapter<AttachmentViewHolder>() {

    private val firstRowPadding = context.resources.getDimensionPixelSize(R.dimen.attachment_first_row_padding)
    private val formatColor = ContextCompat.getColor(context, R.color.colorAccentPrimary)
    private val descriptionOwnerDate = context.getString(R.string.attachment_owner_date)
    private val descriptionDate = context.getString(R.string.attachment_date)
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())

    // The row views carry the attachment id as their tag
    private fun indexOf(view: View): Int {
        // A view without an Int tag gives -1, and both listeners then ignore the event.
        val id = view.tag as? Int ?: return -1
        // A linear scan over every attachment: a null attachment never matches, and the first of
        // equal ids wins. With ids 7, 9 and 12 and a tag of 9, the index is 1.
        return (0 until callback.getAttachmentCount()).firstOrNull { callback.getTaskAttachment(it)?.id == id } ?: -1
    }

    private val clickListener = View.OnClickListener { view ->
        val index = indexOf(view)
        if (index < 0) return@OnClickListener
        if (recorderMode) callback.onAttachmentClick(index) else callback.downloadAttachment(index)
    }

    private val longClickListener = View.OnLongClickListener { view ->
        val index = indexOf(view)
        // Returning false leaves the long press unhandled for the view.
        if (index < 0) return@OnLongClickListener false
        if (recorderMode) callback.onAttachmentRemoved(index) else callback.onAttachmentClicked(index)
        // Returning true consumes the long press, so the view does not also deliver a click.
        true
    }

    override fun getItemCount(): Int = callback.getAttachmentCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder =
        AttachmentViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_task_attachment, parent, false),
            clickListener,
            longClickListener
        )

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        // A null attachment skips the bind for this position.
        val attachment = callback.getTaskAttachment(position) ?: return
        // Only position 0 gets firstRowPadding; every other row gets 0.
        holder.bind(if (position == 0) firstRowPadding else 0, attachment, formatColor, descriptionOwnerDate,
            descriptionDate, dateFormat, recorderMode)
    }
}
