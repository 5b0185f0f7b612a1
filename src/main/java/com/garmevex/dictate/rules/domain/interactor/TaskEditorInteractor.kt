/*
 * Contract for saving edited task details: update sets the task and data, and execute reports the
 * outcome to Callback.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail

interface TaskEditorInteractor : Interactor<TaskEditorInteractor.Callback> {

    fun update(taskId: Int, taskDetail: TaskDetail?)

    interface Callback {
        fun onError(message: ErrorMessage)
        fun onChangesSaved()
    }
}
