/*
 * Repairs and updates the upload state kept in the default Realm for task queue entries and their
 * matching tasks, which are paired by uuid or by server id. Each public step opens its own Realm,
 * does its writes, and closes the Realm again. The exception is the three-argument
 * updateUploadStatus, which needs a write transaction that the caller already holds. Most steps
 * run all their writes in one transaction inside a performance trace. The status work moves stuck
 * in-progress states to error states, marks uploads complete, resets tasks, or deletes a queue
 * entry together with its task and linked objects.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import io.realm.Realm
import io.realm.Sort
import java.io.File
import java.util.Date

/**
 * Returns the uuids of tasks whose status it moved to an error or not-notified state, and skips
 * any uuid in tasksUploadingTranscoding. With no valid user or no queue entries it returns an
 * empty list. If anything throws, it returns the uuids collected before the failure.
 */
internal fun updateInvalidTask(
    masterFileDir: String,
    tasksUploadingTranscoding: List<String>
): List<String> {
    val uuidList = mutableListOf<String>()
    // Declared outside the try so the catch block can cancel an open transaction and close the
    // Realm.
    var openRealm: Realm? = null
    try {
        val realm = Realm.getDefaultInstance()
        openRealm = realm
        // A missing user maps to -1, which ends the run before any query.
        val userId = loadValidUser(realm)?.id ?: -1
        if (userId == -1) {
            realm.close()
            return uuidList
        }

        // database queries
        val allTaskQueues = getTaskQueueUserId(realm, userId)
        if (allTaskQueues == null || allTaskQueues.isEmpty()) {
            realm.close()
            return uuidList
        }

        // Maps each entry's uuid to its position, so a task finds its entry without a search. If
        // two entries share a uuid, toMap keeps the later index.
        val dbUuid = allTaskQueues.mapIndexed { index, taskQueue -> Pair(taskQueue.uuid, index) }
            .toMap()

        val tasks = queryAllTasksOfUserNonEmptyUuid(realm, userId)

        // tasks fixing
        tasks.forEach { task ->
            val uuid = task.uuid
            // Tasks without a uuid are skipped, as are statuses not matched below.
            if (uuid != null && !tasksUploadingTranscoding.contains(uuid)) {
                val localIndex = dbUuid[uuid]
                val localTaskQueue = localIndex?.let { allTaskQueues.getOrNull(it) }

                when (task.uploadStatus) {

                    // Bugged upload: ask for complete
                    UploadStatus.UPLOADING.value -> {
                        // Records whether the task was marked as needing completion in the branch
                        // above, so that status is not overwritten with an upload error.
                        var askForComplete = false
                        realm.beginTransaction()
                        localTaskQueue?.let { taskQueue ->
                            val masterFile = File(masterFileDir)
                            val audioRecordedFile = File(masterFile, nameOfMasterFile(uuid))
                            // The sent length is partsSent times a fixed constant: partsSent 3
                            // gives 15728640, so a 15000000-byte file counts as fully sent. A
                            // missing file has length 0, so it always passes this check.
                            val lengthSentInAllParts = taskQueue.partsSent * 5242880L

                            if (lengthSentInAllParts >= audioRecordedFile.length()) {
                                task.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value
                                taskQueue.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value
                                askForComplete = true
                            }
                        }

                        // A task with no matching queue entry always ends up here as UPLOAD_ERROR.
                        if (!askForComplete) {
                            if (task.isValid) {
                                task.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                            }
                            localTaskQueue?.let { taskQueue ->
                                if (taskQueue.isValid) {
                                    taskQueue.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                                }
                            }
                        }

                        // Uses an explicit begin and commit. If anything throws before the commit,
                        // the catch block cancels the transaction.
                        realm.commitTransaction()
                        uuidList.add(uuid)
                    }
                    // Pendent transaction
                    UploadStatus.UPLOAD_PENDENT.value -> {
                        // Each task is written in its own transaction. An exception on a later
                        // task leaves earlier tasks committed and their uuids in the list.
                        realm.executeTransaction {
                            task.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                            localTaskQueue?.let { taskQueue ->
                                taskQueue.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                            }
                        }
                        uuidList.add(uuid)
                    }
                    // Pendent notification
                    UploadStatus.UPLOADED_NEEDS_NOTIFY.value -> {
                        realm.executeTransaction {
                            task.uploadStatus = UploadStatus.UPLOAD_NOT_NOTIFIED.value
                            localTaskQueue?.let { taskQueue ->
                                taskQueue.uploadStatus = UploadStatus.UPLOAD_NOT_NOTIFIED.value
                            }
                        }
                        uuidList.add(uuid)
                    }
                    // Requires complete
                    UploadStatus.UPLOAD_NEEDS_COMPLETE.value -> {
                        realm.executeTransaction {
                            task.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value
                            localTaskQueue?.let { taskQueue ->
                                taskQueue.uploadStatus = UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value
                            }
                        }
                        uuidList.add(uuid)
                    }
                    // Requires update transcoding status
                    UploadStatus.TRANSCODING.value -> {
                        realm.executeTransaction {
                            task.uploadStatus = UploadStatus.TRANSCODING_ERROR.value
                            localTaskQueue?.let {
                                it.uploadStatus = UploadStatus.TRANSCODING_ERROR.value
                            }
                        }
                        uuidList.add(uuid)
                    }
                }
            }
        }

        // Closed on the normal path only; on failure the catch block closes it.
        realm.close()
    } catch (exception: Exception) {
        openRealm?.let {
            if (it.isInTransaction) it.cancelTransaction()
            if (!it.isClosed) it.close()
        }
        LoggerDelegate.emitter?.invoke(exception)
    }
    return uuidList
}

