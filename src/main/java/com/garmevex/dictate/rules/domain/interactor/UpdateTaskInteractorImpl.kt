/*
 * Applies a single change to a stored task inside one Realm transaction, then handles any
 * follow-up with the server. The caller sets taskId, value, updateTaskType and, optionally, uuid,
 * then calls execute with a callback. run() first calls updateValueIfNeeded, which changes
 * priority, approval, upload status or resets the task's TaskQueue, and then calls syncIfNeeded
 * with the old server id that the reset may have produced. For approval, syncIfNeeded sends a PUT,
 * reloads the author's task list into the database and reports the outcome. Every other type
 * except priority ends with onTaskReset. All results reach the callback through mainThread.post.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListTask
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.repository.updateTasksAndDelete
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.createTaskRequestBody
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import com.garmevex.dictate.rules.domain.request.put
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date
import org.threeten.bp.Instant

/**
 * Implementation of the UpdateTaskInteractor to update a Task value in the
 * Database by calling the Server API. The interactor needs to have the TaskId,
 * Value and UpdateTaskType [UpdateTaskType] values assigned to be able to work
 *
 * This interact has threading capabilities
 *
 * @property taskId the TaskId to update
 * @property value the Value to update
 * @property updateTaskType The Update Type
 * @property uuid the UUID used to search the Task's TaskQueue
 *
 */
class UpdateTaskInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher,
                               okHttpClientManager: OkHttpClientManager) :
        InteractorImpl<UpdateTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask, UpdateTaskInteractor
{
    /**
     * Set the TaskId for this task
     */
    override var taskId : Int
        get() { return this._taskId }
        set(value)
        { this._taskId = value }

    /**
     * Set the kind of values of this task to update
     */
    override var updateTaskType : Int
        get() { return this._updateTaskType }
        set(value) { this._updateTaskType = value }

    /**
     * Set the UUID for this task
     */
    override var uuid : String
        get() { return this._uuid }
        set(value) { this._uuid = value }

    /**
     * Set the value for this task
     */
    override var value : Int
        get() { return this._value }
        set(value) { this._value = value }

    // Used to look the task up with queryTaskOfId and, for approval, is appended to the tasks URL.
    private var _taskId = 0

    // Compared against the UpdateTaskType .value constants in both phases. A type that matches
    // none of them changes nothing locally and, in syncIfNeeded, falls to the onTaskReset branch.
    private var _updateTaskType = 0

    // When blank, the TaskQueue lookups fall back to the task id. Reset overwrites it with the
    // found queue's uuid or clears it, and the upload-status path copies the task's uuid into it.
    private var _uuid = ""

    // Its meaning depends on the type: the new priority, an approval flag where only 1 means
    // approved, or an upload status index. The default -1 counts as a rejection for approval.
    private var _value = -1

    /**
     * Interactor method to run the task
     */
    override fun run()
    {
        // The local transaction must finish first, because reset sets both oldTaskId and _uuid,
        // and onTaskReset reports those values afterwards.
        val oldTaskId = updateValueIfNeeded()
        syncIfNeeded(oldTaskId)
    }

    override fun execute(callback: UpdateTaskInteractor.Callback) {
        // The callback is stored before the interactor is queued, so any notification posted
        // during the work finds it set.
        this.configCallback(callback)
        this.interactorExecutor.execute(interactor = this)
    }

    /**
     * Notify the registered callback about an invalid token
     */
    private fun notifyInvalidToken(): Boolean
    {
        // The callback is read inside the posted block, at delivery time, so a null callback
        // simply skips the call. The Boolean returned is the result of post.
        return this.mainThread.post {
            this.callback?.onInvalidToken()
        }
    }

    /**
     * Notify the registered callback about a task approval action
     *
     * @param approved the status of the approval (true/false)
     */
    private fun notifyTaskApproval(approved : Boolean): Boolean
    {
        return this.mainThread.post {
            this.callback?.onTaskApproval(approved)
        }
    }

    /**
     * Notify the registered callback about a task approval error
     *
     * @param errorMessage The error message
     */
    private fun notifyTaskApprovalError(errorMessage: ErrorMessage) : Boolean
    {
        return this.mainThread.post {
            this.callback?.onTaskApprovalError(errorMessage)
        }
    }

    /**
     * Notify the registered callback about a task reseting
     *
     * @param uuid The new UUID to set
     * @param oldTaskId the old TaskId  replaced
     */
    private fun onTaskReset(uuid: String, oldTaskId : Int): Boolean
    {
        return this.mainThread.post {
            this.callback?.onTaskReset(uuid,oldTaskId)
        }
    }

    /**
     * Builds the error message for an exception raised while requesting the server
     *
     * @param e the raised exception
     */
    private fun exceptionErrorMessage(e: Exception): ErrorMessage
    {
        // The order matters. SocketTimeoutException extends InterruptedIOException, which extends
        // IOException, so the most specific check comes first. For example, a timeout gives 602,
        // an unknown host gives 601, any other IOException gives 600 and a non-IO exception gives
        // -1.
        val code = when (e) {
            is SocketTimeoutException, is InterruptedIOException -> 602
            is UnknownHostException -> 601
            is IOException -> 600
            else -> -1
        }

        // Both code fields get the same number. A null message becomes empty text, e.g. "Error
        // code: 601, Message: ".
        return ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
    }

    /**
     * Actually resync the server value of a task if needed
     *
     * @param oldTaskId the TaskId replaced by a reset, -1 if none
     */
    private fun syncIfNeeded(oldTaskId: Int) {
        try{
            // Any exception thrown while the request is being prepared ends in the outer catch,
            // which only prints it; no callback is posted in that case.
            when(this.updateTaskType) {
                UpdateTaskType.APPROVAL.value, UpdateTaskType.PRIORITY.value -> {

                    // When okHttpClientManager is null, nothing is sent and nothing is posted.
                    okHttpClientManager?.let {
                        // The token is read and the Realm closed before any network call, so no
                        // Realm instance stays open across the request.
                        val realm = Realm.getDefaultInstance()

                        val validUser = loadValidUser(realm)
                        val token = validUser?.token ?: ""

                        realm.close()

                        // A blank token, e.g. when there is no valid user, skips the request and
                        // reports onInvalidToken instead.
                        if(token.isNotBlank()) {
                            val taskId = this.taskId
                            val value = this._value
                            val updateTaskType = this.updateTaskType

                            // Only APPROVAL maps to a URL. For example, taskId 42 gives the tasks
                            // URL followed by "/42". Any other type throws IllegalStateException,
                            // which the outer catch prints.
                            val url = when (updateTaskType) {

                                UpdateTaskType.APPROVAL.value ->
                                    URL.value(URL.TASKS)+"/$taskId"

                                else -> {
                                    throw IllegalStateException("Invalid task update type")
                                }
                            }

                            // A value of 1 sends action "next"; any other value, the default -1
                            // included, sends "reject".
                            val  requestBody = createTaskRequestBody("action", (if(value == 1) "next" else "reject"))

                            // put takes the client, URL, body, a success block whose two arguments
                            // are ignored here, a failure block that receives an ErrorMessage, and
                            // the headers.
                            put(it.instance, url,requestBody,{ _, _ ->

                                    when(this.updateTaskType) {
                                        UpdateTaskType.APPROVAL.value -> {
                                            // reload the author's task list after the approval
                                            val client  = it.instance
                                            val listUrl = URL.value(URL.AUTHOR_TASKS)
                                            val headers = mapOf("Authorization" to bearer(token))

                                            try {
                                                // This second request runs synchronously within the
                                                // success block, through FirebasePerfOkHttpClient so
                                                // that it is recorded by Firebase Performance, and
                                                // it reuses the same bearer token.
                                                val response = FirebasePerfOkHttpClient.execute(
                                                        client.newCall(buildRequest(listUrl, headers).build()))
                                                val body = response.body

                                                // When the body is null, nothing is posted to the
                                                // callback.
                                                if (body != null) {
                                                    if (response.isSuccessful) {
                                                        val source = body.source()

                                                        try {
                                                            // The task list is parsed straight from the response
                                                            // stream.
                                                            val tasks = mapListTask(source)

                                                            val taskRealm = Realm.getDefaultInstance()

                                                            // A separate Realm instance is opened only to read
                                                            // the user id, which is -1 when there is no valid
                                                            // user.
                                                            val tmpUser = loadValidUser(taskRealm)
                                                            val userId  = tmpUser?.id ?: -1

                                                            taskRealm.close()

                                                            // Tasks with NEW status keep their fields as
                                                            // received. All the others are marked as uploaded
                                                            // and assigned to the current user before saving.
                                                            tasks.filter { task -> task.status != TaskStatus.NEW.value }
                                                                    .forEach { task ->
                                                                        task.uploadStatus   = UploadStatus.UPLOADED.value
                                                                        task.userId         = userId
                                                                    }

                                                            updateTasksAndDelete(tasks, this.taskId)

                                                            // Approval is reported as _value == 1, which matches
                                                            // the "next" action sent.
                                                            this.notifyTaskApproval(this._value == 1)
                                                        } catch (e: Exception) {
                                                            this.notifyTaskApprovalError(exceptionErrorMessage(e))
                                                        }
                                                    } else {
                                                        // The error path reads the whole body as UTF-8 so it
                                                        // can be turned into a message.
                                                        val code   = response.code
                                                        val source = body.source()

                                                        try {
                                                            val content = source.readUtf8()

                                                            // A body that looks like JSON is parsed with
                                                            // mapErrorMessage. If the parsed code is 0, the HTTP
                                                            // code replaces it; for example, a 422 with code 0
                                                            // is reported as 422. If parsing yields null, the
                                                            // raw content becomes the message.
                                                            if (content.startsWith("{")) {
                                                                try {
                                                                    val message = mapErrorMessage(code, content)

                                                                    if (message != null && message.code == 0)
                                                                        message.code = code

                                                                    this.notifyTaskApprovalError(message ?: ErrorMessage(code, code, content))
                                                                } catch (e: Exception) {
                                                                    this.notifyTaskApprovalError(exceptionErrorMessage(e))
                                                                }
                                                            } else {
                                                                this.notifyTaskApprovalError(ErrorMessage(code, code, content))
                                                            }
                                                        } catch (e: Exception) {
                                                            this.notifyTaskApprovalError(exceptionErrorMessage(e))
                                                        }
                                                    }

                                                    // The inner try blocks catch reading and parsing
                                                    // failures, so the body is closed on both the
                                                    // success and error branches.
                                                    body.close()
                                                }
                                            } catch (e: Exception) {
                                                this.notifyTaskApprovalError(exceptionErrorMessage(e))
                                            }
                                        }
                                    }
                                },{
                                    // A 401 from the PUT clears every stored user before reporting
                                    // onInvalidToken. Any other failure goes to
                                    // onTaskApprovalError unchanged.
                                    if(it.code == 401) {
                                        invalidateAllUsers()
                                        this.notifyInvalidToken()
                                    }
                                    else {
                                        this.notifyTaskApprovalError(it)
                                    }
                                }, mapOf("Authorization" to bearer(token)))
                        }
                        else {
                            this.notifyInvalidToken()
                        }
                    }
                }

                else -> {
                    // This branch receives _uuid as left by the local phase: the queue's uuid
                    // after a reset, empty when no queue was found, or the task's uuid after an
                    // upload-status update.
                    this.onTaskReset(uuid,oldTaskId)
                }
            }
        }
        catch (e: Exception) {
            // Exceptions here are only printed; the callback is not told.
            e.printStackTrace()
        }
    }

    /**
     * Locally update, as asked by the Update Type
     *
     * @return the OldTaskId that was replaced, if any
     */
    private fun updateValueIfNeeded() : Int {
        // Stays -1 unless a reset finds a TaskQueue.
        var oldTaskId = -1

        try{
            val realm = Realm.getDefaultInstance()
            // The trace is named after the calling class and method. It starts before the
            // transaction and is stopped in the finally block.
            val performance = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())

            performance.start()

            try {
            // All changes commit together. An exception thrown inside, such as "Task not found",
            // cancels the transaction; the outer catch then swallows it and -1 is returned.
            realm.executeTransaction {
                // task reseting needs to be handled, rest can just return the Task
                when(this.updateTaskType)
                {
                    UpdateTaskType.PRIORITY.value -> {
                        val task = queryTaskOfId(realm, this.taskId)
                                ?: throw IllegalStateException("Task not found")

                        task.priority = this._value
                    }

                    UpdateTaskType.APPROVAL.value -> {
                        val task = queryTaskOfId(realm, this.taskId)
                                ?: throw IllegalStateException("Task not found")

                        // Only the value 1 sets approved to true.
                        task.approved = this._value == 1
                    }

                    /*
                    Resetting looks up the Task's TaskQueue. When found, the task is reset and the
                    old server TaskId is kept (-1 if not found locally)
                     */
                    UpdateTaskType.RESET.value -> {
                        // The lookup tries the uuid first. If the uuid is blank or matches no
                        // queue, it falls back to a lookup by task id.
                        var taskQueue = when {
                            this.uuid.isNotBlank() -> getTaskQueue(realm, uuid)
                            else -> null
                        } ?: getTaskQueue(realm,this.taskId)

                        // Log entries are written only when a valid user exists.
                        val userId = loadValidUser(realm)?.id ?: -1

                        if(userId != -1)
                            // This first entry always records -1, because oldTaskId is only set
                            // further down.
                            realm.insertOrUpdate(WhisperLog(userId,
                                    oldTaskId,
                                    this._uuid,
                                    Date(Instant.now().toEpochMilli()),
                                    "[RESET] - Checking TaskQueue\n\nTaskId: ${this.taskId}\nTaskQueue found: ${taskQueue != null}"))

                        if (taskQueue != null) {
                            // If the task itself is not found, its reset is skipped but the queue
                            // is still reset.
                            queryTaskOfId(realm, this.taskId)?.reset(taskQueue.uuid)

                            this._uuid          = taskQueue.uuid
                            // The old server id and upload fields are captured before
                            // taskQueue.reset() changes them, so the log can show both old and new
                            // values.
                            oldTaskId           = taskQueue.idAtServer
                            val oldUploadStatus = taskQueue.uploadStatus
                            val oldUploadId     = taskQueue.uploadId
                            val oldPartsSent    = taskQueue.partsSent

                            taskQueue.reset()

                            realm.insertOrUpdate(WhisperLog(userId,
                                    oldTaskId,
                                    this._uuid,
                                    Date(Instant.now().toEpochMilli()),
                                    "[RESET] - Task Queue found, reseting task\n\nOld TaskId: $oldTaskId\n" +
                                            "Old Key: ${taskQueue.fileName}\nOld Upload Id: $oldUploadId\n" +
                                            "Old Parts Sent: $oldPartsSent\n" +
                                            "Old Upload status: ${UploadStatus.values()[oldUploadStatus]}" +
                                            "New Upload status: ${UploadStatus.values()[taskQueue.uploadStatus]}"))
                        } else {
                            // With no queue, the uuid is cleared, so onTaskReset receives an empty
                            // uuid and -1.
                            this._uuid = ""
                        }
                    }

                    UpdateTaskType.UPLOAD_STATUS.value -> {
                        // Copying the task's uuid into uuid makes the queue lookup below follow
                        // the task. If the task is missing, uuid keeps its earlier value.
                        queryTaskOfId(realm, this.taskId)?.let {
                            it.uploadStatus = _value
                            this.uuid       = it.uuid ?: ""
                        }

                        val taskQueue = when {
                            this.uuid.isNotBlank() -> getTaskQueue(realm, uuid)
                            else -> null
                        } ?: getTaskQueue(realm,this.taskId)

                        // The queue's upload status is set to the same value as the task's; when
                        // no queue is found, this step is skipped.
                        taskQueue?.uploadStatus = this._value
                    } // Upload Status
                }
            }

            } finally {
                // The trace is stopped and the Realm closed even when the transaction throws.
                performance.stop()
                realm.close()
            }

        } catch (e: Exception) {
        }

        return oldTaskId
    }
}
