/*
 * Writes the presenter into the field named recorderTaskAttachmentsPresenter, not presenter, with
 * no null check.
 */
package com.garmevex.dictate.ui.dialog;

import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenter;

public final class RecorderTaskAttachmentDialogInjector {

   public static void setPresenter(RecorderTaskAttachmentDialog dialog, RecorderTaskAttachmentsPresenter presenter) {
      dialog.recorderTaskAttachmentsPresenter = presenter;
   }
}
