/*
 * Deletes one queued task by uuid in three independent steps. It removes the audio files in
 * directory, then the attachment files named by the TaskQueue's attachments, and then the task
 * record through deleteTask. Callers set directory and uuid before execute, which schedules run on
 * the InteractorRunner. An exception in either file step is logged and does not stop the later
 * steps. taskQueueDeleted is always posted to mainThread at the end.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteAudioData
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.repository.deleteTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import io.realm.Realm
import java.io.File

class DeleteTaskQueueInteractorImpl(interactorExecutor: InteractorRunner,
                                    mainThread: Dispatcher
) : DeleteTaskQueueInteractor,
    InteractorTask,
    InteractorImpl<DeleteTaskQueueInteractor.Callback>(interactorExecutor, mainThread)
{
    private var _directory : String = ""
    private var _uuid : String = ""

    private fun notifyTaskQueueDeleted() {
        mainThread.post {
            callback?.taskQueueDeleted()
        }
    }

    override var directory: String
        get() {return _directory}
        set(value) { _directory = value}
    override var uuid: String
        get() {return _uuid}
        set(value) { _uuid = value}

    /**
     * The audio deletion has its own try block, so a failure there still lets the attachment files
     * be removed.
     */
    override fun run() {
        try {
            val fileDirectory = File(_directory)
            deleteAudioData(fileDirectory, _uuid)
        } catch (exception: Exception) {
            LoggerDelegate.emitter?.invoke(exception)
        }

        //delete attachment files
        val fileDirectory = File(_directory)
        // The Realm is closed in finally, so it is released even if the lookup throws; each
        // attachment file is found by its fileName.
        val realm : Realm = Realm.getDefaultInstance()
        try {
            val taskQueue : TaskQueue? = getTaskQueue(realm, uuid)
            taskQueue?.taskAttachments?.forEach { taskAttachment ->
                deleteTaskAttachmentFile(fileDirectory, taskAttachment.fileName)
            }
        } catch (exception: Exception) {
            LoggerDelegate.emitter?.invoke(exception)
        } finally {
            realm.close()
        }

        // deleteTask runs outside both try blocks, after the Realm above has been closed.
        deleteTask(_uuid)
        notifyTaskQueueDeleted()
    }

    override fun execute(callback: DeleteTaskQueueInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(interactor = this)
    }
}
