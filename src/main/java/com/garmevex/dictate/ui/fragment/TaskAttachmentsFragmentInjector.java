/*
 * Writes the presenter into taskAttachmentsPresenter and the navigator into taskAttachmentsRouter
 * on a TaskAttachmentsFragment. Neither setter checks for null, and the two can run in either
 * order.
 */
package com.garmevex.dictate.ui.fragment;

import com.garmevex.dictate.navigation.TaskAttachmentNavigator;
import com.garmevex.dictate.rules.presenter.TaskAttachmentsPresenter;

public final class TaskAttachmentsFragmentInjector {

   public static void setPresenter(TaskAttachmentsFragment fragment, TaskAttachmentsPresenter presenter) {
      fragment.taskAttachmentsPresenter = presenter;
   }

   public static void setTaskAttachmentNavigator(TaskAttachmentsFragment fragment, TaskAttachmentNavigator taskAttachmentNavigator) {
      fragment.taskAttachmentsRouter = taskAttachmentNavigator;
   }
}
