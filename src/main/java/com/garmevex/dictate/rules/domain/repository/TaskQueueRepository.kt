/*
 * Reads and updates TaskQueue records in Realm, covering lookups of a user's pending, invalid or
 * failed tasks and status writers for the upload flow. Query helpers take the caller's Realm and
 * leave it open. The writers that take only a uuid open the default instance, run one transaction
 * timed by a Firebase Performance trace, and close it. Upload failures raise uploadRetry until
 * notifyErrorOrInvalidate hits its limit, which then writes the final status on the task and on
 * the record queryTaskFromAll returns. Functions that delete or edit managed objects expect the
 * passed Realm to be in a transaction.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.RealmETag
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.helper.closeIfNeeded

import io.realm.RealmQuery
import io.realm.Realm
import io.realm.RealmResults

import java.util.Date

/**
 * Collects attachments of the user's tasks that are completed and marked UPLOADED but whose own
 * upload has not finished. The result is returned as unmanaged copies from copyFromRealm, so it
 * stays readable after the Realm closes. A null result set yields an empty list.
 */
fun findPendingTaskAttachmentsUploadedTaskQueue(realm: Realm, userId: Int): List<TaskAttachment> =
    mutableListOf<TaskAttachment>().apply {
        getTaskQueueUserId(realm, userId)
            ?.filter {
                it.completed && it.uploadStatus == UploadStatus.UPLOADED.value
            }
            ?.forEach {
                this.addAll(it.taskAttachments)
            }
    }
        .filter { it.uploadStatus != TaskAttachmentUploadStatus.UPLOADED.value }
        .map { realm.copyFromRealm(it) }
;

/**
 * Base query for not-ready tasks of one user, narrowed further by the caller.
 */
private fun getInvalidTaskQueue(realm: Realm, userId: Int): RealmQuery<TaskQueue> = realm.where(TaskQueue::class.java)
    .equalTo("uploadStatus", UploadStatus.NOT_READY.value)
    .equalTo("userId", userId);

/**
 * Deletes managed objects, so it must run inside a transaction on realm, as the overload below
 * provides. Deletions happen only when the query finds at least two not-ready tasks with no
 * layers. With zero or one match, nothing is removed.
 */
