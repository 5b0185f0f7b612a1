/*
 * Writes the TaskNotesPresenter into the fragment's presenter field, with no null check.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.presenter.TaskNotesPresenter;

public final class TaskNotesFragmentInjector {

   public static void setPresenter(TaskNotesFragment fragment, TaskNotesPresenter presenter) {
      fragment.presenter = presenter;
   }
}
