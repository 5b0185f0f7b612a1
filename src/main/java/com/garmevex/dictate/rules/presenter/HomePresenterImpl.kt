/*
 * Drives the home screen: it loads the signed-in user from the default Realm, starts a sync
 * through SyncInteractor and passes each callback to the attached HomeView, but only while the
 * view reports ready. One long-lived Realm, reached through currentRealm, holds the managed user
 * and settings objects that carry change listeners. One-off queries open and close their own
 * default instance. sync sets _user, starts requestDataIfNeeded and attaches listeners in posted
 * runnables, and destroy later removes those listeners and closes the shared Realm. The sync
 * callback reads the list of uploading or transcoding tasks and the playing task id when it needs
 * them, so it always gets their latest values.
 */
package com.garmevex.dictate.rules.presenter

import android.os.Handler

import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.SyncInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.findPendentTaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadAllUsers
import com.garmevex.dictate.rules.domain.repository.loadUserSettings
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryApprovalTasks
import com.garmevex.dictate.rules.domain.request.DevelopMode
import com.garmevex.dictate.rules.presenter.HomePresenter.HomeView
import com.garmevex.dictate.rules.helper.HomeViewState
import com.garmevex.dictate.rules.helper.closeIfNeeded

import io.realm.Realm
import io.realm.RealmObjectChangeListener

import java.util.ArrayList

