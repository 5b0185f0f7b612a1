/*
 * Declares the contract between the home screen and its presenter. The presenter side answers
 * queries about stored users and task queues, checks and removes the security PIN, starts a sync
 * and reports whether one is running, and inspects uploads that are running, mixing, pending or
 * invalid; attachView and destroy bound its lifetime. HomeView is the callback side: through it
 * the presenter pushes sync results and retries, tasks to delete or back up, invalid or pending
 * uploads and old-app notices, and it asks the view for device facts such as the system version,
 * root status and app file size.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.HomeViewState

interface HomePresenter {
    fun usersIdOnDatabase(): List<Int>
    fun updateTaskIdPlaying(uuid: Int)
    fun isTaskQueueEmpty(uuid: String): Boolean
    fun matchSecurityPin(pin: String): Boolean
    fun sync(uuid: String)
    val user: User?
    val syncing: Boolean
    fun removeSecurityPin(
        userForced: Boolean,
        successful: Boolean
    )

    fun requestDataIfNeeded(version: String)
    fun hasTasksUploadingTranscoding(): Boolean
    fun tasksMixing(): List<String>
    fun hasPendentTaskQueue(): String?
    fun checkInvalidUpload(
        uuid: String,
        uuids: List<String>,
        resetError: Boolean
    )

    fun attachView(view: HomeView?)
    fun destroy()

    interface HomeView : View {
        fun systemVersion(): String
        fun onRootDevice(): Boolean
        fun onStartApp(): Boolean
        fun notifyCrashlyticsUserSignUp(user: User)
        fun notifyCrashlyticsNoValidUserFound() //Notify Firebase Crashalytics that no valid User was found
        fun notifyUserSettingsSynchronized(viewState: HomeViewState)
        fun notifyUserSettingsChanged(viewState: HomeViewState)
        fun notifyTasksToDelete(idTasks: Array<Int>)
        fun notifyTasksToBackup(idTasks: Array<Int>)
        fun notifyAuthorTasksSynchronized()
        fun notifyAuthorTasksSyncError(error: ErrorMessage)
        fun notifyOldApp()
        fun notifySyncUserSettingsRetry(attempt: Int)
        fun notifySyncUserSettingsWaitingNetwork()
        fun showNoUserFound(resetError: Boolean, isTimeout: Boolean)
        fun removeInvalidPendentTasks(tasksUuid: List<String?>)
        fun pendentTaskFound(uuid: String)
        fun uploadErrorTasksFound(uuids: List<String?>)
        fun notifySynchronizing()
        fun estimateAppFileSize(): Long
        fun getAppInfo(): Pair<String, String>?
    }
}
