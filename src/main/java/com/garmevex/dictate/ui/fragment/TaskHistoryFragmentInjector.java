/*
 * Writes the TaskHistoryPresenter into the TaskHistoryFragment's presenter field, with no null
 * check.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.rules.presenter.TaskHistoryPresenter;

public final class TaskHistoryFragmentInjector {

   public static void setPresenter(TaskHistoryFragment fragment, TaskHistoryPresenter presenter) {
      fragment.presenter = presenter;
   }
}
