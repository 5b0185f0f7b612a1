/*
 * Marks a dictated task as ready to upload and reports its current upload progress. It runs on the
 * interactor executor and reads the task queue for `uuid` in one Realm transaction. Pending or
 * failed upload states become UPLOADING, and a stub task is created when the queue is still
 * NOT_READY. Callers set `uuid`, `oldTaskId` and `silent` before `execute`, which stores the
 * callback and then queues this object. `run` posts the result to the main thread, and any
 * exception goes to `LoggerDelegate.emitter` without a callback.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import io.realm.Realm

class CreateTaskInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher) : InteractorImpl<CreateTaskInteractor.Callback>(interactorExecutor, mainThread), InteractorTask, CreateTaskInteractor {
    private var _uuid: String? = null
    override var oldTaskId: Int = -1
    override var silent: Boolean = false

    /**
     * Must be set before `run`; if it is null, `run` throws IllegalStateException, which is
     * logged, and no callback fires.
     */
    override var uuid: String?
        get() = _uuid
        set(value) {
            _uuid = value
        }

    /**
     * Posting moves the callback onto the main thread; if no callback is set, nothing happens.
     */
    private fun notifyTaskCreated(progress: Int, uuid: String, taskIdToReset: Int, silently: Boolean) {
        mainThread.post {
            callback?.notifyTaskCreated(progress, uuid, taskIdToReset, silently)
        }
    }

    override fun run() {
        try {

            val innerUuid = uuid
                    ?: throw IllegalStateException("innerUuid is null")

            // These values are read once so the whole run, including the callback, uses the same
            // values.
            val taskIdToReset = oldTaskId
            val silently = silent
            var progress = 0
            var needsToUpload = false

            val realm = Realm.getDefaultInstance()

            //Firebase Performance
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()

            try {
            // The transaction block runs before `executeTransaction` returns, so `needsToUpload`
            // and `progress` are already set when they are checked after it.
            realm.executeTransaction(Realm.Transaction {
                val taskQueue = getTaskQueue(realm, innerUuid)
                if (taskQueue != null) {

                    // A queue in one of these states is past uploading, so `needsToUpload` stays
                    // false and no callback is sent.
                    val uploadDone = arrayOf(UploadStatus.UPLOADED.value,
                            UploadStatus.TRANSCODING_ERROR.value,
                            UploadStatus.TRANSCODING.value)
                    if (taskQueue.uploadStatus !in uploadDone) {
                        //Task queue is in a state where We will need to upload the task.
                        needsToUpload = true
                        val existingTask = queryTaskOfUuid(realm, innerUuid)

                        // These states count as unfinished or failed uploads and are restarted by
                        // setting them to UPLOADING.
                        val uploadPendent = arrayOf(UploadStatus.UPLOAD_ERROR.value,
                                UploadStatus.UPLOAD_NEEDS_COMPLETE_ERROR.value,
                                UploadStatus.UPLOAD_CREATE_ERROR.value,
                                UploadStatus.UPLOAD_NOT_NOTIFIED.value,
                                UploadStatus.MIX_ERROR.value,
                                UploadStatus.UPLOAD_PENDENT.value)

                        // The queue and the task are normalised separately. For example, a queue
                        // in UPLOAD_ERROR and a task already UPLOADING at progress 40 leave the
                        // queue UPLOADING, the task unchanged and progress at 40.
                        if (existingTask != null) {
                            if (taskQueue.uploadStatus in uploadPendent) {
                                taskQueue.uploadStatus = UploadStatus.UPLOADING.value
                            }
                            if (existingTask.uploadStatus in uploadPendent) {
                                existingTask.uploadStatus = UploadStatus.UPLOADING.value
                            }
                            progress = existingTask.uploadProgress
                        } else {
                            // A stub is created only from NOT_READY; in any other state
                            // `needsToUpload` is still true and progress stays 0.
                            if (taskQueue.uploadStatus == UploadStatus.NOT_READY.value) {
                                taskQueue.uploadStatus = UploadStatus.UPLOADING.value

                                val task = createOrUpdateStubTask(realm, taskQueue.priority, innerUuid, taskQueue.userId, taskQueue.subject,
                                        UploadStatus.UPLOADING, note = taskQueue.note, hasAttachments = taskQueue.taskAttachments.isNotEmpty())
                                // If no stub is returned, progress stays 0.
                                if (task != null) {
                                    progress = task.uploadProgress
                                }
                            }
                        }
                    }

                }
            })
            } finally {
                // The trace stops and the Realm closes even when the transaction throws; the
                // exception then reaches the outer catch.
                trace.stop()
                realm.close()
            }

            // A missing queue also leaves this false, so nothing is reported.
            if (needsToUpload) {
                notifyTaskCreated(progress, innerUuid, taskIdToReset, silently)
            }
        } catch (e: Exception) {
            // If no emitter is set, the exception is dropped silently.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun execute(callback: CreateTaskInteractor.Callback) {
        // The callback is stored before queuing so the posts in `run` can find it.
        super.configCallback(callback)
        interactorExecutor.execute(true, this)
    }
}