class HomePresenterImpl(
    private val syncInteractor: SyncInteractor,
    private val checkInvalidUploadInteractor: CheckInvalidUploadInteractor,
    private val invalidateUserInteractor: InvalidateUserInteractor,
    private val mixerInteractorBuilder: RecordingMixerInteractorBuilder
) : HomePresenter {
    /**
     * Shared instance that backs the listened-to user and settings; most code reaches it through
     * currentRealm so that a null or closed instance is replaced.
     */
    private var realm: Realm? = null
    private var view: HomeView? = null
    /**
     * Starts at -1 until updateTaskIdPlaying is called; the sync callback reads the field each
     * time it asks, not once at start.
     */
    private var taskIdPlaying = -1
    /**
     * The getter has a side effect: when the stored instance is null or closed it opens a new
     * default instance and stores it, so any read after destroy reopens a Realm.
     */
    private val currentRealm: Realm?
        get() {
            if (realm == null || realm!!.isClosed) {
                realm = Realm.getDefaultInstance()
            }
            return realm
        }

    override fun tasksMixing(): List<String> {
        return mixerInteractorBuilder.getMixingTaskQueues()
    }

    /**
     * Set to true by requestDataIfNeeded and back to false only by notifyNoUser,
     * notifySyncAuthorTasksSuccess and notifySyncAuthorTasksError; the retry and settings
     * callbacks leave it unchanged.
     */
    override var syncing: Boolean = false
        private set

    override val user: User?
        get() {
            return _user
        }

    /**
     * Holds either the managed object loaded in sync or, when matchSecurityPin runs first, a
     * detached copy made with copyFromRealm; only the managed one can carry change listeners.
     */
    private var _user: User? = null
    /**
     * The same list instance is passed to the upload check and returned by the sync callback, so
     * replacing its contents in place is seen by both.
     */
    private val tasksUploadingTranscoding: MutableList<String> =
        ArrayList()
    override fun attachView(view: HomeView?) {
        this.view = view
    }

    override fun checkInvalidUpload(
        masterFileDir: String,
        tasksUploadingTranscoding: List<String>,
        shouldCheck: Boolean
    ) {
        // The list is replaced before the shouldCheck test, so hasTasksUploadingTranscoding
        // reflects the latest input even when the check is skipped.
        this.tasksUploadingTranscoding.clear()
        this.tasksUploadingTranscoding.addAll(tasksUploadingTranscoding)
        if (!shouldCheck) {
            return
        }
        // check receives the directory and list before execute runs; the uuids reported invalid go
        // to the view through removeInvalidPendentTasks.
        checkInvalidUploadInteractor.check(
            masterFileDir,
            this.tasksUploadingTranscoding
        )
        checkInvalidUploadInteractor.execute(object : CheckInvalidUploadInteractor.Callback {
            override fun invalidTasks(tasks: List<String>) {
                removeInvalidPendentTasks(tasks)
            }
        })
    }

    override fun destroy() {
        // Listeners are removed only while the user object is still valid, and the settings object
        // is checked separately because it may have been invalidated on its own.
        if (_user != null && _user!!.isValid) {
            _user!!.removeAllChangeListeners()
            val settings = _user!!.userSettings
            if (settings != null && settings.isValid) {
                settings.removeAllChangeListeners()
            }
        }
        // If the shared instance is already closed, the currentRealm getter opens a fresh one here
        // and closeIfNeeded then closes it.
        currentRealm?.let {
            it.closeIfNeeded()
        }
    }

    /**
     * Uses its own Realm, so it works before sync. With no valid user it searches with id -1, and
     * both "no queue" and a null uuid come back as "".
     */
    override fun hasPendentTaskQueue(): String {
        val realm = Realm.getDefaultInstance()
        val user =
            loadValidUser(
                realm
            )
        val userIdValue = user?.id ?: -1
        var pendentTaskQueueUuid: String? = ""
        val taskQueue =
            findPendentTaskQueue(
                realm,
                userIdValue
            )
        if (taskQueue != null) {
            pendentTaskQueueUuid = taskQueue.uuid
        }
        realm.close()
        return pendentTaskQueueUuid ?: ""
    }

    override fun hasTasksUploadingTranscoding(): Boolean {
        return !tasksUploadingTranscoding.isEmpty()
    }

    override fun isTaskQueueEmpty(uuid: String): Boolean {
        val realm = Realm.getDefaultInstance()
        val taskQueue =
            getTaskQueue(
                realm,
                uuid
            )
        // && binds tighter than ||, so a queue counts as empty when it is missing or has neither
        // layers nor a subject; for example, no layers but a subject set gives false.
        val isEmpty: Boolean =
            taskQueue == null || taskQueue.layers
                .isEmpty() && taskQueue.subject == null
        realm.close()
        return isEmpty
    }

    override fun matchSecurityPin(pin: String): Boolean {
        // Loads a detached copy only when no user is cached; the copy stays readable after
        // realm.close(). A user already set by sync is used as is.
        if (_user == null) {
            val realm = Realm.getDefaultInstance()
            val latestUser =
                loadValidUser(
                    realm
                )
            if (latestUser != null) {
                _user = realm.copyFromRealm(latestUser)
            }
            realm.close()
        }
        return if (_user == null) {
            false
        } else {
            _user!!.securityPin.equals(pin)
        }
    }

    override fun removeSecurityPin(
        removeSecurityPin: Boolean,
        requestFromUser: Boolean
    ) {
        logout(
            removeSecurityPin,
            requestFromUser
        )
    }

    /**
     * Every interactor input is set before execute. With no view attached the values fall back to
     * false, "" and -1, and the app-info pair supplies the version first and the name second.
     */
    override fun requestDataIfNeeded(pushToken: String) {
        syncing = true
        notifySynchronizing()
        syncInteractor.onStart = view?.onStartApp() ?: false
        syncInteractor.rootedDevice = view?.onRootDevice() ?: false
        syncInteractor.appVersionValue = view?.getAppInfo()?.first ?: ""
        syncInteractor.applicationName = view?.getAppInfo()?.second ?: ""
        syncInteractor.appFileSize = view?.estimateAppFileSize() ?: -1
        syncInteractor.systemVersion = view?.systemVersion() ?: ""
        syncInteractor.pushToken = pushToken
        syncInteractor.execute(object : SyncInteractor.Callback {

            // Returns the live list, so a later checkInvalidUpload changes what the interactor
            // sees.
            override fun tasksUploadingTranscoding(): List<String> {
                return tasksUploadingTranscoding
            }

            override fun taskIdPlaying(): Int {
                return taskIdPlaying
            }

            override fun onTasksToDelete(taskIds: Array<Int>) {
                notifyTasksToDelete(taskIds)
            }

            override fun onTasksToBackup(taskIds: Array<Int>) {
                notifyTasksToBackup(taskIds)
            }

            override fun notifySyncUserSettingsRetry(retry: Int) {
                this@HomePresenterImpl.notifySyncUserSettingsRetry(retry)
            }

            override fun notifySyncUserSettingsWaitingNetwork() {
                this@HomePresenterImpl.notifySyncUserSettingsWaitingNetwork()
            }

            override fun notifyUserSettingsSynchronized(userSettings: UserSettings) {
                // Ignored when there is no user or it is no longer valid. This path sends -1 as
                // the approval count, while the settings listener queries the real count.
                if (user == null || user?.isValid != true) {
                    return
                }
                checkPendentTasks()
                this@HomePresenterImpl.notifyUserSettingsSynchronized(
                    userSettings.draftEnabled,
                    userSettings.approvalEnabled,
                    -1,
                    userSettings.monitor,
                    user?.securityPin?.length ?: -1,
                    user?.email
                )
            }

            override fun onSyncAuthorTasksSuccess() {
                notifySyncAuthorTasksSuccess()
            }

            override fun onSyncAuthorTasksError(error: ErrorMessage) {
                // A 401 is handled like an invalid token and shows the no-user state instead of an
                // error.
                if (error.code == 401) {
                    notifyNoUser()
                } else {
                    notifySyncAuthorTasksError(error)
                }
            }

            override fun onOldApp() {
                notifyOldApp()
            }

            override fun onInvalidToken() {
                notifyNoUser()
            }
        })
    }

    /**
     * Loads the valid user into _user even when none is found, so user becomes null in that case.
     */
    override fun sync(pushToken: String) {
        if (currentRealm == null) {
            realm = Realm.getDefaultInstance()
        }
        currentRealm?.let { realm ->
            val unwrappedUser = loadValidUser(
                realm
            )
            _user = unwrappedUser
            if (unwrappedUser != null) {
                // An invalid user returns at once, with no sync and no no-user notice.
                if (!unwrappedUser.isValid) {
                    return
                }
                // The debug flag from settings switches DevelopMode; the !! throws if DevelopMode
                // has no instance.
                DevelopMode.instance!!.enabled =
                    unwrappedUser.userSettings?.debug ?: false
                notifyCrashlyticsUserSignUp(unwrappedUser)
                requestDataIfNeeded(pushToken)
                // Listeners are attached in posted runnables, after the current message. Each one
                // checks again that the user is valid and managed and the Realm is open, since
                // destroy may run in between, and removing all listeners first keeps repeated
                // syncs from stacking duplicates.
                Handler().post {
                    if (unwrappedUser.isValid && unwrappedUser.isManaged && !realm.isClosed) {
                        unwrappedUser.removeAllChangeListeners()
                        unwrappedUser.addChangeListener(userChangeListener)
                    }
                }
                Handler().post {
                    if (unwrappedUser.isValid && unwrappedUser.isManaged && !realm.isClosed) {
                        val userSettings = unwrappedUser.userSettings
                        if (userSettings != null && userSettings.isValid && !realm.isClosed) {
                            userSettings.removeAllChangeListeners()
                            userSettings.addChangeListener(userSettingsChangeListener)
                        }
                    }
                }
                return
            }
            // Only reached when no valid user was loaded; it reports that case and shows the
            // no-user state.
            notifyCrashlyticsNoValidUserFound()
            notifyNoUser()
        }
    }

    override fun updateTaskIdPlaying(taskIdPlaying: Int) {
        this.taskIdPlaying = taskIdPlaying
    }

    override fun usersIdOnDatabase(): List<Int> {
        // Opens and closes its own instance; the ids are copied out as plain ints, so the result
        // stays usable after close.
        val realm = Realm.getDefaultInstance()
        val users =
            loadAllUsers(realm)
        val usersID: MutableList<Int> =
            ArrayList(users.size)
        for (user in users) {
            usersID.add(user.id)
        }
        realm.close()
        return usersID
    }

    /**
     * A null change set, a deletion or an empty field list is ignored; a change to the
     * userSettings field reloads the settings and moves the settings listener to them.
     */
    private var userChangeListener = RealmObjectChangeListener<User> { user, changeSet ->
        if (changeSet == null || changeSet.isDeleted || changeSet.changedFields.size == 0) {
            return@RealmObjectChangeListener
        }
        for (field in changeSet.changedFields) {
            when (field) {
                "userSettings" -> reloadUserSettings()
            }
        }
    }
    /**
     * Only a draftEnabled change notifies the view. The approval count is queried for the current
     * user and falls back to 0 when there is no user or no Realm.
     */
    private var userSettingsChangeListener =
        RealmObjectChangeListener<UserSettings> { userSettings, changeSet ->
            if (changeSet == null || changeSet.isDeleted || changeSet.changedFields.size == 0) {
                return@RealmObjectChangeListener
            }
            for (field in changeSet.changedFields) {
                when (field) {
                    "draftEnabled" -> {
                        val approvalTasksCount = currentRealm
                            ?.let { realm ->
                                user?.let { it1 ->
                                    queryApprovalTasks(
                                        realm,
                                        it1.id
                                    ).size
                                }
                            }
                            ?: 0
                        notifyUserSettingsChanged(
                            userSettings.draftEnabled, userSettings.approvalEnabled,
                            approvalTasksCount,
                            userSettings.monitor,
                            user?.securityPin?.length ?: -1,
                            user?.email
                        )
                    }
                }
            }
        }

    /**
     * Finds any pendent queue for the valid user and reports it unless it is being mixed, then
     * reports completed queues whose upload status is in the list below.
     */
    private fun checkPendentTasks() {
        currentRealm?.let { realm ->
            loadValidUser(
                realm
            )?.let { user ->
                realm.refresh()
                findPendentTaskQueue(
                    realm,
                    user.id
                )?.let {
                    if (!mixerInteractorBuilder.isTaskQueueMixing(it.uuid)) {
                        notifyPendentTaskQueueFound(it.uuid)
                    }
                }

                // Notify UploadError tasks, if there is some.
                val filterStatus = arrayOf(
                    UploadStatus.UPLOAD_ERROR.value,
                    UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                    UploadStatus.UPLOAD_CREATE_ERROR.value,
                    UploadStatus.UPLOAD_NOT_NOTIFIED.value,
                    UploadStatus.MIX_ERROR.value,
                    UploadStatus.UPLOAD_PENDENT.value,
                    UploadStatus.NOT_READY.value,
                    UploadStatus.UPLOADING.value,
                    UploadStatus.READY_TO_UPLOAD.value
                )
                val query = realm.where(TaskQueue::class.java)
                // The count is taken on the whole TaskQueue table before any filters; an empty
                // table skips the user and completed filters.
                if (query.count() != 0L) {
                    query.equalTo("userId", user.id)
                    query.equalTo("completed", true)
                    val taskQueues: List<TaskQueue> = query.findAll()
                        .toList()
                    // For example, a completed queue whose status is UPLOADING is reported, while
                    // a completed queue with any status not listed is left out; nothing is sent
                    // when no queue matches.
                    taskQueues.asSequence()
                        .filter { filterStatus.contains(it.uploadStatus) }
                        .map { it.uuid }
                        .toList().let {
                            if (it.isNotEmpty()) {
                                notifyUploadErrorTasksFound(it)
                            }
                        }
                }
            }
        }
    }

    /**
     * On success the view shows the no-user state with both flags. An invalidation error triggers
     * no notification.
     */
    private fun logout(removeSecurityPin: Boolean, requestFromUser: Boolean) {
        invalidateUserInteractor.removeSecurityPin = removeSecurityPin
        invalidateUserInteractor.execute(object : com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor.Callback {
            override fun onUserInvalidated() {
                notifyNoUser(removeSecurityPin, requestFromUser)
            }

            override fun onUserInvalidateError(error: ErrorMessage) {
            }
        })
    }

    /**
     * Like every notify helper here, the call is dropped when no view is attached or the view is
     * not ready; nothing is queued for later.
     */
    private fun notifyCrashlyticsNoValidUserFound() {
        if (view != null && view!!.ready()) {
            view!!.notifyCrashlyticsNoValidUserFound()
        }
    }

    private fun notifyCrashlyticsUserSignUp(user: User) {
        if (view != null && view!!.ready()) {
            view!!.notifyCrashlyticsUserSignUp(user)
        }
    }

    /**
     * Both flags default to false for the sync and token paths; clearing syncing here ends the
     * sync state on every no-user outcome.
     */
    private fun notifyNoUser(removeSecurityPin: Boolean = false, requestFromUser: Boolean = false) {
        syncing = false
        if (view != null && view!!.ready()) {
            view!!.showNoUserFound(removeSecurityPin, requestFromUser)
        }
    }

    private fun notifyOldApp() {
        if (view != null && view!!.ready()) {
            view!!.notifyOldApp()
        }
    }

    private fun notifyPendentTaskQueueFound(taskQueueUuid: String) {
        if (view != null && view!!.ready()) {
            view!!.pendentTaskFound(taskQueueUuid)
        }
    }

    /**
     * The error path still checks for pendent and failed uploads before ending the sync state, so
     * local work is reported even when the server call fails.
     */
    private fun notifySyncAuthorTasksError(error: ErrorMessage) {
        checkPendentTasks()
        syncing = false
        if (view != null && view!!.ready()) {
            view!!.notifyAuthorTasksSyncError(error)
        }
    }

    private fun notifySyncAuthorTasksSuccess() {
        syncing = false
        if (view != null && view!!.ready()) {
            view!!.notifyAuthorTasksSynchronized()
        }
    }

    private fun notifySyncUserSettingsRetry(time: Int) {
        if (view != null && view!!.ready()) {
            view!!.notifySyncUserSettingsRetry(time)
        }
    }

    private fun notifySyncUserSettingsWaitingNetwork() {
        if (view != null && view!!.ready()) {
            view!!.notifySyncUserSettingsWaitingNetwork()
        }
    }

    private fun notifySynchronizing() {
        if (view != null && view!!.ready()) {
            view!!.notifySynchronizing()
        }
    }

    private fun notifyTasksToBackup(taskIds: Array<Int>) {
        if (view != null && view!!.ready()) {
            view!!.notifyTasksToBackup(taskIds)
        }
    }

    private fun notifyTasksToDelete(taskIds: Array<Int>) {
        if (view != null && view!!.ready()) {
            view!!.notifyTasksToDelete(taskIds)
        }
    }

    private fun notifyUploadErrorTasksFound(tasksUuid: List<String>) {
        if (view != null && view!!.ready()) {
            view!!.uploadErrorTasksFound(tasksUuid)
        }
    }

    /**
     * Wraps the values in a HomeViewState for a settings change seen by the listener;
     * notifyUserSettingsSynchronized below builds the same state for the end of a sync.
     */
    private fun notifyUserSettingsChanged(
        draftEnabled: Boolean,
        approvalEnabled: Boolean,
        approvalTasksCount: Int,
        monitor: Boolean,
        securityPinLength: Int,
        userEmail: String?
    ) {
        if (view != null && view!!.ready()) {
            view!!.notifyUserSettingsChanged(
                HomeViewState(
                    draftEnabled,
                    approvalEnabled,
                    approvalTasksCount,
                    monitor,
                    securityPinLength,
                    userEmail
                )
            )
        }
    }

    private fun notifyUserSettingsSynchronized(
        draftEnabled: Boolean,
        approvalEnabled: Boolean,
        approvalTasksCount: Int,
        monitor: Boolean,
        securityPinLength: Int,
        userEmail: String?
    ) {
        if (view != null && view!!.ready()) {
            view!!.notifyUserSettingsSynchronized(
                HomeViewState(
                    draftEnabled,
                    approvalEnabled,
                    approvalTasksCount,
                    monitor,
                    securityPinLength,
                    userEmail
                )
            )
        }
    }

    /**
     * Loads the settings for the current user from the shared Realm and, in a posted runnable,
     * moves the settings listener to them only if they are still valid.
     */
    private fun reloadUserSettings() {
        currentRealm?.let {
            loadUserSettings(it,
                user)
                ?.also {
                    Handler().post {
                        if (it.isValid) {
                            it.removeAllChangeListeners()
                            it.addChangeListener(userSettingsChangeListener)
                        }
                    }
                }
        }
    }

    /**
     * Forwards the uuids found invalid by the upload check to the view.
     */
    private fun removeInvalidPendentTasks(tasksUuidToRemoved: List<String>) {
        if (view != null && view!!.ready()) {
            view!!.removeInvalidPendentTasks(tasksUuidToRemoved)
        }
    }
}
