/*
 * Marks a stored task queue as a draft, mirrors it into a stub task and appends a log entry, all
 * in one timed Realm transaction. It then reports success or error on the main thread. The caller
 * sets uuid and calls execute, which stores the callback and queues run on the executor.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import io.realm.Realm
import java.util.Date

class SaveDraftTaskQueueInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher
) : InteractorImpl<SaveDraftTaskQueueInteractor.Callback>(interactorExecutor, mainThread), InteractorTask, SaveDraftTaskQueueInteractor {
    /**
     * The empty default is rejected by run, so uuid must be set before execute.
     */
    override var uuid: String = ""

    private fun notifyTaskQueueSaveDraftError() {
        mainThread.post2 {
            callback?.taskQueueSaveDraftError()
        }
    }

    private fun notifyTaskQueueSavedDraft() {
        mainThread.post2 {
            callback?.taskQueueSavedDraft()
        }
    }

    override fun run() {
        try {
            // The exception thrown here is caught below, so an empty uuid ends in the error
            // callback without opening Realm.
            if (uuid.isEmpty()) {
                throw java.lang.IllegalStateException("Uuid cannot be empty")
            }

            val realm = Realm.getDefaultInstance()
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            realm.executeTransaction {
                val taskQueue = realm.getTaskQueue(uuid)
                // If no queue has this uuid, nothing is written, but success is still reported.
                taskQueue?.let { tq ->
                    tq.uploadStatus = UploadStatus.DRAFT.value
                    // The stub task copies the queue's fields with status DRAFT. Its duration is
                    // the queue's total in milliseconds, and hasAttachments is true when the queue
                    // has at least one attachment.
                    realm.createOrUpdateStubTask(
                            priority = tq.priority,
                            uuid = uuid,
                            userId = tq.userId,
                            subject = tq.subject,
                            uploadStatus = UploadStatus.DRAFT,
                            duration = tq.totalDurationMilliseconds(),
                            note = tq.note,
                            hasAttachments = tq.taskAttachments.isNotEmpty())

                    // The log entry ties the user, the server task id and the uuid to the current
                    // time.
                    val log = WhisperLog(
                        userId = tq.userId,
                        taskId = tq.idAtServer,
                        uuid = uuid,
                        date = Date(),
                        description = "User saved task as draft"
                    )
                    realm.appendWhisperLog(log)
                }
            }
            trace.stop()
            realm.close()

            // Success is sent only after the transaction has committed and Realm is closed.
            notifyTaskQueueSavedDraft()
        } catch (e: Exception) {
            // Any failure, whether from the uuid check, Realm or the writes, leads to the error
            // callback instead.
            notifyTaskQueueSaveDraftError()
        }
    }

    override fun execute(callback: SaveDraftTaskQueueInteractor.Callback) {
        this.configCallback(callback)
        this.interactorExecutor.execute2(interactor = this)
    }
}
