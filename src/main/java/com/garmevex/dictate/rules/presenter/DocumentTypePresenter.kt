/*
 * Contract for loading the document types of a group and changing the user's document type. The
 * view hears of loading, success, empty, error, an invalid group, or an invalid token.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage

interface DocumentTypePresenter {

    fun attachView(view: DocumentTypeView)

    fun destroy()

    /**
     * Along with getDocumentTypes, this returns what the last load cached, or null if none has
     * run.
     */
    fun getDefaultDocumentType(): DocumentType?

    fun getDocumentTypes(): List<DocumentType>?

    fun requestIfNeeded(
            silent: Boolean,
            groupId: Int
    )

    /**
     * In the implementation shown, documentTypeId is used as a position in getDocumentTypes(), not
     * as a type id.
     */
    fun updateDocumentType(
        documentTypeId: Int,
        appVersionValue: String,
        applicationName: String,
        appFileSize: Long,
        pushToken: String,
        systemVersion: String
    )

    interface DocumentTypeView : View {

        fun onEmpty()

        fun onError(error: ErrorMessage)

        fun onInvalidGroupId()

        fun onInvalidToken()

        fun onSuccess()

        fun showLoading()
    }
}
