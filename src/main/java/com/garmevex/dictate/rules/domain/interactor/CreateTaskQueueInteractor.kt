/*
 * Contract for storing a new task queue under a uuid; `Callback` reports that uuid once `run` has
 * finished.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.Subject

interface CreateTaskQueueInteractor : Interactor<CreateTaskQueueInteractor.Callback> {
    fun insert(uuid: String, userId: Int, priority: Int, groupId: Int, documentTypeId: Int, subject: Subject?)

    interface Callback {
        fun taskQueueInserted(uuid: String)
    }
}
