package com.garmevex.dictate.ui.dialog;

import com.garmevex.dictate.rules.presenter.SubjectPresenter;

public final class SubjectDialogInjector {

   /**
    * Assigns the field directly with no null check; repeat calls overwrite it.
    */
   public static void setPresenter(SubjectDialog dialog, SubjectPresenter presenter) {
      dialog.presenter = presenter;
   }
}
