/*
 * Replaces the subject of the queued task found by uuid, marks that task as a draft stub and
 * appends a log entry, all in one Realm transaction. execute stores the callback and hands this
 * object to interactorExecutor. The work itself is in run, which reports success or error through
 * the mainThread dispatcher. uuid must be set before execute is called. A null subject clears the
 * task's subject.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import async.executor.Dispatcher
import framework.core.async.executor.ExecutableTask
import async.executor.InteractorRunner
import io.realm.Realm
import java.util.Date

class UpdateSubjectInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher
) : InteractorImpl<UpdateSubjectInteractor.Callback>(interactorExecutor, mainThread),
    ExecutableTask,
    UpdateSubjectInteractor {

    override var subject: Subject? = null
    override var uuid: String = ""

    private fun notifyError() {
        mainThread.post {
            callback?.onError()
        }
    }

    private fun notifySuccess() {
        mainThread.post {
            callback?.onSuccess()
        }
    }

    override fun run() {
        try {
            // An empty uuid is rejected before Realm is opened; the catch below turns the
            // exception into onError instead of a crash.
            if (uuid.isEmpty()) {
                throw IllegalStateException("uuid is empty, impossible to set subject")
            }
            val realm = Realm.getDefaultInstance()
            try {
            // The delete, relink, stub update and log append share one transaction, so they commit
            // together or not at all.
            realm.executeTransaction {
                val task: TaskQueue? = getTaskQueue(it, uuid)
                // When no task matches the uuid, nothing is written, yet run still posts
                // onSuccess.
                if (task != null) {
                    if (task.subject != null) {
                        // The old subject object is deleted from Realm rather than only unlinked,
                        // so replacing it leaves no orphaned row behind.
                        task.subject!!.deleteFromRealm()
                    }
                    if (subject != null) {
                        // A new managed Subject is created and filled through update, rather than
                        // linking the caller's object itself.
                        val newSubject = it.createObject(Subject::class.java)
                        newSubject.update(subject!!)
                        task.subject = newSubject
                    }
                    // Rewrites the stub for this uuid with the task's current fields and subject,
                    // and sets its status to DRAFT.
                    createOrUpdateStubTask(
                        it,
                        task.priority,
                        uuid,
                        task.userId,
                        task.subject,
                        UploadStatus.DRAFT,
                        task.totalDurationMilliseconds(),
                        task.note,
                        task.taskAttachments.isNotEmpty()
                    )
                    val log: WhisperLog = WhisperLog(
                        task.userId,
                        task.idAtServer,
                        uuid,
                        Date(),
                        "User added subject/client"
                    )
                    appendWhisperLog(it, log)
                }
            }
            } finally {
                // Closes the instance even when the transaction throws, before either notification
                // is posted.
                realm.close()
            }
            notifySuccess()
        } catch (e: Exception) {
            // Logging is skipped when no emitter is set, but the error is still reported.
            LoggerDelegate.emitter?.invoke(e)
            notifyError()
        }
    }

    override fun execute(callback: UpdateSubjectInteractor.Callback) {
        // The callback is stored before scheduling, so notifications from run can reach it.
        this.callback = callback
        interactorExecutor.execute(interactor = this)
    }
}
