/*
 * Contract for loading one task's details: buildRequest(taskId) starts the load, and Callback
 * receives the detail, an error, or an invalid-token notice.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail

interface TaskDetailInteractor : Interactor<TaskDetailInteractor.Callback> {

    fun buildRequest(taskId: Int)

    interface Callback {
        fun onTaskDetailLoaded(task: TaskDetail)
        fun onError(message: ErrorMessage)
        fun onInvalidToken()
    }
}
