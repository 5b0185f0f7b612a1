/*
 * Writes the TaskDetailPresenter into the fragment's presenter field and the TaskEditorNavigator
 * into taskEditorNavigator; neither checks for null, and they can run in either order.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.navigation.TaskEditorNavigator;
import com.garmevex.dictate.rules.presenter.TaskDetailPresenter;

public final class TaskDetailFragmentInjector {

   public static void setPresenter(TaskDetailFragment fragment, TaskDetailPresenter presenter) {
      fragment.presenter = presenter;
   }

   public static void setTaskEditorNavigator(TaskDetailFragment fragment, TaskEditorNavigator taskEditorNavigator) {
      fragment.taskEditorNavigator = taskEditorNavigator;
   }
}
