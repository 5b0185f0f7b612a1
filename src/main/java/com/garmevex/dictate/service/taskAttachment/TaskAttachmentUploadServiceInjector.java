/*
 * Gives a TaskAttachmentUploadService its TaskAttachmentUploadPresenter by assigning the service's
 * taskAttachmentUploadPresenter field, which must be non-private for this write from within the
 * package.
 */
package com.garmevex.dictate.service.taskAttachment;

import com.garmevex.dictate.rules.presenter.TaskAttachmentUploadPresenter;

public final class TaskAttachmentUploadServiceInjector {
    public static void injectTaskAttachmentUploadPresenter(TaskAttachmentUploadService taskAttachmentUploadService, TaskAttachmentUploadPresenter taskAttachmentUploadPresenter) {
        taskAttachmentUploadService.taskAttachmentUploadPresenter = taskAttachmentUploadPresenter;
    }
}
