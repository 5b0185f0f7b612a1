/*
 * Declares a task-deletion interactor that queues uuids, directly or from numeric task ids, and
 * reports success or an ErrorMessage to its Callback.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface DeleteTaskInteractor : Interactor<DeleteTaskInteractor.Callback> {
    fun appendTaskToDelete(uuid : String)
    fun appendTasksToDelete(taskIds : IntArray)
    var fileDir: String

    interface Callback {
        fun notifyTaskDeleted()
        fun notifyTaskDeleteError(error : ErrorMessage)
    }
}
