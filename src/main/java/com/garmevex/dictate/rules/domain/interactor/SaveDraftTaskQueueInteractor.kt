/*
 * Declares saving a task queue as a draft, keyed by uuid, with success and error callbacks.
 */
package com.garmevex.dictate.rules.domain.interactor

interface SaveDraftTaskQueueInteractor : Interactor<SaveDraftTaskQueueInteractor.Callback> {
    var uuid: String

    interface Callback {
        fun taskQueueSavedDraft()
        fun taskQueueSaveDraftError()
    }
}
