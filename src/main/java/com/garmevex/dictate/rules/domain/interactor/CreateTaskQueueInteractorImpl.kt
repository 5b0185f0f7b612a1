/*
 * Creates the local task queue record for a new dictation. `insert` copies its arguments into
 * fields, and `execute` stores the callback and queues this object, so `insert` must come first.
 * `run` does all writes in one Realm transaction, and only when no queue exists for the uuid. It
 * gives the queue a negative local id, copies the subject, links a current group and document
 * type, and appends a log entry. It then posts `taskQueueInserted` on the main thread.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.queryAllTasks
import com.garmevex.dictate.rules.domain.repository.queryGroup
import io.realm.Realm
import java.util.Date

class CreateTaskQueueInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher)
    : InteractorImpl<CreateTaskQueueInteractor.Callback>(interactorExecutor, mainThread), InteractorTask, CreateTaskQueueInteractor {

    /**
     * These fields hold the arguments of `insert` until `run` reads them on the executor.
     */
    private var uuid: String = ""
    private var userId = -1
    private var priority = -1
    private var groupId = -1
    private var documentTypeId = -1
    private var subject: Subject? = null

    private fun notifyTaskQueueInserted(uuid: String) {
        mainThread.post {
            callback?.taskQueueInserted(uuid)
        }
    }

    override fun insert(uuid: String, userId: Int, priority: Int, groupId: Int, documentTypeId: Int, subject: Subject?) {
        this.uuid = uuid
        this.userId = userId
        this.priority = priority
        this.groupId = groupId
        this.documentTypeId = documentTypeId
        this.subject = subject
    }

    override fun run() {
        try {
            val realm = Realm.getDefaultInstance()

            //Firebase Performance
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()

            realm.executeTransaction(Realm.Transaction {
                // Local tasks get negative ids until the server assigns one
                var idAtServer: Int = (queryAllTasks(realm).min("id")?.toInt() ?: 0) - 1
                // The id is one below the smallest existing id, but never zero or above. For
                // example, a minimum of -3 gives -4, a minimum of 5 gives -1, and no tasks gives
                // -1.
                idAtServer = if (idAtServer >= 0) -1 else idAtServer

                // If a queue with this uuid already exists, it is left unchanged and no log entry
                // is written.
                if (getTaskQueue(realm, uuid) == null) {
                    val taskQueue = realm.createObject(TaskQueue::class.java, uuid)

                    taskQueue.subject?.deleteFromRealm()

                    // The subject's fields are copied into a new managed Realm object instead of
                    // linking the caller's instance.
                    subject?.let {
                        val internalSubject = realm.createObject(Subject::class.java)
                        internalSubject.name = it.name
                        internalSubject.middleName = it.middleName
                        internalSubject.lastName = it.lastName
                        internalSubject.visitorId = it.visitorId
                        internalSubject.birth = it.birth
                        internalSubject.alternativeId = it.alternativeId
                        internalSubject.admitDate = it.admitDate
                        internalSubject.prefix = it.prefix
                        taskQueue.subject = internalSubject
                    }

                    taskQueue.idAtServer = idAtServer
                    taskQueue.userId = userId
                    taskQueue.priority = priority

                    // A groupId below 0 means no group, and then no document type.
                    if (groupId > -1) {
                        val group = queryGroup(realm, groupId)
                        // A group that is missing or marked old is not linked.
                        taskQueue.group = if (group != null && !group.old) group else null

                        // The matching non-old type is preferred, then the first non-old type. For
                        // example, with types 1 (old), 2 and 3 and documentTypeId 1, type 2 is
                        // chosen; the result is null when there is no group or no non-old type.
                        taskQueue.documentType = taskQueue.group?.documentTypes?.let {
                            val docType: DocumentType? = it.firstOrNull { docType -> !docType.old && docType.id == documentTypeId }
                            docType ?: it.firstOrNull { docType -> !docType.old }
                        }
                    } else {
                        taskQueue.group = null
                        taskQueue.documentType =  null
                    }

                    val log = WhisperLog(userId, idAtServer, uuid, Date(), "User created task")
                    appendWhisperLog(realm, log)
                }
            })
            trace.stop()
            realm.close()

            // This is posted whether a new queue was created or one already existed.
            notifyTaskQueueInserted(uuid)
        } catch (e: Exception) {
            // On failure, the exception is logged and no callback is sent.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun execute(callback: CreateTaskQueueInteractor.Callback) {
        super.configCallback(callback)
        interactorExecutor.execute(interactor = this)
    }
}
