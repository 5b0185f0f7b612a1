/*
 * Writes the TaskEditorPresenter into the TaskEditorFragment's presenter field, with no null
 * check.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.presenter.TaskEditorPresenter;

public final class TaskEditorFragmentInjector {

   public static void setPresenter(TaskEditorFragment fragment, TaskEditorPresenter presenter) {
      fragment.presenter = presenter;
   }
}
