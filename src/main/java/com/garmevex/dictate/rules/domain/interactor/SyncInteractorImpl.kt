/*
 * Runs one background sync for the signed-in user and reports each outcome to a callback on the
 * main dispatcher. run() first tidies the local Realm database and collects the user id, token and
 * queued server task ids through checkDatabase. It then asks getUserSettings for settings, and
 * that call's success path fetches the author's tasks and merges them with locally kept state in
 * one transaction. After the merge it syncs groups and document types, posts queued ids to
 * CHECK_TASKS and refreshes the credential when needed. The public properties feed the settings
 * request, so they must be set before execute(), which registers the callback and schedules run()
 * on the interactor executor.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.Interactor
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.mappable.mapListMapGroup
import com.garmevex.dictate.rules.domain.mappable.mapListTask
import com.garmevex.dictate.rules.domain.mappable.mapTaskAction
import com.garmevex.dictate.rules.domain.model.AppVersion
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.MapGroup
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.TaskAction
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.addOrUpdateCredential
import com.garmevex.dictate.rules.domain.repository.addUuidIfNeeded
import com.garmevex.dictate.rules.domain.repository.clearAudioIfNeeded
import com.garmevex.dictate.rules.domain.repository.clearAudioMetaIfNeeded
import com.garmevex.dictate.rules.domain.repository.clearInvalidSubjectIfNeeded
import com.garmevex.dictate.rules.domain.repository.deleteInvalidPendentTaskQueue
import com.garmevex.dictate.rules.domain.repository.deleteNotMatchingTasks
import com.garmevex.dictate.rules.domain.repository.fixAudioMetaIfNeeded
import com.garmevex.dictate.rules.domain.repository.forceResetInvalidTasks
import com.garmevex.dictate.rules.domain.repository.getTaskQueueUserId
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.mapToGroup
import com.garmevex.dictate.rules.domain.repository.needsRefreshCredential
import com.garmevex.dictate.rules.domain.repository.prepareTasks
import com.garmevex.dictate.rules.domain.repository.queryAllTasks
import com.garmevex.dictate.rules.domain.repository.resetTasksOnDatabase
import com.garmevex.dictate.rules.domain.repository.saveGroups
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.DevelopMode
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.createTaskIdsJson
import com.garmevex.dictate.rules.domain.request.getUserSettings
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.refreshCredential
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.OkHttpClient

/**
 * Every notify helper posts through mainThread, so callback methods run on the dispatcher's thread
 * while the network and Realm work stays on the executor thread that calls run().
 */
class SyncInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<SyncInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    Interactor, SyncInteractor {

    companion object {
        /**
         * Key looked up in the server's app-version list; its value is compared with
         * appVersionValue to decide whether onOldApp fires.
         */
        private const val ANDROID_APP_VERSION = "androidAppVersion"
    }

    /**
     * Passed unchanged to getUserSettings together with the other device properties below.
     */
    override var rootedDevice = false

    /**
     * Starts as true and is forwarded as the first flag to getUserSettings.
     */
    override var onStart = true

    override var pushToken = ""

    /**
     * Sent with the settings request and also compared with the server's Android version; when it
     * is empty the version check is skipped.
     */
    override var appVersionValue = ""

    override var applicationName = ""

    /**
     * -1 is the value forwarded when nothing has assigned a size.
     */
    override var appFileSize = -1L

    override var systemVersion = ""

    /**
     * When no callback is registered at the time the runnable runs, the safe call makes the post
     * do nothing.
     */
    private fun notifyAppOld() {
        mainThread.post {
            callback?.onOldApp()
        }
    }

