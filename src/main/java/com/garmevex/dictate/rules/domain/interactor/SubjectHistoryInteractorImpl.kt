/*
 * Records a queued recording's subject in Realm, either saving it as a custom subject or adding it
 * to the user's subject history. addSubjectHistory stores the inputs, execute registers the
 * callback and queues this object, and run then does the work inside one Realm transaction timed
 * by a performance trace. Errors are passed to the logger, and completion is always posted to the
 * main thread, whether or not anything was written.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.repository.addSubjectHistoryIfPossible
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.saveNewSubject
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm

class SubjectHistoryInteractorImpl(interactorExecutor: InteractorRunner,
                                   mainThread: Dispatcher,
                                   okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<SubjectHistoryInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask, SubjectHistoryInteractor {

    /**
     * Holds the task queue key that addSubjectHistory sets before run reads it.
     */
    private var uuid: String = ""
    private var subjectHistoryEnabled: Boolean = false

    private fun notifyCompleted(): Boolean = mainThread.post {
        callback?.completed()
    }

    /**
     * Only stores the values, so it must be called before execute for run to see them.
     */
    override fun addSubjectHistory(fileNameOnDevice: String, subjectHistoryEnabled: Boolean) {
        this.uuid = fileNameOnDevice
        this.subjectHistoryEnabled = subjectHistoryEnabled
    }

    override fun run() {
        try {
            val realm: Realm = Realm.getDefaultInstance()
            val fbPerformance = FirebasePerformance.getInstance()
            val myTrace: Trace = fbPerformance.newTrace(getCurrentClassAndMethodNames())
            myTrace.start()
            try {
            // Nothing is written when there is no valid user, no queue for uuid, or no subject on
            // that queue.
            realm.executeTransaction {
                loadValidUser(realm)?.let { validUser ->
                    getTaskQueue(realm, uuid)?.subject?.let { taskQueueSubject ->
                        if (taskQueueSubject.custom) {
                            saveNewSubject(realm, taskQueueSubject)
                        } else if (subjectHistoryEnabled) {
                            addSubjectHistoryIfPossible(realm, uuid, validUser.id, taskQueueSubject)
                        }
                    }
                }
            }
            } finally {
                // Stops the trace and closes Realm even when the transaction throws.
                myTrace.stop()
                realm.close()
            }
        } catch (ex: Exception) {
            // The emitter may be unset, in which case the exception is dropped.
            LoggerDelegate.emitter?.invoke(ex)
        }
        // Runs after both success and failure, so the callback cannot tell the two apart.
        notifyCompleted()
    }

    override fun execute(callback: SubjectHistoryInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute(interactor = this)
    }
}