fun deleteInvalidPendentTaskQueue(realm: Realm, userId: Int) {
    val tasksToDelete = getInvalidTaskQueue(realm, userId)
        .isEmpty("layers")
        .findAll()
    val allTasksOfUser = queryAllTasksOfUser(realm, userId)

    if (tasksToDelete.size > 1) {
        try {
            tasksToDelete.mapNotNull { it }.forEach { taskQueueWorkingSet ->

                allTasksOfUser.firstOrNull {
                    it.uuid == taskQueueWorkingSet.uuid
                }
                    ?.deleteFromRealm()
                taskQueueWorkingSet.deleteFromRealm()
            }
        } catch (e: Exception) {
            // Errors go to the logger hook if one is set, and the loop stops at the first failure.
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}

fun deleteInvalidPendentTaskQueue(realm: Realm) {
    try {
        // Wraps the cleanup in a transaction for the current valid user. It does nothing when
        // loadValidUser returns null.
        realm.executeTransaction {
            loadValidUser(realm)?.let { user ->
                deleteInvalidPendentTaskQueue(realm, user.id)
            }
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}

fun findPendentTaskQueue(realm: Realm, userId: Int, found: (TaskQueue) -> Unit) {
    // Refresh first so that writes committed on other threads are visible before the lookup.
    realm.refresh()
    val ret = findPendentTaskQueue(realm, userId)
    ret?.let {
        found.invoke(ret)
    }
}

fun findPendentTaskQueue(realm: Realm, userId: Int): TaskQueue? {
    // A negative id means no user, so the search is skipped.
    if (userId < 0) return null

    // An empty TaskQueue table short-circuits to null before any filter is built.
    realm.where(TaskQueue::class.java)
        .takeIf { it.count() != 0L }
        ?.apply {
            equalTo("uploadStatus", UploadStatus.NOT_READY.value)
            equalTo("userId", userId)
            equalTo("completed", false)
            // A not-ready, incomplete task counts as pending only if it has at least one layer or
            // a subject.
            beginGroup()
            isNotEmpty("layers")
            or()
            isNotNull("subject")
            endGroup()
        }
        ?.findFirst()
        ?.let {
            return it
        }
    return null
}

fun getTaskQueue(realm: Realm?, uuid: String): TaskQueue? =
    realm?.where(TaskQueue::class.java)?.equalTo("uuid", uuid)?.findFirst();

fun getTaskQueue(realm: Realm?, idAtServer: Int): TaskQueue? =
    realm?.where(TaskQueue::class.java)
        ?.equalTo("idAtServer", idAtServer)
        ?.findFirst();

/**
 * Returns every task of the user regardless of status, or null when realm is null.
 */
fun getTaskQueueUserId(realm: Realm?, userId: Int): RealmResults<TaskQueue>? =
    realm?.where(TaskQueue::class.java)?.equalTo("userId", userId)?.findAll();

fun getTaskQueueForTaskIds(realm: Realm?, taskIds: Array<Int>): RealmResults<TaskQueue>? =
    realm?.where(TaskQueue::class.java)?.`in`("idAtServer", taskIds)?.findAll();


fun updateTaskQueue(realm: Realm, userId: Int, uuid: String, fileName: String) {
    // Silently does nothing outside a transaction, because the writes below need one.
    if (realm.isInTransaction.not()) return

    getTaskQueue(realm, uuid)?.let { taskQueue ->
        if (taskQueue.idAtServer <= -1) {
            taskQueue.idAtServer = userId
        }
        taskQueue.taskAttachments.forEach {
            it.taskId = userId
        }
        // An existing file name wins, and the argument is used only when the stored one is empty.
        if (taskQueue.fileName.isEmpty())
            taskQueue.fileName = fileName;

        taskQueue.uploadStatus = UploadStatus.UPLOADING.value
    }
}

fun logTaskLoaded(taskQueue: TaskQueue) {
    try {
        // Fields are read into locals before the async write because a managed object cannot be
        // used on the background thread.
        if (taskQueue.isValid.not()) return
        val userId = taskQueue.userId
        val idAtServer = taskQueue.idAtServer
        val uuid = taskQueue.uuid
        val realm = Realm.getDefaultInstance()

        realm.executeTransactionAsync(
            {
                it.appendWhisperLog(
                    WhisperLog(
                        userId = userId,
                        taskId = idAtServer,
                        uuid = uuid,
                        date = Date(), description = "User loaded task"
                    )
                )
            },
            {
                // The instance opened above is closed from both the success and error callbacks.
                realm.close()
            },
            {
                realm.close()
            })

    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}


fun notifyErrorOrInvalidate(
    uuid: String,
    newUploadStatus: Int,
    acceptRetry: (() -> Unit)? = null,
    invalidateTask: (() -> Unit)? = null
) {
    // Stays 0 if the task is missing, which sends control down the retry branch.
    var oldUploadRetry = 0
    Realm.getDefaultInstance()?.let { realm ->
        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction {
            getTaskQueue(realm, uuid)?.let { taskQueue ->
                taskQueue.uploadRetry = taskQueue.uploadRetry.inc()
                oldUploadRetry = taskQueue.uploadRetry
            }
        }
        trace.stop()
        realm.close()
    }

    when {
        // The counter is read after the increment. A stored 58 becomes 59 and retries, while a
        // stored 59 becomes 60 and invalidates. The retry path blocks the calling thread for five
        // seconds before acceptRetry runs.
        oldUploadRetry < 60 -> {
            Thread.sleep(5 * 1000L)
            acceptRetry?.invoke()
        }
        else -> {
            Realm.getDefaultInstance()?.let { realm ->
                val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                trace.start()
                realm.executeTransaction {

                    getTaskQueue(realm, uuid)?.let { taskQueue ->
                        taskQueue.uploadRetry = 0
                        taskQueue.uploadStatus = newUploadStatus
                    }
                    queryTaskFromAll(realm, uuid)?.let {
                        it.uploadStatus = newUploadStatus
                    }
                }
                trace.stop()
                realm.close()
            }
            invalidateTask?.invoke()
        }
    }
}

/**
 * Marks the task as UPLOAD_ERROR straight away and counts the attempt, with no retry limit
 * applied.
 */
fun notifyErrorUpload(uuid: String) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {

        getTaskQueue(realm, uuid)?.let { taskQueue ->
            taskQueue.uploadRetry = taskQueue.uploadRetry.inc()
            taskQueue.uploadStatus = UploadStatus.UPLOAD_ERROR.value
        }
        queryTaskFromAll(realm, uuid)?.let {
            it.uploadStatus = UploadStatus.UPLOAD_ERROR.value
        }
    }
    trace.stop()
    realm.close()
}

fun resetRetryCount(uuid: String) {
    Realm.getDefaultInstance()?.let { realm ->
        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction {
            getTaskQueue(realm, uuid)?.let { taskQueue ->
                taskQueue.uploadRetry = 0
            }
        }
        trace.stop()
        realm.close()
    }
}

fun updateAudioSampleRate(uuid: String, sampleRate: Int) {
    val realm = Realm.getDefaultInstance()
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()
    realm.executeTransaction {
        getTaskQueue(realm, uuid)?.let { taskQueue ->
            taskQueue.audioSampleRate = sampleRate
        }
    }
    trace.stop()
    realm.close()
}

/**
 * Builds one readable line per task of the user. The stored uploadStatus is used as an index into
 * UploadStatus.values().
 */
fun mapAllTaskQueueJson(realm: Realm, userId: Int): List<String> {
    realm.refresh()

    return getTaskQueueUserId(realm, userId)?.map { taskQueue: TaskQueue ->
        "uuid: ${taskQueue.uuid} " +
                "UploadStatus: ${UploadStatus.values()[taskQueue.uploadStatus]}  " +
                "Completed: ${taskQueue.completed} " +
                "Has patient: ${taskQueue.subject != null} " +
                "Layer count: ${taskQueue.layers.size}"
    }
        ?: listOf()
}

fun updateUploadId(uuid: String, uploadId: String) {
    Realm.getDefaultInstance()?.let { realm ->
        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction {
            getTaskQueue(realm, uuid)?.let { taskQueue ->
                taskQueue.uploadId = uploadId
            }
        }
        trace.stop()
        realm.close()
    }
}

fun addETagIfPossible(uuid: String, realmETag: RealmETag) {
    Realm.getDefaultInstance()?.let { realm ->
        val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction {
            // Nothing is appended if no task has this uuid.
            getTaskQueue(realm, uuid)?.appendTag(realmETag)
        }
        trace.stop()
        realm.closeIfNeeded()
    }
}

/**
 * Finds the completed tasks that are pending, failed or need a complete task request
 * and passes their uuids to [found] in a single list, if there are any.
 */
fun findUploadErrorTasks(realm: Realm, userId: Int, found: (List<String>) -> Unit) {
    // Covers every status short of a finished upload, so in-progress and not-ready completed tasks
    // are reported too.
    val possibleErrors = arrayOf(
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
    realm.where(TaskQueue::class.java)
        .takeIf { it.count() != 0L }
        ?.apply {
            equalTo("userId", userId)
            equalTo("completed", true)
        }
        ?.findAll()
        ?.asSequence()
        ?.filter {
            possibleErrors.contains<Int>(it.uploadStatus)
        }
        ?.map { it.uuid }
        ?.toList()
        ?.let {
            // found is called only when at least one uuid matched.
            if (it.isNotEmpty()) {
                found.invoke(it)
            }
        }
}

/**
 * The JVM name differs from the top-level function because both would otherwise compile to a
 * static getTaskQueue(Realm, String).
 */
@JvmName("getTaskQueueOnRealm")
fun Realm.getTaskQueue(uuid: String) = getTaskQueue(this, uuid)

@JvmName("getTaskQueueOnRealm")
fun Realm.getTaskQueue(idAtServer: Int) = getTaskQueue(this, idAtServer)

/**
 * Receiver-style shortcut, renamed on the JVM for the same clash as above.
 */
@JvmName("getTaskQueueUserIdOnRealm")
fun Realm.getTaskQueueUserId(userId: Int) = getTaskQueueUserId(this, userId)
