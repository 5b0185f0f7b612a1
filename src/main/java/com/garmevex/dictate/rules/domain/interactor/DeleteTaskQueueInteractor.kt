/*
 * Deletes one uuid's files and task from a directory, then signals taskQueueDeleted.
 */
package com.garmevex.dictate.rules.domain.interactor

interface DeleteTaskQueueInteractor : Interactor<DeleteTaskQueueInteractor.Callback> {
    var directory: String
    var uuid: String

    interface Callback {
        fun taskQueueDeleted()
    }
}
