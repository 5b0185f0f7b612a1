/*
 * Declares an interactor that updates the user: settings fields held as properties, a document
 * type id setter, an update taking field-type values, and a `done` callback.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.helper.FieldType

interface UpdateUserInteractor: Interactor<UpdateUserInteractor.Callback> {

    fun setUpdateDocumentType(documentTypeId: Int)
    var pushToken: String?
    var appVersionValue: String
    var applicationName: String
    var appFileSize: Long
    var systemVersion: String

    /**
     * Interactors Methods
     */
    fun update(fieldsType: Map<FieldType, Int>)


    interface Callback {
        fun done()
    }
}
