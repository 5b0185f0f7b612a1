/*
 * Declares an interactor that writes one value of a given FieldType to one or several named
 * fields. Its callbacks default to no-ops, so implementers override only the events they need.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.helper.FieldType

interface UpdateTaskQueueInteractor : Interactor<UpdateTaskQueueInteractor.Callback> {

    interface Callback {

        fun onInvalidToken() {}

        fun taskQueueAttachmentInserted() {}

        fun taskQueueAttachmentRemoved() {}

        fun taskQueueUpdated() {}

    }

    fun <T> update(field: String, type: FieldType, value: T)

    fun <T> update(fields: List<String>, type: FieldType, value: T)

}
