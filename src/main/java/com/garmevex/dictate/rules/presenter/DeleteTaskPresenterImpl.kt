/*
 * Deletes tasks through the interactor. Each overload sets the directory, appends the task or
 * tasks, then executes with a callback that reports straight to the view. The view is checked only
 * for null, with no ready() check, since DeleteTaskView does not extend View.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage

class DeleteTaskPresenterImpl(
        interactor: DeleteTaskInteractor
) : PresenterImpl<DeleteTaskPresenter.DeleteTaskView, DeleteTaskInteractor>(interactor), DeleteTaskPresenter {

    override fun attachView(view: DeleteTaskPresenter.DeleteTaskView) {
        this.view = view
    }

    override fun deleteTask(fileDir: String,
                            uuid: String) {
        // Every interactor call uses a safe call, so with a null interactor the whole method does
        // nothing.
        interactor?.fileDir = fileDir
        interactor?.appendTaskToDelete(uuid)

        interactor?.execute(object : DeleteTaskInteractor.Callback {
            override fun notifyTaskDeleted() {
                // The view is read when the callback fires, so a view detached by then hears
                // nothing.
                view?.showTaskDeleted()
            }

            override fun notifyTaskDeleteError(errorMessage: ErrorMessage) {
                view?.showError(errorMessage)
            }
        })
    }

    override fun deleteTask(fileDir: String,
                            taskIds: IntArray) {
        interactor?.fileDir = fileDir
        // Same steps as the uuid overload, but all ids in the array are passed at once.
        interactor?.appendTasksToDelete(taskIds)

        interactor?.execute(object : DeleteTaskInteractor.Callback {
            override fun notifyTaskDeleted() {
                view?.showTaskDeleted()
            }

            override fun notifyTaskDeleteError(errorMessage: ErrorMessage) {
                view?.showError(errorMessage)
            }

        })
    }
}
