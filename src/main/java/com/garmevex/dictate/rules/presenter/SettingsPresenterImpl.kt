/*
 * Drives the settings screen. It loads the valid user from a Realm the presenter keeps open,
 * watches that user so the view refreshes on each change, and sends setting changes through
 * several interactors whose callbacks report back. loadSettings reopens the Realm if destroy
 * closed it, and logs out when no valid user exists. Each view notification is dropped unless a
 * view is attached and ready. destroy detaches the listener and closes both the Realm and the
 * settings interactor.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractor
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.FieldType
import io.realm.Realm
import io.realm.RealmChangeListener

/**
 * @see SettingsPresenter
 */
class SettingsPresenterImpl(private val settingsInteractor: SettingsInteractor,
                            val updateUserInteractor: UpdateUserInteractor,
                            private val invalidateUserInteractor: InvalidateUserInteractor,
                            internal val documentTypeInteractor: DocumentTypeInteractor,
                            private val toggleReceiveNotificationInteractor: ToggleReceiveNotificationInteractor,
                            private val toggleConfirmUploadInteractor: ToggleConfirmUploadInteractor) : SettingsPresenter {

    /**
     * Opened at construction, closed by destroy and reopened by loadSettings, so the presenter can
     * be loaded again after destroy.
     */
    var realm: Realm = Realm.getDefaultInstance()
    private var view: SettingsPresenter.SettingsView? = null

    /**
     * Null before loadSettings and after a load that finds no valid user.
     */
    private var _user: User? = null

    /**
     * Guard flags that allow one request of each toggle kind at a time; the callbacks clear them
     * on success and on error alike.
     */
    private var syncingConfirmUpload = false
    private var syncingReceiveNotifications = false

    /**
     * Runs on any change to the loaded user and shows the settings again if the view is ready.
     */
    private val userChangeListener = RealmChangeListener<User> {
        notifySettingsLoaded()
    }

    // ******************************
    // ******* PUBLIC METHODS *******
    // ******************************

    /**
     * @see SettingsPresenter.attachView
     */
    override fun attachView(view: SettingsPresenter.SettingsView) {
        this.view = view
    }

    /**
     * @see SettingsPresenter.destroy
     */
    override fun destroy() {
        _user?.let {
            // Change listeners exist only on managed objects, so unmanaged users are skipped.
            if (it.isManaged) {
                it.removeChangeListener(userChangeListener)
            }
        }
        // Checked so a second destroy does not close a Realm that is already closed.
        if (!realm.isClosed) {
            realm.close()
        }
        settingsInteractor.close()
    }

    /**
     * @see SettingsPresenter.loadSettings
     */
    override fun loadSettings(silent: Boolean) {
        if (!silent) {
            notifyLoading()
        }
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        // Removes the listener from the previous user so repeated loads do not stack listeners on
        // it.
        _user?.let {
            if (it.isManaged && it.isValid) {
                it.removeChangeListener(userChangeListener)
            }
        }
        _user = loadValidUser(realm)
        _user?.run {
            this.addChangeListener(userChangeListener)
            // Without a ready view the settings are not shown now; the change listener can still
            // show them later.
            if (view?.ready() == true) {
                notifySettingsLoaded()
            }
        } ?: run {
            // With no valid user, the session is invalidated and the view is told about the logout
            // or its error.
            logOutUser()
        }
    }

    /**
     *  @see SettingsPresenter.logOutUser
     */
    override fun logOutUser() {
        invalidateUserInteractor.execute(object : InvalidateUserInteractor.Callback {
            override fun onUserInvalidateError(errorMessage: ErrorMessage) {
                notifyShowUserLogoutError(errorMessage)
            }

            override fun onUserInvalidated() {
                notifyShowUserLogout()
            }
        })
    }

    /**
     * Toggles the confirm upload setting.
     */
    override fun toggleConfirmUpload() {
        // Calls made while a request is pending are ignored, not queued: two quick taps toggle
        // once.
        if (syncingConfirmUpload) return

        syncingConfirmUpload = true
        toggleConfirmUploadInteractor.execute(object : ToggleConfirmUploadInteractor.Callback {
            override fun onNotificationChanged() {
                syncingConfirmUpload = false
            }

            override fun onNotificationError() {
                syncingConfirmUpload = false
            }
        })
    }

    /**
     * Toggles the receipt of notifications.
     */
    override fun toggleReceiveNotifications() {
        if (syncingReceiveNotifications) return

        syncingReceiveNotifications = true
        // getAppInfo returns the version first and the name second, so second goes to
        // applicationName. Without a view these become empty strings, and the file size becomes
        // -1.
        toggleReceiveNotificationInteractor.applicationName = view?.getAppInfo()?.second ?: ""
        toggleReceiveNotificationInteractor.appVersionValue = view?.getAppInfo()?.first ?: ""
        toggleReceiveNotificationInteractor.appFileSize = view?.estimateAppFileSize() ?: -1L
        toggleReceiveNotificationInteractor.pushToken = view?.pushToken()
        toggleReceiveNotificationInteractor.systemVersion = view?.systemVersion() ?: ""

        toggleReceiveNotificationInteractor.execute(object : ToggleReceiveNotificationInteractor.Callback {
            override fun onNotificationChanged() {
                syncingReceiveNotifications = false
            }

            override fun onNotificationError() {
                syncingReceiveNotifications = false
            }
        })
    }

    /**
     * @see SettingsPresenter.updateDefaultGroup
     */
    override fun updateDefaultGroup(groupId: Int) {
        updateUserInteractor.applicationName = view?.getAppInfo()?.second ?: ""
        updateUserInteractor.appVersionValue = view?.getAppInfo()?.first ?: ""
        updateUserInteractor.appFileSize = view?.estimateAppFileSize() ?: -1L
        updateUserInteractor.pushToken = view?.pushToken()
        updateUserInteractor.systemVersion = view?.systemVersion() ?: ""
        // Only the group field is sent; the FieldType keys choose which user fields change.
        updateUserInteractor.update(mapOf(FieldType.GROUP to groupId))
        updateUserInteractor.execute(object : UpdateUserInteractor.Callback {
            // Document types are fetched again for the new group once the user update is done.
            // Success and error both end in the update-done notice, while an invalid token gets
            // its own notice.
            override fun done() {
                // update doctype to the given group
                documentTypeInteractor.groupId = groupId
                documentTypeInteractor.execute(object : DocumentTypeInteractor.Callback {
                    override fun onInvalidToken() {
                        notifyInvalidToken()
                    }

                    override fun onSyncFinished() {
                        notifyUpdateDone()
                    }

                    override fun onError(errorMessage: ErrorMessage) {
                        notifyUpdateDone()
                    }

                })
            }
        })
    }

    /**
     * @see SettingsPresenter.updateDocumentType
     */
    override fun updateDocumentType(documentType: Int) {
        updateUserInteractor.applicationName = view?.getAppInfo()?.second ?: ""
        updateUserInteractor.appVersionValue = view?.getAppInfo()?.first ?: ""
        updateUserInteractor.pushToken = view?.pushToken()
        updateUserInteractor.systemVersion = view?.systemVersion() ?: ""
        // The document type goes through its own setter, not through the field map used for group
        // and priority.
        updateUserInteractor.setUpdateDocumentType(documentType)
        updateUserInteractor.execute(object : UpdateUserInteractor.Callback {
            override fun done() {
                notifyUpdateDone()
            }
        })
    }


    /**
     * @see SettingsPresenter.updatePriority
     */
    override fun updatePriority(priority: Int) {
        // updateUserInteractor is shared by all three update methods, so app and device fields set
        // by an earlier call stay on it here.
        updateUserInteractor.update(mapOf(FieldType.PRIORITY to priority))
        updateUserInteractor.execute(object : UpdateUserInteractor.Callback {
            override fun done() {
                notifyUpdateDone()
            }
        })
    }

    /**
     * @see SettingsPresenter.getUser
     */
    override fun getUser(): User? {
        // Null until loadSettings finds a valid user.
        return _user
    }

    // ******************************
    // ***** INTERNAL METHODS *******
    // ******************************

    private fun notifySettingsLoaded() {
        // Every notify helper follows this pattern: a missing or unready view simply drops the
        // update.
        this.view?.run {
            if (this.ready()) {
                this.showSettings()
            }
        }
    }

    private fun notifyLoading() {
        this.view?.run {
            if (this.ready()) {
                this.showLoading()
            }
        }
    }

    private fun notifyShowUserLogout() {
        this.view?.run {
            if (this.ready()) {
                this.showUserLogout()
            }
        }
    }

    private fun notifyShowUserLogoutError(message: ErrorMessage) {
        this.view?.run {
            if (this.ready()) {
                this.showUserLogoutError(message)
            }
        }
    }

    fun notifyInvalidToken() {
        this.view?.run {
            if (this.ready()) {
                this.showInvalidToken()
            }
        }
    }

    fun notifyUpdateDone() {
        this.view?.run {
            if (this.ready()) {
                this.showUpdateDone()
            }
        }
    }
}
