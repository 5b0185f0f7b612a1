/*
 * Declares a single entry point that receives the RecorderTaskAttachmentDialog instance to be
 * filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.dialog.RecorderTaskAttachmentDialog

interface RecorderTaskAttachmentDialogInjector {
    fun inject(recorderTaskAttachmentDialog: RecorderTaskAttachmentDialog)
}
