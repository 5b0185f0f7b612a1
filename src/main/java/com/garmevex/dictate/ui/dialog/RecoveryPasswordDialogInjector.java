/*
 * Writes the RecoveryPasswordPresenter into the dialog's presenter field, with no null check.
 */
package com.garmevex.dictate.ui.dialog;

import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenter;

public final class RecoveryPasswordDialogInjector {

   public static void setPresenter(RecoveryPasswordDialog dialog, RecoveryPasswordPresenter presenter) {
      dialog.presenter = presenter;
   }
}