/**
 * Marks the queue entry and its task as uploaded and stores taskStatus and userId on the task. The
 * task is looked up by uuid first and by taskId only when no uuid matches; a missing entry or task
 * is skipped.
 */
internal fun completeUpload(uuid: String, taskId: Int, taskStatus: String, userId: Int) {
    val realm = Realm.getDefaultInstance()

    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()

    realm.executeTransaction {
        val taskQueue = getTaskQueue(it, uuid)
        taskQueue?.uploadStatus = UploadStatus.UPLOADED.value

        var dbTask = queryTaskOfUuid(it, uuid)
        if (dbTask == null) {
            dbTask = queryTaskOfId(it, taskId)
        }

        dbTask?.let { task ->
            task.uploadStatus = UploadStatus.UPLOADED.value
            task.status = taskStatus
            task.userId = userId
            it.copyToRealmOrUpdate(task)
        }
    }

    trace.stop()
    realm.close()
}

/**
 * Must be called inside a write transaction on realm. It does nothing when no queue entry has this
 * uuid. The task is found by the entry's server id when that id is zero or more, and by uuid
 * otherwise.
 */
internal fun updateUploadStatus(realm: Realm, uuid: String, uploadStatus: Int) {
    val taskQueue = getTaskQueue(realm, uuid)
    taskQueue?.let {
        it.uploadStatus = uploadStatus
        val taskQueueIdAtServer = it.idAtServer
        val task = if (taskQueueIdAtServer >= 0) {
            queryTaskOfId(realm, taskQueueIdAtServer)
        } else {
            queryTaskOfUuid(realm, uuid)
        }

        task?.uploadStatus = uploadStatus
    }
}

/**
 * Supplies the Realm and the transaction that the overload above requires.
 */
internal fun updateUploadStatus(uuid: String, uploadStatus: Int) {
    val realm = Realm.getDefaultInstance()

    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()

    realm.executeTransaction {
        updateUploadStatus(realm, uuid, uploadStatus)
    }

    trace.stop()
    realm.close()
}

/**
 * Hands every task to resetTasksOnDatabase in a single transaction.
 */
internal fun forceResetInvalidTasks() {
    val realm = Realm.getDefaultInstance()

    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()

    realm.executeTransaction {
        val allTasks = queryAllTasks(realm)
        resetTasksOnDatabase(realm, allTasks)
    }

    trace.stop()
    realm.close()
}

/**
 * Returns true only when a queue entry with this uuid exists. An oldTaskId of -1 or below falls
 * back to the entry's server id.
 */
internal fun resetTask(uuid: String, oldTaskId: Int): Boolean {
    var result = false

    val realm = Realm.getDefaultInstance()

    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()

    realm.executeTransaction {
        val taskQueue = getTaskQueue(it, uuid)
        taskQueue?.let { queue ->
            var taskIdAtServer = oldTaskId
            if (taskIdAtServer <= -1) {
                taskIdAtServer = queue.idAtServer
            }

            val tasks = realm.where(Task::class.java)
            // One below the highest task id, or -1 when there are no tasks.
            val temporaryId = (tasks.sort("id", Sort.DESCENDING).max("id")?.toInt() ?: 0) - 1
            var validTemporaryId = -1
            // Only a negative value reaches the entry. Highest id 10 gives 9, so the entry gets
            // -1; highest id -3 gives -4, so the entry gets -4.
            if (temporaryId < 0) {
                validTemporaryId = temporaryId
            }

            // Adds to the query built above. If no task has this id, only the queue entry is
            // reset.
            val dbTask = tasks.equalTo("id", taskIdAtServer).findFirst()
            dbTask?.reset(uuid)
            queue.reset(validTemporaryId)

            result = true
        }
    }

    trace.stop()
    realm.close()

    return result
}

/**
 * Deletes everything in one transaction. Failures go to the logger emitter instead of being
 * thrown, but the trace and Realm are then left unstopped and open.
 */
internal fun deleteTask(uuid: String) {
    try {
        val realm = Realm.getDefaultInstance()

        val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()

        realm.executeTransaction {
            val dbTaskQueue = getTaskQueue(it, uuid)
            dbTaskQueue?.let { taskQueue ->
                if (taskQueue.isValid) {
                    val log = WhisperLog(
                        userId = taskQueue.userId,
                        taskId = taskQueue.idAtServer,
                        uuid = uuid,
                        date = Date(),
                        description = "User deleted task"
                    )
                    it.appendWhisperLog(log)
                }

                // Linked objects are removed before the entry, because a deleted Realm object's
                // fields can no longer be read.
                taskQueue.subject?.deleteFromRealm()
                taskQueue.layers.deleteAllFromRealm()
                taskQueue.taskAttachments.deleteAllFromRealm()

                taskQueue.deleteFromRealm()
            }

            // The task is looked up by uuid even when no queue entry was found, so an orphan task
            // is still removed.
            val dbTask = queryTaskOfUuid(it, uuid)
            dbTask?.let { task ->
                task.latestTranscription?.deleteFromRealm()
                task.audioMeta?.deleteFromRealm()
                task.deleteFromRealm()
            }
        }

        trace.stop()
        realm.close()
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}
