/*
 * Writes the DocumentTypePresenter into the dialog's presenter field, with no null check.
 */
package com.garmevex.dictate.ui.dialog;

import com.garmevex.dictate.rules.presenter.DocumentTypePresenter;

public final class DocumentTypeDialogInjector {

   public static void setPresenter(DocumentTypeDialog dialog, DocumentTypePresenter presenter) {
      dialog.presenter = presenter;
   }
}
