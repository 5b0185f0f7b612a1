/*
 * Deletes queued tasks on a background runner. Callers set fileDir and append uuids, then call
 * execute, which schedules run. For each uuid, run removes the audio and attachment files, then
 * the Task and TaskQueue records with their related objects, and writes a WhisperLog entry for
 * each outcome. Each uuid is handled in its own try block, so an exception is passed to
 * LoggerDelegate and the loop moves on to the next uuid. Results reach the callback through
 * mainThread, and success is posted once the loop ends.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteAudioData
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.fileNameForTaskAttachment
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueueForTaskIds
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import java.io.File
import java.util.Date
import org.threeten.bp.Instant

class DeleteTaskInteractorImpl(interactorExecutor: InteractorRunner,
                               mainThread: Dispatcher,
                               okHttpClientManager: OkHttpClientManager
) : DeleteTaskInteractor,
    InteractorTask,
    InteractorImpl<DeleteTaskInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager)
{
    /**
     * Directory that holds the audio and attachment files; run will not start while it is empty.
     */
    private var _fileDir : String = ""
    /**
     * uuids queued for deletion, kept unique by appendTaskToDelete; entries stay in the list after
     * run returns.
     */
    private val uuidList : MutableList<String> = mutableListOf()

    override var fileDir: String
        get() {return _fileDir}
        set(value) { _fileDir = value}

    /**
     * Both notify helpers post to mainThread, so callback methods run on that dispatcher and not
     * on the worker thread; with a null callback the message is dropped.
     */
    private fun notifyError(message : ErrorMessage) {
        mainThread.post {
            callback?.notifyTaskDeleteError(message)
        }
    }
    private fun notifySuccess() {
        mainThread.post {
            callback?.notifyTaskDeleted()
        }
    }

    /**
     * The linear contains check keeps duplicates out: appending the same uuid twice leaves one
     * entry and gives one deletion pass.
     */
    override fun appendTaskToDelete(uuid: String) {
        if (!uuidList.contains(uuid)) {
            uuidList.add(uuid)
        }
    }

    /**
     * Resolves numeric task ids to TaskQueue rows in the default Realm and queues each row's uuid;
     * an exception goes only to LoggerDelegate.emitter, so the caller gets no signal that ids were
     * skipped.
     */
    override fun appendTasksToDelete(taskIds : IntArray) {
        try {
            val realm: Realm = Realm.getDefaultInstance()

            // toTypedArray boxes the IntArray into Array<Int> for the repository query; a null
            // result queues nothing.
            getTaskQueueForTaskIds(realm, taskIds.toTypedArray())?.forEach { taskQueue: TaskQueue ->
                appendTaskToDelete(taskQueue.uuid)
            }

            realm.close()
        } catch (exception: Exception) {
            LoggerDelegate.emitter?.invoke(exception)
        }
    }

    override fun run() {
        // The empty queue is checked before the empty directory, so when both are empty only the
        // uuid error is reported; both guards return before any Realm is opened.
        if (uuidList.isEmpty()) {
            notifyError(ErrorMessage(0, 0, "uuidList is empty, no tasks to delete"))
            return
        } else if (_fileDir.isEmpty()) {
            // _fileDir is empty on this branch, so isBlank() always prints true in this message.
            notifyError(ErrorMessage(0, 0, "File dir is empty (${_fileDir.isBlank()})"))
            return
        }

        // One Realm instance serves every uuid and every transaction, so run has to stay on one
        // thread until closeIfNeeded.
        val realm: Realm = Realm.getDefaultInstance()
        // Empty uuid strings are skipped without any log entry.
        uuidList.asSequence().filter { it.isNotEmpty() }.forEach { uuid ->
            try {
                // Set only inside the taskId transaction; while it stays false, the uuid-based
                // Task lookup further down runs as a fallback.
                var taskDeleted = false
                val user: User? = loadValidUser(realm)
                // -1 marks the case of no valid user and is written into the WhisperLog entries.
                val userId: Int = user?.id ?: -1

                //delete master file and all layer files
                val fileDirectory = File(_fileDir)
                // Audio files are removed before any database change; deletedCount is used only in
                // the log text written below.
                val deletedCount : Int = deleteAudioData(fileDirectory, uuid)

                val taskQueue : TaskQueue? = getTaskQueue(realm, uuid)
                if (taskQueue != null) {
                    // These values are read before the transaction for the log entry, the taskId
                    // lookup and the attachment file names.
                    val tqUserId : Int = taskQueue.userId
                    val tqTaskId : Int = taskQueue.idAtServer
                    val layerCount : Int = taskQueue.layers.count()
                    val attachmentList : List<String> = taskQueue.taskAttachments.map { it.uploadId }

                    //delete TaskAttachment files
                    if (attachmentList.isNotEmpty()) {
                        for (uploadId in attachmentList) {
                            // When fileNameForTaskAttachment returns null, that attachment's file
                            // is left in place.
                            val fileName : String? = fileNameForTaskAttachment(uploadId)
                            fileName?.let {
                                deleteTaskAttachmentFile(fileDirectory, it)
                            }
                        }
                    }

                    //delete Task (by taskId) and TaskQueue with their relationships
                    val trace : Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    // The trace, named after the current class and method, covers only the Realm
                    // transaction below.
                    trace.start()

                    // One transaction writes the log entry and deletes both Task and TaskQueue, so
                    // if the block throws, Realm rolls all of it back.
                    realm.executeTransaction {
                        realm.insert(WhisperLog(tqUserId, tqTaskId, uuid, Date(Instant.now().toEpochMilli()),
                            "Master file, layer file(s) and TaskQueue deleted, Layers delete expected: ${layerCount}, count files found and deleted: ${deletedCount}"))
                        //delete using taskId
                        if (tqTaskId > -1) {
                            // Child objects are deleted before the Task, and mergeFields before
                            // latestTranscription, because the links of an object deleted from
                            // Realm can no longer be read.
                            queryTaskOfId(realm, tqTaskId)?.let {
                                it.audio?.deleteFromRealm()
                                it.audioMeta?.deleteFromRealm()
                                it.latestTranscription?.mergeFields?.deleteFromRealm()
                                it.latestTranscription?.deleteFromRealm()
                                it.deleteFromRealm()
                                taskDeleted = true
                                realm.insert(WhisperLog(userId, tqTaskId, uuid, Date(Instant.now().toEpochMilli()),
                                    "Task deleted using taskId"))
                            }
                        }
                        // The TaskQueue is queried again inside the transaction; its subject,
                        // ETags, layers and attachments are removed before the row itself.
                        getTaskQueue(realm, uuid)?.let {
                            it.subject?.deleteFromRealm()

                            it.realmETags.deleteAllFromRealm()
                            it.layers.deleteAllFromRealm()
                            taskQueue.taskAttachments.deleteAllFromRealm()

                            it.deleteFromRealm()
                        }
                    }

                    trace.stop()
                }

                //log that no TaskQueue was found for this uuid
                if (taskQueue == null) {
                    // With no TaskQueue, only a not-found entry is logged here; taskDeleted is
                    // still false, so the uuid lookup below also runs.
                    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()

                    realm.executeTransaction {
                        realm.insert(
                            WhisperLog(userId, -1, uuid, Date(Instant.now().toEpochMilli()),
                                "TaskQueue not found, not deleted")
                        )
                    }

                    trace.stop()
                }

                //delete task by uuid if it was not deleted by taskId
                if (!taskDeleted) {
                    // This block runs when the taskId lookup found no Task, when taskQueue was
                    // null, or when tqTaskId was below 0. For example, tqTaskId -1 skips the id
                    // lookup, and the Task is then found here by uuid.
                    val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()

                    realm.executeTransaction {
                        //need to delete task and all task relationships
                        queryTaskOfUuid(realm, uuid)?.let {
                            // The id is read before deleteFromRealm, because a deleted Realm
                            // object can no longer be accessed.
                            val id = it.id
                            it.audio?.deleteFromRealm()
                            it.audioMeta?.deleteFromRealm()
                            it.latestTranscription?.mergeFields?.deleteFromRealm()
                            it.latestTranscription?.deleteFromRealm()
                            it.deleteFromRealm()
                            realm.insert(WhisperLog(userId, id, uuid, Date(Instant.now().toEpochMilli()),
                                "Task deleted using uuid"))
                        } ?: run {
                            // Either branch writes exactly one WhisperLog, so each uuid leaves a
                            // record of whether its Task was found.
                            realm.insert(
                                WhisperLog(userId, -1, uuid, Date(Instant.now().toEpochMilli()),
                                            "Task not found, not deleted")
                            )
                        }
                    }

                    trace.stop()
                }

                //Sync Logs
                okHttpClientManager?.instance?.let { client ->
                    sendAllLogs(client)
                }
            } catch (exception: Exception) {
                // A failure for one uuid is only logged, and the loop continues with the next
                // uuid.
                LoggerDelegate.emitter?.invoke(exception)
            }
        }

        // The shared Realm is released after the loop; notifySuccess is posted even if some uuids
        // failed, because errors for a single uuid are only logged.
        realm.closeIfNeeded()
        notifySuccess()
    }

    /**
     * configCallback stores the callback before execute2 schedules run, because the notifications
     * in run read callback.
     */
    override fun execute(callback: DeleteTaskInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(interactor = this)
    }
}
