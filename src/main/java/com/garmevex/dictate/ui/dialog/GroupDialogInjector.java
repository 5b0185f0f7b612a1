/*
 * Writes the GroupPresenter into the dialog's presenter field, with no null check.
 */
package com.garmevex.dictate.ui.dialog;

import com.garmevex.dictate.rules.presenter.GroupPresenter;

public final class GroupDialogInjector {

   public static void setPresenter(GroupDialog dialog, GroupPresenter presenter) {
      dialog.presenter = presenter;
   }
}
