/*
 * Applies one change to a single attachment of a stored task queue in Realm: it either sets the
 * include flag on a PDF attachment or removes the attachment along with its file.
 * includeTaskAttachment and deleteTaskAttachment each schedule a task that writes the request into
 * the shared fields and then calls run, all under a lock on this instance, so queued requests run
 * one at a time with their own values. run does its Realm work in one transaction and logs any
 * exception through LoggerDelegate instead of reporting it.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import io.realm.Realm
import java.io.File

class TaskQueueAttachmentsInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<TaskQueueAttachmentsInteractor.Callback>(
    interactorExecutor, mainThread, okHttpClientManager
), InteractorTask, TaskQueueAttachmentsInteractor {

    /**
     * Set by the task that includeTaskAttachment or deleteTaskAttachment schedules, under the lock
     * that its run holds, so each call's values reach its own run.
     */
    private var uuid = ""
    private var id = 0
    private var enabled = false
    private var type = 0
    private var directory: File? = null

    /**
     * Selects the branch run takes; set by the scheduling methods, not by callers.
     */
    companion object {
        const val TYPE_DELETE = 0
        const val TYPE_INCLUDE = 1
    }

    override fun includeTaskAttachment(uuid: String, id: Int, enabled: Boolean) {
        interactorExecutor.execute2(interactor = {
            synchronized(this) {
                this.uuid = uuid
                this.id = id
                this.enabled = enabled
                this.type = TYPE_INCLUDE
                directory = null
                run()
            }
        })
    }

    override fun deleteTaskAttachment(uuid: String, id: Int, directory: File) {
        interactorExecutor.execute2(interactor = {
            synchronized(this) {
                this.uuid = uuid
                this.id = id
                this.enabled = false
                this.type = TYPE_DELETE
                this.directory = directory
                run()
            }
        })
    }

    override fun run() {
        // Throws IllegalStateException outside the try if run is invoked without a uuid, for
        // example when executed directly before any include or delete call.
        check(uuid.isNotEmpty())

        val id = id
        val enableInclude = enabled

        try {
            val realm = Realm.getDefaultInstance()
            realm.executeTransaction {
                val taskQueue = getTaskQueue(realm, uuid)
                val taskAttachment = taskQueue?.taskAttachments?.find { it.id == id }
                when (type) {
                    TYPE_INCLUDE -> {
                        // Only attachments whose format is exactly "pdf" take the flag; any other
                        // format, or a missing queue or id, leaves the data unchanged.
                        taskAttachment?.takeIf { it.format == "pdf" }?.let { attachmentRealm ->
                            attachmentRealm.include = enableInclude
                        }
                    }
                    TYPE_DELETE -> {
                        // The file name is read and the attachment is removed from the queue's
                        // list before deleteFromRealm, because a deleted Realm object can no
                        // longer be accessed.
                        taskAttachment?.let { attachmentRealm ->
                            //Deletes existing File
                            directory?.let {
                                deleteTaskAttachmentFile(it, attachmentRealm.fileName)
                            }
                            taskQueue?.taskAttachments?.remove(taskAttachment)
                            attachmentRealm.deleteFromRealm()
                        }
                    }
                }
            }
            realm.close()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Only stores the callback; work starts from includeTaskAttachment or deleteTaskAttachment.
     */
    override fun execute(callback: TaskQueueAttachmentsInteractor.Callback) {
        this.configCallback(callback)
    }
}
