/*
 * Adds a copy of a layer to the task queue found by a uuid, logs the addition, refreshes the
 * task's stub record and then posts a completion callback. insertLayerOn checks the layer, stores
 * its arguments in fields and hands this object to the runner. When the runner calls run, it reads
 * those fields on its own thread inside a single Realm transaction. Exceptions go to
 * LoggerDelegate, and then completion is not posted.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import io.realm.Realm
import java.util.Date

class InsertLayerInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher
) : InteractorImpl<Any>(interactorExecutor, mainThread), InteractorTask, InsertLayerInteractor {

    /**
     * Set by insertLayerOn and read later by run, so they hold the arguments of the most recent
     * call.
     */
    private var uuid: String = ""
    private var nonManagedLayer: Layer? = null
    private var completed: (() -> Unit)? = null

    override fun insertLayerOn(uuid: String, nonManagedLayer: Layer, completed: () -> Unit) {
        // Checked on the caller's thread, so a managed layer throws before anything is scheduled.
        if (nonManagedLayer.isManaged) throw IllegalStateException("nonManagedLayer is managed, it's illegal.")
        this.uuid = uuid
        this.nonManagedLayer = nonManagedLayer
        this.completed = completed
        interactorExecutor.execute(interactor = this)
    }

    override fun run() {
        try {
            // An empty uuid is thrown here and caught below, so it is only logged and completed
            // never runs.
            if (uuid.isEmpty()) throw IllegalStateException("uuid is empty, impossible to insert layer")
            val realm = Realm.getDefaultInstance()
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            realm.executeTransaction {
                val taskQueue = it.getTaskQueue(uuid)
                // If no task queue matches uuid, the transaction writes nothing, yet completed is
                // still posted.
                taskQueue?.apply {
                    // The layer is created as a new Realm object, and its fields are copied one by
                    // one from the unmanaged argument.
                    val layer = it.createObject(Layer::class.java)
                    nonManagedLayer?.let { parameterLayer ->
                        layer.position = parameterLayer.position
                        layer.startTime = parameterLayer.startTime
                        layer.duration = parameterLayer.duration
                        layer.address = parameterLayer.address
                        layer.type = parameterLayer.type
                        if(this.isValid) {
                            WhisperLog(
                                this.userId,
                                this.idAtServer,
                                uuid,
                                Date(),
                                "Layer added ${parameterLayer.position}"
                            ).also { log -> it.appendWhisperLog(log) }
                        }
                    }
                    layers.add(layer)
                    // Called after layers.add, so totalDurationMilliseconds is evaluated on a list
                    // that already holds the new layer; the stub's status is always set to DRAFT.
                    it.createOrUpdateStubTask(
                        priority = this.priority,
                        uuid = uuid,
                        userId = this.userId,
                        subject = this.subject,
                        uploadStatus = UploadStatus.DRAFT,
                        duration = this.totalDurationMilliseconds(),
                        note = this.note,
                        hasAttachments = this.taskAttachments.isNotEmpty()
                    )
                }
            }
            trace.stop()
            realm.close()
            // Posted only after the transaction has committed and Realm is closed.
            mainThread.post { completed?.invoke() }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}
