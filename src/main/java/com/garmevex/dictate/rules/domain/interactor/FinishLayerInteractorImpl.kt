/*
 * Fills in the duration of each layer of one task whose duration is still -1, working it out from
 * the size of the layer's audio file and the byte rate of the task's sample rate. It then saves
 * the durations and refreshes the task's draft stub in one Realm transaction, and appends a log
 * entry in a second transaction. Finally it posts onFinished to the main-thread dispatcher.
 * finishLayer must be called before execute, because run rejects an empty uuid.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mixer.getByteRateFromSampleRate
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import io.realm.Realm
import java.io.File
import java.util.Date

class FinishLayerInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher
) : InteractorImpl<FinishLayerInteractor.Callback>(interactorExecutor, mainThread), InteractorTask, FinishLayerInteractor {

    /**
     * Empty until finishLayer sets it, and run refuses to work while it is empty.
     */
    private var uuid = ""

    private fun notifyLayerFinished() = mainThread.post2 {
        callback?.onFinished(uuid)
    }

    override fun finishLayer(uuid: String) {
        this.uuid = uuid
    }

    override fun run() {
        try {
            // The exception is caught at the end of run and only handed to the logger, so the
            // callback hears nothing.
            if (uuid.isEmpty()) throw IllegalStateException("uuid is empty, impossible to update duration")
            val layers = mutableListOf<Pair<Layer, Long>>()
            var taskQueue: TaskQueue?
            var message: WhisperLog? = null
            Realm.getDefaultInstance().use { realmThread ->
                realmThread.refresh()
                taskQueue = getTaskQueue(realmThread, uuid)?.also { taskQueue ->
                    val byteRate = getByteRateFromSampleRate(taskQueue.audioSampleRate)
                    // to avoid mistakes, copy the listLayers with the correct duration
                    taskQueue.layers.forEach { layer ->
                        if (layer.isValid() && layer.duration == -1L) {
                            val layerFile = File(layer.address)
                            // Duration in ms is file bytes / byte rate * 1000; for example 64000
                            // bytes at a byte rate of 32000 gives 2000 ms.
                            layers.add(layer to (layerFile.length().toFloat() / byteRate * 1000f).toLong())
                        }
                    }
                }
                // use is inline, so this return leaves run itself, closing the Realm and skipping
                // notifyLayerFinished.
                if (layers.isEmpty()) {
                    return
                }

                taskQueue?.let { taskQueueCopy ->
                    var stringLog = "Layer completed: "
                    layers.forEach { layers ->
                        val layer = layers.first
                        // Entries are appended with no separator between them.
                        stringLog += if (layer.isValid()) "${layer.position} = ${layer.startTime}" else "Layer is invalid"
                    }

                    message = WhisperLog(
                        taskQueueCopy.userId,
                        taskQueueCopy.idAtServer,
                        uuid,
                        Date(),
                        stringLog
                    )
                }

                realmThread.executeTransaction {

                    layers.forEach { pair ->
                        val realmLayer = pair.first
                        // Validity is checked again because the object may have been deleted since
                        // it was read.
                        if (realmLayer.isValid()) realmLayer.duration = pair.second
                    }

                    // This runs in the same transaction, after the new durations are set.
                    taskQueue?.let { taskQueueCopy ->
                        createOrUpdateStubTask(
                            realmThread,
                            priority = taskQueueCopy.priority,
                            uuid = uuid,
                            userId = taskQueueCopy.userId,
                            subject = taskQueueCopy.subject,
                            uploadStatus = UploadStatus.DRAFT,
                            duration = taskQueueCopy.totalDurationMilliseconds(),
                            note = taskQueueCopy.note,
                            hasAttachments = taskQueueCopy.taskAttachments.isNotEmpty()
                        )
                    }
                }

                taskQueue?.let { taskQueueCopy ->
                    realmThread.executeTransaction {
                        // The log is stored only if the task queue still exists after the first
                        // transaction.
                        if (taskQueueCopy.isValid()) {
                            message?.let { m -> appendWhisperLog(realmThread, m) }
                        }
                    }
                }
            }

            // Reached only when at least one layer was updated and nothing threw.
            notifyLayerFinished()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun execute(callback: FinishLayerInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(interactor = this)
    }

}
