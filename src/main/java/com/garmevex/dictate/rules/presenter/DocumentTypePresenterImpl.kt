/*
 * Loads the document types of one group. requestIfNeeded runs a sync through
 * DocumentTypeInteractor and then calls loadDocumentTypes. That method reads the valid user from
 * Realm, picks the non-old group with the given id, caches its non-old document types and the
 * user's default, and reports success or empty. A change listener on the chosen group recomputes
 * the list on every change and is moved to each newly loaded group. destroy removes the listener
 * and closes Realm, and the view hears nothing unless it is ready.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractor
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.closeIfNeeded

import io.realm.Realm
import io.realm.RealmChangeListener

class DocumentTypePresenterImpl(
        private val documentTypeInteractor: DocumentTypeInteractor,
        private val updateUserDocumentTypeInteractor: UpdateUserDocumentTypeInteractor
) : DocumentTypePresenter {
    /**
     * Set from the user on each load; it keeps its previous value when no valid user is found.
     */
    private var _defaultDocumentType: DocumentType? = null

    private var _documentTypes: List<DocumentType>? = null

    private var group: Group? = null

    private var view: DocumentTypePresenter.DocumentTypeView? = null
    /**
     * Recomputes from the group field rather than the emitted object, dropping old types, then
     * reports success or empty like a normal load.
     */
    private val changeListener = RealmChangeListener<Group> {
        _documentTypes = group?.documentTypes?.filter { it.old.not() }

        // Because also returns a non-null value, the elvis only fires for a null or empty list, so
        // both cases end in onEmpty.
        getDocumentTypes()?.takeIf { it.isNotEmpty() }?.also {
            notifySuccess()
        } ?: notifyEmpty()
    } as RealmChangeListener<Group>
    /**
     * The getter reopens the default instance when it is closed, so a call after destroy works on
     * a fresh instance.
     */
    private var realm: Realm = Realm.getDefaultInstance()

        get() {
            if (field.isClosed) {
                field = Realm.getDefaultInstance()
            }
            return field
        }

    override fun attachView(view: DocumentTypePresenter.DocumentTypeView) {
        this.view = view
    }

    override fun destroy() {
        // Only a managed group has a listener to remove, so an unmanaged or null group is skipped.
        group?.takeIf { it.isManaged }?.also {
            it.removeChangeListener(changeListener)
        }
        realm.closeIfNeeded()
    }

    override fun getDefaultDocumentType(): DocumentType? {
        return _defaultDocumentType
    }

    override fun getDocumentTypes(): List<DocumentType>? {
        return _documentTypes
    }

    override fun requestIfNeeded(
            silent: Boolean,
            groupId: Int
    ) {
        when {
            // A groupId of -1 reports an invalid group, and no sync runs.
            groupId == -1 -> notifyInvalidGroupId()
            else -> {
                when {
                    // silent only suppresses the loading indicator; the sync and notifications
                    // still happen.
                    silent.not() -> notifyLoading()
                }

                documentTypeInteractor.groupId = groupId
                documentTypeInteractor.execute(object : DocumentTypeInteractor.Callback {
                    override fun onError(errorMessage: ErrorMessage) =
                            handleDocumentTypeError(errorMessage, groupId)

                    override fun onInvalidToken() = notifyInvalidToken()

                    override fun onSyncFinished() =

                            loadDocumentTypes(groupId)
                })
            }
        }
    }

    override fun updateDocumentType(
        documentTypeId: Int,
        appVersionValue: String,
        applicationName: String,
        appFileSize: Long,
        pushToken: String,
        systemVersion: String
    ) {
        // getOrNull makes an out-of-range position a no-op. For example, with three types,
        // position 3 sends nothing.
        this.getDocumentTypes()?.getOrNull(documentTypeId)?.let {
            updateUserDocumentTypeInteractor.documentTypeId = it.id
            updateUserDocumentTypeInteractor.appVersionValue = appVersionValue
            updateUserDocumentTypeInteractor.applicationName = applicationName
            updateUserDocumentTypeInteractor.appFileSize = appFileSize
            updateUserDocumentTypeInteractor.pushToken = pushToken
            updateUserDocumentTypeInteractor.systemVersion = systemVersion
            updateUserDocumentTypeInteractor.execute(object : UpdateUserDocumentTypeInteractor.Callback {
                // All three callbacks are empty, so the view hears nothing about this update.
                override fun onDocumentTypeUpdated() {
                }

                override fun onError(errorMessage: ErrorMessage) {
                }

                override fun onInvalidToken() {
                }

            })
        }
    }

    private fun handleDocumentTypeError(
            message: ErrorMessage,
            groupId: Int
    ) {
        // For example, code 601 loads the locally stored types, while a code such as 500 is passed
        // to onError.
        when (message.code) {
            // These error codes still fall back to the locally stored document types.
            600,
            601,
            602 -> loadDocumentTypes(groupId)
            else -> notifyError(message)
        }
    }

    private fun loadDocumentTypes(groupId: Int) {
        // Without a valid user, the group and cached lists stay as they were, and the check below
        // reports on them.
        realm.loadValidUser()?.also {
            _defaultDocumentType = it.documentType
            // The listener comes off the previous group before the field is replaced; otherwise
            // that group would keep driving notifications. Removal is attempted only on a managed,
            // valid group.
            group?.takeIf { g -> g.isManaged && g.isValid }?.also { g ->
                g.removeChangeListener(changeListener)
            }
            // This is null when no non-old group has the id; then the list becomes null, no
            // listener is added, and onEmpty follows.
            group = it.groups.firstOrNull { g -> g.id == groupId && g.old.not() }
            _documentTypes = group?.documentTypes?.filter { dt -> dt.old.not() }
            group?.also { g ->
                g.addChangeListener(changeListener)
            }
        }

        // This runs even when no user was loaded, so every call ends in exactly one success or
        // empty notification to a ready view.
        getDocumentTypes()?.takeIf { it.isNotEmpty() }?.let {
            notifySuccess()
        } ?: notifyEmpty()
    }

    private fun notifyEmpty() {
        when {
            // Comparing with true treats a null view as not ready, so nothing is called.
            view?.ready() == true -> view?.onEmpty()
        }
    }

    private fun notifyError(message: ErrorMessage) {
        when {
            view?.ready() == true -> view?.onError(message)
        }
    }

    private fun notifyInvalidGroupId() {
        when {
            view?.ready() == true -> view?.onInvalidGroupId()
        }
    }

    private fun notifyInvalidToken() {
        when {
            view?.ready() == true -> view?.onInvalidToken()
        }
    }

    private fun notifyLoading() {
        when {
            view?.ready() == true -> view?.showLoading()
        }
    }

    private fun notifySuccess() {
        when {
            view?.ready() == true -> view?.onSuccess()
        }
    }
}
