/*
 * Applies one pending change to locally stored task queues in Realm, for one or several task
 * uuids: priority, group, document type, upload status, note, or adding or removing an attachment.
 * A caller first stores the uuids, the field kind and the value through an update overload, then
 * calls execute, which hands this object to the executor. run reads that shared state, writes each
 * change in a Realm transaction timed by a Firebase Performance trace, and posts the matching
 * callback through the main-thread dispatcher. A group change also fetches the group's document
 * types over HTTP and picks the task's document type again from that response. Exceptions in run
 * go to the logger emitter, while HTTP and parsing failures become error codes that choose between
 * a refresh callback and an invalid-token callback.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor.Callback
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentDelete
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.findLocalTaskAttachments
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskFromAll
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.helper.FieldType
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date

/**
 * Holds the pending change in mutable fields, so one instance carries one request at a time;
 * calling update again before run reads the fields replaces the uuids, field kind and value
 * together.
 */
class UpdateTaskQueueInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) :
    InteractorImpl<Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask,
    UpdateTaskQueueInteractor {

    /**
     * Target task queue uuids. Both update overloads clear this list before refilling it, so ids
     * from an earlier request never remain; run skips blank entries, and an empty list makes run
     * do nothing.
     */
    private val uuid: MutableList<String> = mutableListOf()
    /**
     * Which field run changes; while it is null, run returns at once without opening Realm or
     * posting any callback.
     */
    private var fieldType: FieldType? = null
    /**
     * New value, kept untyped and cast in run according to fieldType: Int for priority, group,
     * document type and upload status, String for note, and TaskAttachment or TaskAttachmentDelete
     * for the two attachment kinds.
     */
    private var value: Any? = null

    /**
     * Single-uuid form: stores a one-element list, so run treats it exactly like the list form
     * called with one id.
     */
    override fun <T> update(uuid: String, fieldType: FieldType, value: T) {
        this.uuid.clear()
        this.uuid.add(uuid)
        this.fieldType = fieldType
        this.value = value
    }

    /**
     * List form; run applies the same value to each id in order, except where a group branch
     * returns early and ends run.
     */
    override fun <T> update(uuid: List<String>, fieldType: FieldType, value: T) {
        this.uuid.clear()
        // Copies the elements, so later changes to the caller's list do not affect this request.
        uuid.let { this.uuid.addAll(it) }
        this.fieldType = fieldType
        this.value = value
    }

    /**
     * The callback is configured before the task is queued, because every notification posted from
     * run reads callback.
     */
    override fun execute(callback: Callback) {
        configCallback(callback)
        // Queues this object with the executor under the transaction parameter; run then does the
        // work using the state stored by update.
        interactorExecutor.execute(transaction = this)
    }

    /**
     * Processes each uuid in order. Any exception, including failed validation or a value of the
     * wrong type, stops the loop: ids already handled keep their writes, later ids are skipped,
     * and the exception goes to the logger emitter.
     */
    override fun run() {
        try {
            // validate
            (fieldType ?: return).let { field ->
                for (id in uuid) {
                    // A blank id is skipped silently, with no Realm access and no callback.
                    if (id.isBlank()) {
                        continue
                    }
                    when (field) {
                        // Priority must be a non-negative Int. Example: value 3 sets priority 3 on
                        // each listed id, while -1 throws before any Realm write for that id.
                        FieldType.PRIORITY -> {
                            // validate
                            val priority = value as? Int
                                ?: throw IllegalArgumentException("value is not a Integer")
                            if (priority < 0) {
                                throw IllegalArgumentException("priority should not be negative")
                            }

                            // A fresh Realm instance is opened and closed for each id; the trace
                            // only times the transaction, not the opening or closing.
                            Realm.getDefaultInstance().let { realm ->
                                FirebasePerformance.getInstance()
                                    .newTrace(getCurrentClassAndMethodNames())
                                    .apply {
                                        start()
                                        // A missing task queue is skipped by the safe call, yet
                                        // the refresh callback below is still posted.
                                        realm.executeTransaction { realm.getTaskQueue(id)
                                            ?.apply { this.priority = priority } }
                                        stop()
                                    }
                                // Closed outside the trace, after the transaction has committed.
                                realm.close()
                            }

                            // Posted once per id, so a list of three ids yields three
                            // taskQueueUpdated calls.
                            notifyTaskQueueUpdated()
                            // Moves to the next id, so every listed id gets the new priority.
                            continue
                        }
                        // Group change. Every exit of this branch ends run with return, except a
                        // missing user, which continues to the next id; so at most one task queue
                        // is changed and synced per request.
                        FieldType.GROUP -> {
                            // Hard cast: a value that is not an Int throws ClassCastException,
                            // which the outer catch logs. A group id of -1 means no group.
                            val groupId = value as Int
                            // This instance is closed on each exit path below before any callback
                            // is posted or run returns.
                            val realm = Realm.getDefaultInstance()
                            // get authentication token
                            val user = realm.loadValidUser()
                            // Without a valid user there is no token for the sync, so this id is
                            // left unchanged, a refresh is posted and the loop moves on.
                            if (user == null) {
                                realm.close()
                                notifyTaskQueueUpdated()
                                continue
                            }
                            // Token for the bearer header of the document-type request sent after
                            // the local change.
                            val token = user.token
                            // default template of the user's current group
                            val oldDefaultTemplateId = user.group?.defaultTemplateId ?:0

                            // retrieve task with specific uuid
                            val taskQueue = realm.getTaskQueue(id)

                            // no task queue with this uuid
                            if (taskQueue == null) {
                                // Missing task queue: posts a refresh and ends run, so later ids
                                // are not processed.
                                realm.close()
                                notifyTaskQueueUpdated()
                                return
                            }

                            //when select none
                            if (groupId == -1) {
                                // Clearing the group also clears the document type, since document
                                // types are chosen from the group's list; this case writes no log
                                // entry and starts no server sync.
                                realm.executeTransaction {
                                    taskQueue.group = null
                                    taskQueue.documentType = null
                                }

                                realm.close()

                                notifyTaskQueueUpdated()

                                return
                            }

                            //find the active group of the valid user
                            val group = user.groups.firstOrNull { it.id == groupId && !it.old }

                            // update group and document type
                            FirebasePerformance.getInstance()
                                .newTrace(getCurrentClassAndMethodNames())
                                .apply {
                                    // The group comes only from the user's non-old groups with
                                    // this id; when none matches, group is null, so both the group
                                    // and the document type are cleared in this transaction.
                                    start()
                                    realm.executeTransaction {
                                        // update group
                                        taskQueue.group = group
                                        // Each change is recorded as a WhisperLog inside the same
                                        // transaction, so the log entry and the change commit
                                        // together.
                                        val log =
                                            WhisperLog(
                                                userId = taskQueue.userId,
                                                taskId = taskQueue.idAtServer,
                                                uuid = id,
                                                date = Date(),
                                                description = "User has changed group"
                                            )
                                        realm.appendWhisperLog(log)
                                        // find new document type
                                        val documentType = group?.let { grp ->
                                            grp.documentTypes?.firstOrNull {
                                                // The default template is tried first, else the
                                                // first type not marked old. Example:
                                                // defaultTemplateId 7 with types 5 (old) and 9 picks
                                                // 7 when present; when 7 is absent it picks 9.
                                                it.id == grp.defaultTemplateId
                                            }
                                                ?: grp.documentTypes?.firstOrNull { !it.old }
                                        }
                                        // update document type
                                        taskQueue.documentType = documentType
                                        // A second log entry records the document-type change
                                        // separately from the group change.
                                        val logD =
                                            WhisperLog(
                                                userId = taskQueue.userId,
                                                taskId = taskQueue.idAtServer,
                                                uuid = id,
                                                date = Date(),
                                                description = "User has changed document from group sync"
                                            )
                                        realm.appendWhisperLog(logD)
                                    }
                                    stop()
                                }
                            // Closed before the network call; the sync opens its own Realm
                            // instance once the response has been read.
                            realm.close()

                            // refresh the document types of the new group from the server
                            syncDocumentTypeWhenGroupChange(token, groupId, oldDefaultTemplateId,id)
                            // Ends run after the sync, which posts its own callbacks for success
                            // and failure.
                            return
                        }
                        // Document type change, chosen from the task's current group only.
                        FieldType.DOCUMENT_TYPE -> {
                            // Hard cast as in the group branch; -1 clears the document type, any
                            // other id is looked up in the group.
                            val documentTypeId = value as Int
                            Realm.getDefaultInstance().let { realm ->
                                FirebasePerformance.getInstance()
                                    .newTrace(getCurrentClassAndMethodNames())
                                    .apply {
                                        start()
                                        realm.executeTransaction {
                                            // retrieve task queue
                                            val taskQueue = realm.getTaskQueue(id)

                                            taskQueue?.apply {
                                                // update document type
                                                if (documentTypeId != -1) {
                                                    val group = this.group
                                                    // Matches the id in the task's group, falling back
                                                    // to the group's first type, old or not; with no
                                                    // group the document type becomes null. Example: id
                                                    // 4 with group types 2 and 6 selects 2.
                                                    val documentType =
                                                        group?.documentTypes?.firstOrNull { dt -> dt.id == documentTypeId }
                                                            ?: group?.documentTypes?.firstOrNull()
                                                    this.documentType = documentType
                                                } else {
                                                    this.documentType = null
                                                }

                                                // Logged only when the task queue exists, inside the
                                                // same transaction as the change.
                                                val log =
                                                    WhisperLog(
                                                        userId = taskQueue.userId,
                                                        taskId = taskQueue.idAtServer,
                                                        uuid = id,
                                                        date = Date(),
                                                        description = "User changed document type"
                                                    )
                                                realm.appendWhisperLog(log)
                                            }
                                        }
                                        stop()
                                    }
                                realm.close()
                                // Refresh posted for each id, even when no task queue matched.
                                notifyTaskQueueUpdated()
                            }
                        }
                        // Upload status change, copied to the task record as well.
                        FieldType.UPLOAD_STATUS -> {
                            Realm.getDefaultInstance().let { realm ->
                                FirebasePerformance.getInstance()
                                    .newTrace(getCurrentClassAndMethodNames())
                                    .apply {
                                        start()
                                        realm.executeTransaction {
                                            // retrieve task queue
                                            val taskQueue = realm.getTaskQueue(id)

                                            // update upload status
                                            taskQueue?.apply {
                                                // The cast happens inside the transaction; a non-Int
                                                // value throws there, Realm cancels the transaction
                                                // and rethrows, and the outer catch logs it.
                                                uploadStatus = value as Int

                                                // The task found by queryTaskFromAll gets the same
                                                // status, keeping both records in step; a missing
                                                // task is simply skipped.
                                                val task = realm.queryTaskFromAll(id)
                                                task?.apply {
                                                    uploadStatus = taskQueue.uploadStatus
                                                }
                                            }
                                        }
                                        stop()
                                    }
                                realm.close()
                                notifyTaskQueueUpdated()
                            }
                        }
                        // Note change; the value must be a String, otherwise the outer catch logs
                        // the thrown exception.
                        FieldType.NOTE -> {
                            // validate
                            val note = value as? String
                                ?: throw IllegalArgumentException("value is not a Integer")
                            Realm.getDefaultInstance().let { realm ->
                                FirebasePerformance.getInstance()
                                    .newTrace(getCurrentClassAndMethodNames())
                                    .apply {
                                        start()
                                        // The note and the task's hasNotes flag are written in one
                                        // transaction. Example: an empty note clears the text and
                                        // sets hasNotes to false; any other text sets it to true.
                                        realm.executeTransaction { realm.getTaskQueue(id)?.note = note
                                            // update has note status
                                            realm.queryTaskOfUuid(id)?.hasNotes = note.isNotEmpty()
                                        }
                                        stop()
                                    }
                                realm.close()
                            }

                            notifyTaskQueueUpdated()
                            // Moves to the next id, so every listed id gets the new note.
                            continue
                        }
                        // Inserts an attachment; a value of any other type makes this branch do
                        // nothing and post no callback.
                        FieldType.INSERT_ATTACHMENT -> {
                            (value as? TaskAttachment)?.apply attachment@{
                                Realm.getDefaultInstance().let { realm ->
                                   FirebasePerformance.getInstance()
                                        .newTrace(getCurrentClassAndMethodNames())
                                        .apply {
                                            start()
                                            realm.executeTransaction {
                                                // get valid user
                                                val user = realm.loadValidUser()
                                                // No valid user: nothing is written, but the
                                                // inserted callback below is still posted.
                                                if (user == null) {
                                                    return@executeTransaction
                                                }

                                                // get local attachments
                                                val allAttachments =
                                                    findLocalTaskAttachments(realm, user.id)
                                                val localAttachments =
                                                    allAttachments.map { it.id }
                                                // Local attachments get negative ids counting down.
                                                // Example: a last local id of -3 gives -4; no local
                                                // attachments, or a last id of 0 or more, gives -1.
                                                val localId = localAttachments.lastOrNull() ?: 0

                                                // setup local attachment id (start with negative value)
                                                this@attachment.id = if (localId >= 0) -1 else localId - 1

                                                // add attachment to task queue
                                                val taskQueue = realm.getTaskQueue(id)
                                                // Linked through the task queue's attachment list; a
                                                // missing task queue leaves the attachment unlinked,
                                                // while hasAttachments is still set on a matching
                                                // task.
                                                taskQueue?.apply {
                                                    // add attachment to this task queue
                                                    taskAttachments?.add(this@attachment)
                                                }

                                                // mark this task has attachments
                                                realm.queryTaskOfUuid(id)?.hasAttachments =
                                                    true
                                            }
                                            stop()
                                        }
                                    realm.close()
                                }

                                // Posted once per id, whether or not the transaction wrote
                                // anything.
                                taskQueueAttachmentInserted()

                            }
                        }
                        // Removes one attachment by its id from the task queue; the value must be
                        // a TaskAttachmentDelete, otherwise nothing happens and no callback is
                        // posted.
                        FieldType.REMOVE_ATTACHMENT -> {
                            (value as? TaskAttachmentDelete)?.apply taskAttachmentDelete@{
                                Realm.getDefaultInstance().let { realm ->
                                    FirebasePerformance.getInstance()
                                        .newTrace(getCurrentClassAndMethodNames())
                                        .apply {
                                            start()
                                            realm.executeTransaction {
                                                val taskQueue = realm.getTaskQueue(id)
                                                // Only attachments already in this task queue's list
                                                // can match; an unknown id deletes nothing.
                                                val attachment = taskQueue?.taskAttachments?.find {
                                                    it.id == this@taskAttachmentDelete.taskAttachmentId
                                                }
                                                // The file name is read and the file deleted before
                                                // deleteFromRealm, after which the Realm object can
                                                // no longer be read.
                                                attachment?.apply {
                                                    // delete physic file
                                                    deleteTaskAttachmentFile(this@taskAttachmentDelete.directory,
                                                        fileName)

                                                    // remove attachment from document
                                                    taskQueue?.taskAttachments?.remove(this)

                                                    //remove from realm
                                                    this.deleteFromRealm()
                                                }

                                                // setup attachment virtual field
                                                realm.queryTaskOfUuid(id)?.hasAttachments =
                                                    taskQueue?.taskAttachments?.isNotEmpty()
                                                        ?: false
                                            }
                                            stop()
                                        }
                                    realm.close()
                                }

                                // Posted per id even when no attachment matched; by then
                                // hasAttachments has been recomputed from the remaining list, and
                                // is false when the list is missing.
                                taskQueueAttachmentRemoved()
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Ends processing for all remaining ids; when no emitter is set, the exception is
            // dropped without any callback.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Fetches the document types of groupId with the user's token, stores them, and chooses the
     * task's document type again; each handled outcome is reported through callbacks instead of
     * being thrown to run.
     */
    private fun syncDocumentTypeWhenGroupChange(token:String,
                                                groupId:Int,
                                                oldDefaultTemplateId:Int,
                                                uuid: String) {
        // With no client manager the sync is skipped and no callback is posted.
        okHttpClientManager?.let { okHttpManager ->
            val client = okHttpManager.instance
            // The group id is formatted into the document-type URL template.
            val url = String.format(URL.value(URL.DOCUMENT_TYPE), groupId)
            val headers = mapOf("Authorization" to bearer(token))

            try {
                val request = buildRequest(url, headers).build()
                // Synchronous call traced by Firebase Performance; it blocks this thread until a
                // response arrives or an exception is thrown.
                val response = FirebasePerfOkHttpClient.execute(client.newCall(request))
                // A response without a body posts no callback.
                response.body?.also { body ->
                    // success response
                    if (response.isSuccessful) {
                        // Parsing and storing share one try, so a malformed body or a Realm
                        // failure is mapped to a code the same way as a network error.
                        try {
                            // convert json to object
                            val result = mapListDocumentType(body.source())
                             Realm.getDefaultInstance().let { realm ->
                                    FirebasePerformance.getInstance()
                                        .newTrace(getCurrentClassAndMethodNames())
                                        .apply {
                                            start()
                                            // Stores the fetched list for the group, passing the
                                            // user's current document type id, or 0 when the user
                                            // has none.
                                            realm.executeTransaction {
                                                // find valid user
                                                val user = realm.loadValidUser()
                                                // store the new document types of the group
                                                realm.updateDocumentType(groupId,
                                                    result,
                                                    user?.documentType?.id ?: 0)

                                                val taskQueue = realm.getTaskQueue(uuid)

                                                // The task queue may be gone by the time the
                                                // response arrives; then nothing else is written,
                                                // but the refresh below is still posted.
                                                if (taskQueue == null) {
                                                    return@executeTransaction
                                                }


                                                    // Only an active group with this id is used;
                                                    // otherwise the chain below yields null and the
                                                    // document type is cleared.
                                                    val group = user?.groups?.filter { !it.old }
                                                        ?.firstOrNull { it.id == groupId }
                                                    // Preferred id: the user's own document type, then
                                                    // the group's default template, then -1, which
                                                    // matches nothing. Example: no user type and default
                                                    // template 7 looks for 7 among non-old types; if 7
                                                    // is missing or old, the first non-old type is
                                                    // chosen.
                                                    var documentTypeId = user?.documentType?.id ?: group?.defaultTemplateId ?: -1

                                                        // find new document type
                                                        val documentType =
                                                            group?.documentTypes?.filter { !it.old }
                                                                ?.let {
                                                                    // find document type by documentTypeId
                                                                    var dt =
                                                                        it.firstOrNull { d ->
                                                                            d.id == documentTypeId && !d.old
                                                                        }
                                                                    // if dt is null; find selected document type
                                                                    if (dt == null) {
                                                                        val currentDocumentType =
                                                                            user?.documentType
                                                                        dt =
                                                                            it.firstOrNull { d ->
                                                                                currentDocumentType != null && d.id == currentDocumentType.id && !d.old
                                                                            }
                                                                        // if dt is null; find first document type
                                                                        if (dt == null) {
                                                                            // Last fallback: the first non-old type, or null
                                                                            // when the group has none left.
                                                                            dt =
                                                                                it.firstOrNull { d -> !d.old }
                                                                        }
                                                                    }

                                                                    dt
                                                                }
                                                        // update document type
                                                        taskQueue.documentType = documentType
                                                        // The sync's choice is logged like a manual change,
                                                        // inside the same transaction.
                                                        val log =
                                                            WhisperLog(
                                                                userId = taskQueue.userId,
                                                                taskId = taskQueue.idAtServer,
                                                                uuid = uuid,
                                                                date = Date(),
                                                                description = "User changed document type from group sync"
                                                            )
                                                        realm.appendWhisperLog(log)

                                            }
                                            stop()
                                        }
                                    realm.close()
                                }

                            // Posted after a successful sync whether or not a task queue was
                            // found.
                            notifyTaskQueueUpdated()
                        } catch (e: Exception) {
                            // map the exception to an error code
                            val ex = when (e) {
                                is SocketTimeoutException,
                                is InterruptedIOException,
                                -> 602
                                is UnknownHostException -> 601
                                is IOException -> 600
                                else -> -1
                            }

                            // The code chosen above maps timeouts and interrupted reads to 602,
                            // unknown host to 601, other I/O errors to 600 and anything else to
                            // -1; the specific checks come before IOException because both are
                            // IOException subclasses and would otherwise become 600.
                            val ms = ErrorMessage(
                                ex,
                                ex,
                                "Error code: $ex, Message: ${e.message
                                    ?: ""}"
                            )

                            // Codes 600 to 602 post a refresh; -1, from a parsing or Realm
                            // failure, posts nothing.
                            when (ms.code) {
                                401 -> {
                                    invalidateAllUsers()
                                    notifyInvalidToken()
                                }
                                601,
                                602,
                                600,
                                -> notifyTaskQueueUpdated()
                            }
                        }
                    } else {
                        // retrieve code and body from response
                        val httpCode = response.code
                        // Non-success response: the body is read as text to extract an error code.
                        try {
                            // Reading may fail with an I/O error, which the catch of this try maps
                            // to a code.
                            val bodyString = body.source().readUtf8()

                            // contains json format
                            if (bodyString.contains("{")) {
                                // A body containing a brace is parsed as JSON into an
                                // ErrorMessage; any other text keeps the HTTP status as its code.
                                try {
                                    val message =
                                        mapErrorMessage(httpCode, bodyString)

                                    message?.let {
                                        // A parsed code of 0 takes the HTTP status instead.
                                        // Example: a 401 response whose JSON gives code 0 becomes
                                        // 401 and triggers invalidateAllUsers and the
                                        // invalid-token callback.
                                        if (it.code == 0) {
                                            it.code = httpCode
                                        }

                                        // Only 401 and 600 to 602 lead to a callback; any other
                                        // code, such as 500, posts nothing.
                                        when (it.code) {
                                            401 -> {
                                                invalidateAllUsers()
                                                notifyInvalidToken()
                                            }
                                            601,
                                            602,
                                            600,
                                            -> notifyTaskQueueUpdated()
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Parsing failures are mapped with the same table as network
                                    // errors.
                                    val ex = when (e) {
                                        is SocketTimeoutException,
                                        is InterruptedIOException,
                                        -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }

                                    val ms = ErrorMessage(
                                        ex,
                                        ex,
                                        "Error code: $ex, Message: ${e.message
                                            ?: ""}"
                                    )

                                    when (ms.code) {
                                        401 -> {
                                            invalidateAllUsers()
                                            notifyInvalidToken()
                                        }
                                        601,
                                        602,
                                        600,
                                        -> notifyTaskQueueUpdated()
                                    }
                                }
                            } else {
                                // does not contain json format
                                val code = ErrorMessage(httpCode, httpCode, bodyString).code
                                // Plain-text error body: the HTTP status decides; 401 invalidates
                                // all users before posting the invalid-token callback.
                                when (code) {
                                    401 -> {
                                        invalidateAllUsers()
                                        notifyInvalidToken()
                                    }
                                    601,
                                    602,
                                    600,
                                    -> notifyTaskQueueUpdated()
                                }
                            }
                        } catch (e: Exception) {
                            val ex = when (e) {
                                is SocketTimeoutException,
                                is InterruptedIOException,
                                -> 602
                                is UnknownHostException -> 601
                                is IOException -> 600
                                else -> -1
                            }

                            val ms = ErrorMessage(
                                ex,
                                ex,
                                "Error code: $ex, Message: ${e.message
                                    ?: ""}"
                            )

                            when (ms.code) {
                                401 -> {
                                    invalidateAllUsers()
                                    notifyInvalidToken()
                                }
                                601,
                                602,
                                600,
                                -> notifyTaskQueueUpdated()
                            }
                        }
                    }
                    // Reached after either branch, because each one catches its own exceptions, so
                    // the body is released once it has been handled.
                    body.close()
                }
            } catch (e: Exception) {
                // Failures before the body is handled, such as building the request or the call
                // itself, are mapped here; a timeout yields 602 and a refresh callback, an unknown
                // host yields 601.
                val ex = when (e) {
                    is SocketTimeoutException,
                    is InterruptedIOException,
                    -> 602
                    is UnknownHostException -> 601
                    is IOException -> 600
                    else -> -1
                }

                val ms = ErrorMessage(
                    ex, ex, "Error code: $ex, Message: ${e.message
                        ?: ""}"
                )
                when (ms.code) {
                    401 -> {
                        invalidateAllUsers()
                        notifyInvalidToken()
                    }
                    601,
                    602,
                    600,
                    -> notifyTaskQueueUpdated()
                }
            }
        }
    }

    /**
     * Each notifier posts to the main-thread dispatcher and reads callback only when the posted
     * block runs; with no callback set, nothing is delivered. The Boolean from post is passed
     * through and ignored by callers in this class.
     */
    private fun notifyTaskQueueUpdated(): Boolean =
        mainThread.post {
            callback?.taskQueueUpdated()
        }

    /**
     * Posted once per id after an attachment insert, even when nothing was written.
     */
    private fun taskQueueAttachmentInserted(): Boolean =
        mainThread.post {
            callback?.taskQueueAttachmentInserted()
        }

    /**
     * Posted once per id after an attachment removal attempt.
     */
    private fun taskQueueAttachmentRemoved(): Boolean =
        mainThread.post {
            callback?.taskQueueAttachmentRemoved()
        }
    /**
     * Posted right after invalidateAllUsers whenever a handled error resolves to code 401.
     */
    private fun notifyInvalidToken(): Boolean =
        mainThread.post {
            callback?.onInvalidToken()
        }
}
