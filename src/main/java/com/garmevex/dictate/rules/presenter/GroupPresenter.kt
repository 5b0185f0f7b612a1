/*
 * Declares how a group screen and its presenter talk to each other. The presenter syncs groups,
 * exposes the stored user's groups and current group, and switches the user's group. It reports
 * loading, results, errors, invalid tokens and document-type sync through GroupView.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Group

interface GroupPresenter {
    interface GroupView : View {
        fun onSuccess()
        fun onError(error: ErrorMessage)
        fun onInvalidToken()
        fun onEmpty()
        fun showLoading()
        fun onDocumentTypeSynchronized()
    }

    fun attachView(view: GroupView)
    fun updateGroup(
        index: Int,
        appVersionValue: String,
        applicationName: String,
        appFileSize: Long,
        pushToken: String,
        systemVersion: String
    )

    val groups: List<Group>?
    val group: Group?
    fun requestIfNeeded(refresh: Boolean)
    fun destroy()
}
