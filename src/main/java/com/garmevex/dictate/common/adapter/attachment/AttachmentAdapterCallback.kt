package com.garmevex.dictate.common.adapter.attachment

import com.garmevex.dictate.rules.domain.model.TaskAttachment

/**
 * What AttachmentsAdapter asks of its screen. The task attachments screen takes taps as
 * downloadAttachment and long presses as onAttachmentClicked; the recorder's attachment list takes
 * taps as onAttachmentClick and long presses as onAttachmentRemoved.
 */
interface AttachmentAdapterCallback {
    fun getAttachmentCount(): Int

    fun getTaskAttachment(index: Int): TaskAttachment?

    fun downloadAttachment(index: Int) {}

    fun onAttachmentClicked(index: Int) {}

    fun onAttachmentClick(position: Int) {}

    fun onAttachmentRemoved(position: Int) {}
}
