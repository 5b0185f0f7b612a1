/*
 * Writes the given RememberSubjectsPresenter into the dialog's rememberSubjectsPresenter field,
 * with no null check and no other logic.
 */
package com.garmevex.dictate.ui.dialog;

import com.garmevex.dictate.rules.presenter.RememberSubjectsPresenter;

public final class CustomSubjectDialogInjector {

   public static void setRememberSubjectsPresenter(CustomSubjectDialog dialog, RememberSubjectsPresenter rememberSubjectsPresenter) {
      dialog.rememberSubjectsPresenter = rememberSubjectsPresenter;
   }
}