    /**
     * Handed to getUserSettings, which drives retries: each retry count is forwarded to the
     * callback, and waitingNetwork falls back to settings already stored on the device.
     */
    private val retryListener = (object : RetryListener {
        override fun notifyRetry(count: Int) {
            mainThread.post {
                callback?.notifySyncUserSettingsRetry(count)
            }
        }

        // Opens its own Realm instance because it may run on whichever thread getUserSettings
        // calls it from, and Realm instances cannot be shared across threads.
        override fun waitingNetwork() {
            val realm = Realm.getDefaultInstance()
            val user = realm.loadValidUser()

            val userSettings = user?.userSettings

            if (user != null && userSettings != null) {
                // copyFromRealm detaches the settings so the object stays usable on the main
                // thread after realm.close() below invalidates managed objects.
                val inMemoryUserSettings = realm.copyFromRealm(userSettings)
                // The debug flag from the stored settings switches develop mode, matching what
                // successSyncAuthorTasks does with fresh settings.
                DevelopMode.instance.enabled = inMemoryUserSettings.debug
                notifyUserSettingsSyncSuccess(inMemoryUserSettings)
            } else {
                // Without a valid user or stored settings there is nothing to fall back on, so the
                // case is reported like an invalid token.
                notifyInvalidToken()
            }

            realm.close()
        }
    })

    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.onInvalidToken()
        }
    }

    private fun notifySyncAuthorTasksError(errorMessage: ErrorMessage) {
        mainThread.post {
            callback?.onSyncAuthorTasksError(errorMessage)
        }
    }

    private fun notifyUserSettingsSyncSuccess(userSettings: UserSettings) {
        mainThread.post {
            callback?.notifyUserSettingsSynchronized(userSettings)
        }
    }

    /**
     * Both arrays go out in one runnable, so onTasksToBackup is always delivered before
     * onTasksToDelete.
     */
    private fun notifyTaskIds(
        tasksToBackup: Array<Int>,
        tasksToDelete: Array<Int>
    ) {
        mainThread.post {
            callback?.onTasksToBackup(tasksToBackup)
            callback?.onTasksToDelete(tasksToDelete)
        }
    }

    private fun notifyTasksLoaded() {
        mainThread.post {
            callback?.onSyncAuthorTasksSuccess()
        }
    }

    /**
     * Cleans the database inside one transaction and returns what the later steps need. With no
     * valid user, or when the work throws before a user is read, the result holds userId 0 and an
     * empty token, which makes run() stop with onInvalidToken. Example: a stored user with id 5
     * and queues whose idAtServer values are 10, -1 and 12 gives DatabaseResult(5, token, [10,
     * 12]).
     */
    private fun checkDatabase(): DatabaseResult {
        var userId = 0
        var userToken = ""

        val taskIdsToReset = ArrayList<Int>()

        try {
            // The callback is asked for the playing task before the transaction; -1 is used when
            // no callback is set, and the id is handed to resetTasksOnDatabase.
            val taskIdPlaying = callback?.taskIdPlaying() ?: -1

            val realm = Realm.getDefaultInstance()

            // The Firebase Performance trace is named after the current class and method and
            // measures only the transaction.
            val myTrace =
                FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            myTrace.start()

            // All cleanup runs in one write transaction, so either every change below is committed
            // or, when one throws, none is.
            realm.executeTransaction {
                val currentUser = realm.loadValidUser()

                if (currentUser != null) {
                    userId = currentUser.id
                    userToken = currentUser.token

                    // Queue cleanup needs a user id, so it runs only when a valid user exists.
                    deleteInvalidPendentTaskQueue(realm, currentUser.id)
                }

                // The task reset runs over every stored task, even when no valid user was found.
                resetTasksOnDatabase(realm, queryAllTasks(realm), taskIdPlaying)

                // When no user was found this queries queues for userId 0.
                val taskQueues = realm.getTaskQueueUserId(userId)

                taskQueues?.forEach { taskQueue ->
                    if (taskQueue.idAtServer >= 0) {
                        taskIdsToReset.add(taskQueue.idAtServer)
                    }
                }
            }

            myTrace.stop()

            realm.close()
        } catch (e: Exception) {
            // Errors are logged through the emitter when one is set and reported to the callback
            // only when they carry a message; the method still returns whatever id and token were
            // read before the failure.
            LoggerDelegate.emitter?.invoke(e)

            e.message?.let {
                notifySyncAuthorTasksError(ErrorMessage(-1, -1, it))
            }
        }

        return DatabaseResult(userId, userToken, taskIdsToReset)
    }

    /**
     * Fetches the group list, stores it, picks one group and then fetches and stores that group's
     * document types. Both requests are blocking calls made on the current thread with the user's
     * bearer token. Example: defaultGroupId 7 with groups [3, 7] picks 7; with groups [3, 9] it
     * falls back to 3.
     */
    private fun syncGroupsDocumentType(
        userToken: String,
        defaultGroupId: Int,
        defaultTemplateId: Int,
        okHttpClient: OkHttpClient
    ) {
        // Runs only after the group body parsed; exceptions it throws are caught by the catch
        // around its call below.
        fun success(mapGroups: List<MapGroup>) {
            val groups = mapGroups.mapToGroup()

            // Default group first, otherwise the first in the list; null only when the server
            // returned no groups.
            val group = groups.find { it.id == defaultGroupId } ?: groups.firstOrNull()

            // Groups are saved before the group choice is checked, so an empty list is still
            // passed to saveGroups.
            saveGroups(groups)

            // With no group chosen, no document-type request is made.
            group?.let {
                val groupId = group.id

                // Writes the parsed document types for the chosen group in a separate Realm
                // instance and transaction, timed by its own trace.
                fun completion(newDocumentTypes: List<DocumentType>) {
                    val realmDT = Realm.getDefaultInstance()
                    val myTrace =
                        FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    myTrace.start()
                    realmDT.executeTransaction {
                        it.updateDocumentType(
                            groupId,
                            newDocumentTypes,
                            defaultTemplateId,
                            true
                        )
                    }
                    myTrace.stop()
                    realmDT.close()
                }

                // The document-type URL is a format pattern filled with the group id.
                val urlRxDT = String.format(
                    URL.value(URL.DOCUMENT_TYPE),
                    groupId
                )

                val headers = mapOf(
                    Pair("Authorization", userToken.bearer())
                )

                try {
                    // FirebasePerfOkHttpClient.execute wraps the blocking OkHttp call so Firebase
                    // Performance records it as a network trace.
                    val response = FirebasePerfOkHttpClient.execute(
                        okHttpClient.newCall(urlRxDT.buildRequest(headers).build())
                    )

                    // The block runs only when the response has a body.
                    response.body?.let {
                        if (response.isSuccessful) {
                            val responseCode = response.code

                            val bufferedSource = it.source()

                            try {
                                completion(bufferedSource.mapListDocumentType())
                            } catch (e: Exception) {
                                // Exception to code mapping used in every catch of this class: 602
                                // for timeouts or interrupts, 601 for unknown host, 600 for other
                                // IO, -1 otherwise. Order matters because SocketTimeoutException
                                // and UnknownHostException are also IOExceptions; checking
                                // IOException first would turn them all into 600.
                                val code = when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }
                                val errorMessage =
                                    ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                            }
                        } else {
                            // For a failed HTTP status the body is read as text to build an error
                            // message.
                            val responseCode = response.code

                            val bufferedSource = it.source()

                            try {
                                val responseBody = bufferedSource.readUtf8()

                                // check if message is json
                                if (responseBody.startsWith("{")) {
                                    try {
                                        val errorMessage = mapErrorMessage(responseCode, responseBody)
                                        // A parsed code of 0 is replaced by the HTTP status, e.g.
                                        // JSON code 0 on an HTTP 500 yields code 500.
                                        if (errorMessage?.code == 0) {
                                            errorMessage.code = responseCode
                                        }
                                    } catch (e: Exception) {
                                        val code = when (e) {
                                            is SocketTimeoutException, is InterruptedIOException -> 602
                                            is UnknownHostException -> 601
                                            is IOException -> 600
                                            else -> -1
                                        }
                                        val errorMessage =
                                            ErrorMessage(
                                                code,
                                                code,
                                                "Error code: $code, Message: ${e.message ?: ""}"
                                            )
                                    }
                                } else {
                                    val errorMessage = ErrorMessage(
                                        responseCode,
                                        responseCode,
                                        responseBody
                                    )
                                }
                            } catch (e: Exception) {
                                val code = when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }
                                val errorMessage =
                                    ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                            }
                        }
                        // Closing the body releases the connection; it is reached on every path
                        // inside the let block.
                        it.close()
                    }
                } catch (e: Exception) {
                    val code = when (e) {
                        is SocketTimeoutException, is InterruptedIOException -> 602
                        is UnknownHostException -> 601
                        is IOException -> 600
                        else -> -1
                    }
                    fun failed(errorMessage: ErrorMessage) {

                    }
                    val errorMessage =
                        ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                    failed(errorMessage)
                }
            }
        }

        fun failed(errorMessage: ErrorMessage) {

        }

        // The group request starts here; everything defined above runs only from its success
        // branch.
        val urlRxGroup = URL.value(URL.GROUPS)

        val headers = mapOf(
            Pair("Authorization", userToken.bearer())
        )

        try {
            val response = FirebasePerfOkHttpClient.execute(
                okHttpClient.newCall(urlRxGroup.buildRequest(headers).build())
            )

            response.body?.let {
                if (response.isSuccessful) {
                    val responseCode = response.code

                    val bufferedSource = it.source()

                    try {
                        // Parsing and the whole success() chain share this try, so a parse error
                        // or a failing saveGroups maps to an error code through the when below.
                        success(bufferedSource.mapListMapGroup())
                    } catch (e: Exception) {
                        val code = when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }
                        val errorMessage =
                            ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                        failed(errorMessage)
                    }
                } else {
                    val responseCode = response.code

                    val bufferedSource = it.source()

                    try {
                        // readUtf8 consumes the whole body; an IO failure while reading lands in
                        // the outer catch of this branch.
                        val responseBody = bufferedSource.readUtf8()

                        // check if message is json
                        if (responseBody.startsWith("{")) {
                            try {
                                val errorMessage = mapErrorMessage(responseCode, responseBody)
                                if (errorMessage?.code == 0) {
                                    errorMessage.code = responseCode
                                }
                            } catch (e: Exception) {
                                val code = when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }
                                val errorMessage =
                                    ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                                failed(errorMessage)
                            }
                        } else {
                            // Non-JSON error bodies, such as an HTML error page, are kept verbatim
                            // as the message with the HTTP status as code.
                            val errorMessage =
                                ErrorMessage(responseCode, responseCode, responseBody)
                            failed(errorMessage)
                        }
                    } catch (e: Exception) {
                        val code = when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }
                        val errorMessage =
                            ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                        failed(errorMessage)
                    }
                }

                // Closes the groups body after either branch.
                it.close()
            }
        } catch (e: Exception) {
            // Covers failures of the call itself, such as no connection or a timeout, before any
            // body exists.
            val code = when (e) {
                is SocketTimeoutException, is InterruptedIOException -> 602
                is UnknownHostException -> 601
                is IOException -> 600
                else -> -1
            }
            val errorMessage =
                ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
            failed(errorMessage)
        }
    }

    /**
     * Runs only when needsRefreshCredential says so. refreshCredential receives the client, the
     * token and two lambdas; the success lambda stores the returned credential in its own Realm
     * transaction, and write errors are logged without being rethrown, so credential storage never
     * breaks the sync.
     */
    private fun updateCredentialIfNeeded(client: OkHttpClient, userToken: String) {
        /**
         * refresh credential if needed
         */
        if (needsRefreshCredential()) {
            refreshCredential(
                client,
                userToken,
                { credential ->
                    try {
                        val realmCredential = Realm.getDefaultInstance()

                        realmCredential.executeTransaction {
                            addOrUpdateCredential(it, credential)
                        }

                        realmCredential.close()
                    } catch (e: Exception) {
                        LoggerDelegate.emitter?.invoke(e)
                    }
                },
                { errorMessage ->

                }
            )
        }
    }

    /**
     * Entry point on the executor thread. Everything after the token check hangs off
     * getUserSettings: its success callback fetches tasks and runs the later steps, and its
     * failure callback ends the sync. Exceptions that escape are caught at the end, reset invalid
     * tasks and reach the callback as code -1.
     */
    override fun run() {
        try {
            val databaseResult = checkDatabase()

            val userId = databaseResult.userId
            val userToken = databaseResult.userToken

            // checkDatabase returns an empty token when no valid user exists or it failed early;
            // any blank token, such as spaces only, is treated as invalid and nothing is
            // requested.
            if (userToken.isBlank()) {
                notifyInvalidToken()
                return
            }

            // Without a client manager or client instance the sync ends silently with no callback.
            val okHttpClient = this.okHttpClientManager?.instance ?: return

            // Success callback of getUserSettings. It applies the settings, checks the app version
            // and then fetches the author's tasks with a blocking request.
            fun successSyncAuthorTasks(
                userSettings: UserSettings,
                appVersion: AppVersion,
                defaultSettings: DefaultSettings
            ) {
                // Develop mode follows the server's debug flag before the settings are reported or
                // stored.
                DevelopMode.instance.enabled = userSettings.debug

                notifyUserSettingsSyncSuccess(userSettings)

                // The fresh settings and defaults are persisted for the logged-in user.
                updateLoggedUserSettings(userSettings, defaultSettings)

                //--------- APP VERSION

                val version =
                    appVersion.serverAppVersions.firstOrNull {
                        it.key == ANDROID_APP_VERSION
                    }

                // Both sides must be present, and any inequality counts as old: server "2.1"
                // against local "2.0" fires onOldApp, and so does server "2.0" against local
                // "2.1".
                if (version != null && appVersionValue.isNotEmpty()) {
                    if (version.value != appVersionValue) {
                        notifyAppOld()
                    }
                }

                //---------- AUTHOR TASKS

                val tasksUploadingTranscoding =
                    callback?.tasksUploadingTranscoding() ?: emptyList()

                // Read again here, separately from checkDatabase, so play state is kept for the
                // task playing right now.
                val taskIdPlaying = callback?.taskIdPlaying() ?: -1

                // Merges the server task list with stored tasks in one transaction, keeps
                // local-only fields, deletes stale records and then runs the follow-up steps: task
                // notification, groups, queued-id check and credential refresh.
                fun success(newTasks: List<Task>) {
                    val realmTasks = Realm.getDefaultInstance()

                    val transcodingTasksId = ArrayList<Int>()

                    // Keeps ids in transcodingTasksId unique; the same id may be offered once from
                    // the stored copy and again from the loop.
                    fun addTranscodingId(newId: Int) {
                        if (!transcodingTasksId.contains(newId)) {
                            transcodingTasksId.add(newId)
                        }
                    }

                    val myTaskTrace =
                        FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    myTaskTrace.start()

                    try {
                    // One write transaction covers the whole merge, so a failure rolls back every
                    // change made during it.
                    realmTasks.executeTransaction {
                        val taskQueuesDevice = it.getTaskQueueUserId(userId)?.toList()
                            ?: emptyList()

                        // Queued uuids plus the uploading or transcoding uuids, without
                        // duplicates; the pruning loop below checks this list.
                        val taskQueueOnDeviceUuid = taskQueuesDevice.asSequence().map { taskQueue ->
                            taskQueue.uuid
                        }.toMutableList()

                        tasksUploadingTranscoding.let { tasksUploading ->
                            tasksUploading.forEach { uuid ->
                                if (!taskQueueOnDeviceUuid.contains(uuid)) {
                                    taskQueueOnDeviceUuid.add(uuid)
                                }
                            }
                        }

                        // Server ids of queued tasks, keeping only non-negative ones, for the
                        // pruning step.
                        val taskQueueOnDeviceId = taskQueuesDevice.asSequence().map { taskQueue ->
                            taskQueue.idAtServer
                        }.filter { idAtServer ->
                            idAtServer >= 0
                        }.toList()

                        // The incoming list is prepared against the device queues and the
                        // uploading uuids before any merge.
                        val perfectTasks = newTasks.prepareTasks(
                            taskQueuesDevice,
                            tasksUploadingTranscoding
                        )

                        // A RealmQuery collects conditions on the same object: each equalTo or
                        // greaterThanOrEqualTo below narrows this query without reassignment, so
                        // every findAll sees all conditions added so far.
                        val queryToGetAllTasks = it.where(Task::class.java)

                        // Counted before any condition, so this is the number of tasks of every
                        // user, passed as newId to the two clear helpers.
                        val newId = queryToGetAllTasks.count()

                        clearAudioIfNeeded(it, newId)

                        clearAudioMetaIfNeeded(it, newId)

                        clearInvalidSubjectIfNeeded(it)

                        // From here the query is limited to this user's tasks.
                        queryToGetAllTasks.equalTo("userId", userId)

                        // Every stored task of this user, live results that reflect deletions made
                        // later in the transaction.
                        val oldTasksOnDatabase = queryToGetAllTasks.findAll()

                        perfectTasks.addUuidIfNeeded(oldTasksOnDatabase)

                        fixAudioMetaIfNeeded(it, oldTasksOnDatabase, newTasks)

                        // Adding id >= 0 and status UPLOADED narrows the same query to this user's
                        // uploaded tasks with server ids.
                        queryToGetAllTasks.greaterThanOrEqualTo("id", 0)

                        queryToGetAllTasks.equalTo("uploadStatus", UploadStatus.UPLOADED.value)

                        val oldTasksFromServer = queryToGetAllTasks.findAll()

                        // An empty server list skips the merge and only removes this user's
                        // uploaded server tasks.
                        if (perfectTasks.isNotEmpty()) {
                            if (oldTasksOnDatabase.isNotEmpty()) {
                                if (oldTasksFromServer.isNotEmpty()) {
                                    // Receives the ids of the incoming tasks; it runs only when
                                    // the user has uploaded server tasks stored.
                                    oldTasksFromServer.deleteNotMatchingTasks(
                                        perfectTasks.map { id ->
                                            id.id
                                        }
                                    )
                                }

                                // The incoming ids as an IntArray for the membership test below.
                                val mappedIds =
                                    perfectTasks.map { id ->
                                        id.id
                                    }.toIntArray()

                                // Stored copies that the server also returned; isValid skips
                                // objects already deleted earlier in this transaction.
                                val mappedTasks =
                                    oldTasksOnDatabase.filter { task ->
                                        task.isValid && task.id >= 0 && mappedIds.contains(
                                            task.id
                                        )
                                    }

                                // Maps task id to position so each stored copy is found without a
                                // scan, e.g. stored ids [12, 30] give {12: 0, 30: 1}.
                                val mappedTasksIndex =
                                    mappedTasks.mapIndexed { index: Int, task: Task ->
                                        task.id to index
                                    }.toMap()

                                // Each incoming task gets child ids aligned, takes local flags and
                                // merge fields when NEW, and then takes local-only fields from its
                                // stored copy when one exists.
                                perfectTasks.forEach { task ->
                                    fun taskNotEditingOfficially() {
                                        val latestTranscription = task.latestTranscription

                                        latestTranscription?.let {
                                            it.id = task.id
                                            it.mergeFields.id = task.id
                                        }
                                    }

                                    // Audio and audio meta carry the same id as their task.
                                    task.audio?.id = task.id
                                    task.audioMeta?.id = task.id

                                    // A NEW task takes notes and attachment flags and the stored
                                    // merge fields from the local copy; valid copies only.
                                    if (task.status == TaskStatus.NEW.value) {
                                        val perfectTaskDb = oldTasksOnDatabase.find { it.isValid && it.id == task.id }

                                        perfectTaskDb?.let {
                                            task.hasNotes = it.hasNotes
                                            task.hasAttachments = it.hasAttachments
                                            it.latestTranscription?.let { latestTranscription ->
                                                latestTranscription.mergeFields?.let { mergeField ->
                                                    task.latestTranscription?.let { latestTranscriptionDB ->
                                                        latestTranscriptionDB.id = task.id
                                                        latestTranscriptionDB.mergeFields =
                                                            mergeField
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        taskNotEditingOfficially()
                                    }

                                    // A hit means a stored copy exists, so upload progress, parts,
                                    // uuid, file name and similar fields stay as on the device.
                                    val indexFound = mappedTasksIndex[task.id]

                                    if (indexFound != null) {
                                        val perfectTaskDB = mappedTasks[indexFound]

                                        task.createdAt = perfectTaskDB.createdAt
                                        task.uploadProgress = perfectTaskDB.uploadProgress
                                        task.sendingPart = perfectTaskDB.sendingPart
                                        task.parts = perfectTaskDB.parts

                                        task.userId = perfectTaskDB.userId
                                        task.uuid = perfectTaskDB.uuid

                                        task.fileName = perfectTaskDB.fileName

                                        // NEW tasks keep the stored upload status, and a stored
                                        // TRANSCODING state is recorded; any other status is
                                        // forced to UPLOADED.
                                        if (task.status == TaskStatus.NEW.value) {
                                            if (perfectTaskDB.uploadStatus == UploadStatus.TRANSCODING.value) {
                                                addTranscodingId(
                                                    perfectTaskDB.id
                                                )
                                            }

                                            task.uploadStatus = perfectTaskDB.uploadStatus
                                        } else {
                                            task.uploadStatus = UploadStatus.UPLOADED.value
                                        }

                                        // After these two checks the flags always equal the stored
                                        // copy's values.
                                        if (task.hasNotes != perfectTaskDB.hasNotes) {
                                            task.hasNotes = perfectTaskDB.hasNotes
                                        }

                                        if (task.hasAttachments != perfectTaskDB.hasAttachments) {
                                            task.hasAttachments = perfectTaskDB.hasAttachments
                                        }

                                        // Only the task playing right now keeps its play state;
                                        // every other task is reset to INIT.
                                        if (perfectTaskDB.id == taskIdPlaying) {
                                            task.playPauseStatus = perfectTaskDB.playPauseStatus
                                        } else {
                                            task.playPauseStatus = PlayPauseStatus.INIT.value
                                        }
                                    } else {
                                        // Without a stored copy the task is assigned to this user;
                                        // a NEW one is recorded as transcoding, any other is
                                        // marked UPLOADED.
                                        task.userId = userId

                                        if (task.status == TaskStatus.NEW.value) {
                                            addTranscodingId(task.id)
                                        } else {
                                            task.uploadStatus = UploadStatus.UPLOADED.value
                                        }
                                    }
                                }
                            } else {
                                // When the user has no stored tasks, the user-id overload of
                                // prepareTasks is called instead of the per-task merge.
                                perfectTasks.prepareTasks(userId)
                            }

                            // insertOrUpdate writes the merged list, replacing stored objects that
                            // have the same primary key.
                            it.insertOrUpdate(perfectTasks)

                            // A new query finds this user's NEW tasks with server ids that are
                            // still pending, neither UPLOADED nor DRAFT, for the pruning loop.
                            val query = it.where(Task::class.java)

                            query.greaterThanOrEqualTo("id", 0)

                            query.equalTo("userId", userId)

                            query.equalTo("status", TaskStatus.NEW.value)

                            query.notEqualTo("uploadStatus", UploadStatus.UPLOADED.value)

                            query.notEqualTo("uploadStatus", UploadStatus.DRAFT.value)

                            val updatedAllTasks = query.findAll()

                            // A pending NEW task whose uuid is currently uploading or transcoding
                            // is kept. Any other is removed when its server id has no task queue
                            // on the device, or when its uuid is not queued. For example, id 42
                            // queued but uuid "x" unknown is deleted. Audio, audio meta and
                            // transcription are deleted first because deleting the task does not
                            // remove linked objects.
                            updatedAllTasks.forEach { taskForDelete ->
                                if (!tasksUploadingTranscoding.contains(taskForDelete.uuid) &&
                                    (!taskQueueOnDeviceId.contains(taskForDelete.id) || !taskQueueOnDeviceUuid.contains(
                                        taskForDelete.uuid
                                    ))
                                ) {
                                    val audio = taskForDelete.audio
                                    audio?.deleteFromRealm()

                                    val audioMeta = taskForDelete.audioMeta
                                    audioMeta?.deleteFromRealm()

                                    val latestTranscription = taskForDelete.latestTranscription
                                    latestTranscription?.deleteFromRealm()

                                    taskForDelete.deleteFromRealm()
                                }
                            }
                        } else {
                            // The server returned no tasks, so the user's stored uploaded server
                            // tasks are deleted.
                            if (oldTasksFromServer.isNotEmpty()) {
                                oldTasksFromServer.deleteAllFromRealm()
                            }
                        }
                    }
                    } catch (e: Exception) {
                        // The instance is closed before the exception propagates; the catch around
                        // success() in the task request maps it to an error code.
                        realmTasks.close()
                        throw e
                    }

                    myTaskTrace.stop()

                    transcodingTasksId.isEmpty()

                    realmTasks.close()

                    // The task callback fires before groups, document types, the queued-id check
                    // and the credential refresh run.
                    notifyTasksLoaded()

                    val taskIdsToReset = databaseResult.taskIdsToReset

                    // Groups and document types use the default ids from the settings response and
                    // the same client.
                    syncGroupsDocumentType(
                        databaseResult.userToken,
                        defaultSettings.defaultGroupId,
                        defaultSettings.defaultDocumentTypeId,
                        okHttpClient
                    )

                    // The queued-id check runs only when checkDatabase found queue entries with
                    // non-negative server ids.
                    if (taskIdsToReset.isNotEmpty()) {
                        fun checkTaskIdIsAtServer(taskAction: TaskAction) {
                            // The server's backup and delete lists go to the callback in one post.
                            notifyTaskIds(
                                taskAction.tasksToBackup,
                                taskAction.tasksToDelete
                            )
                        }

                        fun failed(errorMessage: ErrorMessage) {

                        }

                        val json = createTaskIdsJson(false, taskIdsToReset.toTypedArray())

                        // Posts the JSON to CHECK_TASKS with the bearer header; the first lambda
                        // receives the body, the second an error message.
                        okHttpClient.post(
                            URL.value(URL.CHECK_TASKS),
                            json,
                            { _, bufferedSource ->
                                try {
                                    val taskAction = mapTaskAction(bufferedSource)
                                    // A null result from mapTaskAction produces no callback.
                                    taskAction?.let {
                                        checkTaskIdIsAtServer(taskAction)
                                    }
                                } catch (e: Exception) {
                                    val code = when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }
                                    val errorMessage =
                                        ErrorMessage(
                                            code,
                                            code,
                                            "Error code: $code, Message: ${e.message ?: ""}"
                                        )
                                    failed(errorMessage)
                                }
                            },
                            { errorMessage ->
                                failed(errorMessage)
                            },
                            mapOf(Pair("Authorization", userToken.bearer()))
                        )
                    }

                    // Credential refresh is the last step of a successful task sync.
                    updateCredentialIfNeeded(okHttpClient, userToken)
                }

                // Failure path for the task request: 401 clears all users and reports an invalid
                // token; any other code resets tasks stuck in an invalid state first and then
                // reports the error.
                fun failed(errorMessage: ErrorMessage) {
                    if (errorMessage.code == 401) {
                        invalidateAllUsers()

                        // token invalid
                        notifyInvalidToken()
                    } else {
                        forceResetInvalidTasks()

                        // other error from mapped result
                        notifySyncAuthorTasksError(errorMessage)
                    }
                }

                val urlAuthorTasks = URL.value(URL.AUTHOR_TASKS)

                val headers = mapOf(
                    Pair("Authorization", userToken.bearer())
                )

                try {
                    // Blocking task-list request; the merge in success() runs on this same thread.
                    val response = FirebasePerfOkHttpClient.execute(
                        okHttpClient.newCall(urlAuthorTasks.buildRequest(headers).build())
                    )

                    response.body?.let {
                        if (response.isSuccessful) {
                            val responseCode = response.code

                            val bufferedSource = it.source()

                            try {
                                // Parsing and the whole merge share this try, so a Realm failure
                                // inside success() also becomes an error message, usually code -1.
                                success(mapListTask(bufferedSource))
                            } catch (e: Exception) {
                                val code = when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }
                                val errorMessage =
                                    ErrorMessage(
                                        code,
                                        code,
                                        "Error code: $code, Message: ${e.message ?: ""}"
                                    )
                                failed(errorMessage)
                            }
                        } else {
                            val responseCode = response.code

                            val bufferedSource = it.source()

                            try {
                                val responseBody = bufferedSource.readUtf8()

                                // check if message is json
                                if (responseBody.startsWith("{")) {
                                    try {
                                        // When the JSON maps to null, no callback is made for this
                                        // response.
                                        val errorMessage = mapErrorMessage(responseCode, responseBody)
                                        if (errorMessage != null) {
                                            if (errorMessage.code == 0) {
                                                errorMessage.code = responseCode
                                            }
                                            failed(errorMessage)
                                        }
                                    } catch (e: Exception) {
                                        val code = when (e) {
                                            is SocketTimeoutException, is InterruptedIOException -> 602
                                            is UnknownHostException -> 601
                                            is IOException -> 600
                                            else -> -1
                                        }
                                        val errorMessage =
                                            ErrorMessage(
                                                code,
                                                code,
                                                "Error code: $code, Message: ${e.message ?: ""}"
                                            )
                                        failed(errorMessage)
                                    }
                                } else {
                                    // A non-JSON body becomes the message with the HTTP status as
                                    // code, e.g. a 502 HTML page gives code 502.
                                    val errorMessage = ErrorMessage(
                                        responseCode,
                                        responseCode,
                                        responseBody
                                    )
                                    failed(errorMessage)
                                }
                            } catch (e: Exception) {
                                val code = when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }
                                val errorMessage =
                                    ErrorMessage(
                                        code,
                                        code,
                                        "Error code: $code, Message: ${e.message ?: ""}"
                                    )
                                failed(errorMessage)
                            }
                        }

                        // Closes the task body after either branch.
                        it.close()
                    }
                } catch (e: Exception) {
                    val code = when (e) {
                        is SocketTimeoutException, is InterruptedIOException -> 602
                        is UnknownHostException -> 601
                        is IOException -> 600
                        else -> -1
                    }
                    val errorMessage =
                        ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                    failed(errorMessage)
                }

                // Logs are sent once the task phase ends, whichever branch ran, as long as nothing
                // escaped the catches above.
                okHttpClient.sendAllLogs()
            }

            // Failure callback of getUserSettings: 401 clears all users and reports an invalid
            // token; other errors only send the logs, with no error callback.
            fun failedSyncUserSettings(errorMessage: ErrorMessage) {
                if (errorMessage.code == 401) {
                    invalidateAllUsers()

                    // token invalid
                    notifyInvalidToken()
                } else {
                    okHttpClient.sendAllLogs()
                }
            }

            // The whole remaining sync depends on this call: the device properties and
            // retryListener go with the request, and the two function references decide how it
            // continues.
            getUserSettings(
                okHttpClient,
                onStart,
                userId,
                userToken,
                pushToken,
                applicationName,
                appVersionValue,
                DeviceStatusSingleton.deviceStatus,
                appFileSize,
                rootedDevice,
                systemVersion,
                retryListener,
                ::successSyncAuthorTasks,
                ::failedSyncUserSettings
            )
        } catch (exception: Exception) {
            // reset tasks left in an invalid upload state
            forceResetInvalidTasks()

            // The stack trace goes to standard error; only a non-null message reaches the callback
            // below.
            exception.printStackTrace()

            exception.message?.let {
                notifySyncAuthorTasksError(ErrorMessage(-1, -1, it))
            }
        }
    }

    /**
     * configCallback runs before scheduling, so callback is already set when run() starts on the
     * executor.
     */
    override fun execute(callback: SyncInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute(false, this)
    }
}
