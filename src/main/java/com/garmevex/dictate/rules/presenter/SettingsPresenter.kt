package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User

/**
 * Presenter interface for the settings screen.
 */
interface SettingsPresenter {

    interface SettingsView : View {
        fun showSettings()

        fun showLoading()

        fun showSyncError()

        fun showInvalidToken()

        fun showUpdateDone()

        fun showUserLogout()

        fun showUserLogoutError(errorMessage: ErrorMessage)

        fun showUserLoadError()

        /**
         * Values from the view are passed on to interactors when settings are changed.
         */
        fun systemVersion(): String?

        fun pushToken(): String?

        fun estimateAppFileSize(): Long

        /**
         * The first value is the app version value and the second the application name, as on the home screen.
         */
        fun getAppInfo(): Pair<String, String>?
    }

    /**
     * Method to attach a view to this presenter.
     * @param view a view which should be an implementation of SettingsView.
     */
    fun attachView(view: SettingsView)

    /**
     * Method to destroy the presenter and release its resources.
     */
    fun destroy()

    /**
     * Method responsible to load settings.
     * @param silent just to load silently.
     */
    fun loadSettings(silent: Boolean)

    /**
     * Method to perform a logout action.
     */
    fun logOutUser()

    /**
     * While a previous toggle is still syncing, this call is ignored.
     */
    fun toggleConfirmUpload()

    fun toggleReceiveNotifications()

    /**
     * Returns null before settings load or when no valid user exists.
     */
    fun getUser(): User?

    fun updateDefaultGroup(groupId: Int)

    fun updateDocumentType(documentType: Int)

    fun updatePriority(priority: Int)

}
