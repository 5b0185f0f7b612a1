/*
 * Runs a group sync, then reads the stored valid user from Realm and tells the view whether that
 * user has any groups not marked old. updateGroup picks a group by its position among those
 * non-old groups and sends its id, with app details, to an interactor. The user stays null until a
 * sync finishes, or until an error code leads to loadGroups, so groups, group and updateGroup see
 * nothing before then. destroy stops later loads until attachView is called again.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.GroupInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmChangeListener

class GroupPresenterImpl(
    private val groupInteractor: GroupInteractor,
    private val updateUserGroupInteractor: UpdateUserGroupInteractor
) : GroupPresenter {
    private var view: GroupPresenter.GroupView? = null

    // Reopens the default instance whenever the cached one has been closed
    private var realm: Realm = Realm.getDefaultInstance()
        get() {
            if (field.isClosed) {
                field = Realm.getDefaultInstance()
            }
            return field
        }
    /**
     * A managed user from the cached Realm, so groups and group read live data through it.
     */
    private var user: User? = null
    private var destroyed = false

    override val groups: List<Group>? get() = user?.groups

    override val group: Group? get() = user?.group

    /**
     * A listener is added to each loaded user, but onChange is empty, so changes reach the view
     * only through loadGroups.
     */
    private val changeListener = object : RealmChangeListener<User> {
        override fun onChange(element: User) {
        }
    }

    /**
     * Each notify helper drops its event when no view is attached or the view is not ready.
     */
    private fun notifySuccess() {
        view?.let {
            if (!it.ready())
                return

            it.onSuccess()
        }
    }

    private fun notifyEmpty() {
        view?.let {
            if (!it.ready())
                return

            it.onEmpty()
        }
    }

    private fun notifyError(message: ErrorMessage) {
        view?.let {
            if (!it.ready())
                return

            it.onError(message)
        }
    }

    private fun notifyLoading() {
        view?.let {
            if (!it.ready())
                return

            it.showLoading()
        }
    }

    private fun notifyInvalidToken() {
        view?.let {
            if (!it.ready())
                return

            it.onInvalidToken()
        }
    }

    private fun notifyDocumentTypeSynchronized() {
        view?.let {
            if (!it.ready())
                return

            it.onDocumentTypeSynchronized()
        }
    }

    override fun updateGroup(
        index: Int,
        appVersionValue: String,
        applicationName: String,
        appFileSize: Long,
        pushToken: String,
        systemVersion: String
    ) {
        user?.groups?.let { groups ->
            groups.filter { !it.old }.getOrNull(index)?.let { group ->
                updateUserGroupInteractor.groupId = group.id
                updateUserGroupInteractor.appVersionValue = appVersionValue
                updateUserGroupInteractor.applicationName = applicationName
                updateUserGroupInteractor.appFileSize = appFileSize
                updateUserGroupInteractor.pushToken = pushToken
                updateUserGroupInteractor.systemVersion = systemVersion
                updateUserGroupInteractor.execute(object : UpdateUserGroupInteractor.Callback {
                    override fun onDocumentTypeSyncFinished() {
                        notifyDocumentTypeSynchronized()
                    }

                    override fun onError(errorMessage: ErrorMessage) {
                        notifyError(errorMessage)
                    }

                    override fun onInvalidToken() {
                        notifyInvalidToken()
                    }
                })
            }
        }
    }

    private fun handleGroupError(message: ErrorMessage) {
        when (message.code) {
            // These three codes fall back to reading the stored groups instead of reporting an
            // error.
            600, 601, 602 -> loadGroups()
            else -> notifyError(message)
        }
    }

    private fun loadGroups() {
        // Sync callbacks that arrive after destroy stop here, without reopening the Realm.
        if (destroyed)
            return
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        user?.let {
            // All listeners on the previous user are removed, so repeated syncs do not stack them.
            if (it.isManaged)
                it.removeAllChangeListeners()
        }
        user = realm.loadValidUser()
        user?.addChangeListener(changeListener)

        val displayed = user?.groups?.filter { !it.old }
        // A null user and an empty list of non-old groups both count as empty.
        if (displayed.isNullOrEmpty()) {
            notifyEmpty()
        } else notifySuccess()
    }

    override fun attachView(view: GroupPresenter.GroupView) {
        this.view = view
        // Clears the destroyed flag, so loadGroups works again for this view.
        destroyed = false
    }

    override fun destroy() {
        destroyed = true
        user?.let {
            if (it.isManaged)
                it.removeAllChangeListeners()
        }
        realm.closeIfNeeded()
    }

    override fun requestIfNeeded(refresh: Boolean) {
        // With refresh set to true, the loading callback is not sent before the sync.
        if (!refresh)
            notifyLoading()

        groupInteractor.execute(object : GroupInteractor.Callback {

            override fun onError(errorMessage: ErrorMessage) {
                handleGroupError(errorMessage)
            }

            override fun onInvalidToken() {
                notifyInvalidToken()
            }

            override fun onSyncFinished() {
                loadGroups()
            }
        })
    }
}
