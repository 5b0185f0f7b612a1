/*
 * Gives a DeleteTaskService its DeleteTaskPresenter by assigning the service's deleteTaskPresenter
 * field directly, with no check on the argument.
 */
package com.garmevex.dictate.service.recorderUpload;

import com.garmevex.dictate.rules.presenter.DeleteTaskPresenter;

public final class DeleteTaskServiceInjector {
    public static void injectDeleteTaskPresenter(DeleteTaskService deleteTaskService, DeleteTaskPresenter deleteTaskPresenter) {
        deleteTaskService.deleteTaskPresenter = deleteTaskPresenter;
    }
}
