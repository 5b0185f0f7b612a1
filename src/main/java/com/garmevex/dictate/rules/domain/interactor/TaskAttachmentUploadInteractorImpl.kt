/*
 * Uploads queued task attachments on a background runner: upload() adds an item to a FIFO queue
 * and schedules this interactor, and each run() handles the oldest item. A run first reads the
 * user's token from Realm and goes on only if a token, an HTTP client and an item exist. It then
 * copies the attachment's content from the callback's input stream into a local file, hashing it
 * with MD5 on the way, unless the attachment already has an MD5. Next, createTaskAttachment
 * registers the attachment with the server, and UploadTaskAttachmentS3 sends the file if the
 * server says it is needed. Every outcome reaches the callback through posts to mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import framework.core.async.executor.RunnableInteractor
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.deleteTaskAttachmentFile
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.uploader.attachments.UploadTaskAttachmentS3
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.domain.repository.deleteTaskAttachmentForUploadId
import com.garmevex.dictate.rules.domain.repository.fileNameForTaskAttachment
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateTaskAttachmentError
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.createTaskAttachment
import com.garmevex.dictate.rules.helper.convert
import com.garmevex.dictate.rules.helper.toHexString
import io.realm.Realm
import okio.buffer
import okio.sink
import okio.source
import java.security.MessageDigest
import java.util.concurrent.ConcurrentLinkedQueue

class TaskAttachmentUploadInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher, okHttpClientManager: OkHttpClientManager) :
        InteractorImpl<TaskAttachmentUploadInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), RunnableInteractor, TaskAttachmentUploadInteractor {

    /**
     * Set by upload() to the most recently queued item; run() takes items from
     * pendingTaskAttachmentQueues in the order they were queued.
     */
    private var taskAttachmentQueue: TaskAttachmentQueue? = null

    /**
     * Thread-safe FIFO that upload() callers fill and run() drains on the executor; each run()
     * polls exactly one item, so one upload() call yields one run.
     */
    private val pendingTaskAttachmentQueues = ConcurrentLinkedQueue<TaskAttachmentQueue>()

    override fun execute(callback: TaskAttachmentUploadInteractor.Callback) {
        configCallback(callback)
    }

    override fun upload(taskAttachmentQueue: TaskAttachmentQueue) {
        this.taskAttachmentQueue = taskAttachmentQueue
        pendingTaskAttachmentQueues.add(taskAttachmentQueue)
        interactorExecutor.execute(interactor = this@TaskAttachmentUploadInteractorImpl)
    }

    override fun run() {
        // The item is polled before the token check, so it leaves the queue even when this run
        // returns early below.
        val queuedItem = pendingTaskAttachmentQueues.poll()
        val realm = Realm.getDefaultInstance()
        // With no valid user the token falls back to empty, which the next check reports as an
        // invalid token.
        val token = realm.loadValidUser()?.token ?: ""
        realm.close()

        if (token.isEmpty()) {
            notifyInvalidToken()
            return
        }

        // A missing client or an empty queue ends the run without any callback.
        val client = this@TaskAttachmentUploadInteractorImpl.okHttpClientManager ?: return
        val taskAttachmentQueue = queuedItem ?: return

        // Locks on the item itself, so two runs cannot process the same TaskAttachmentQueue at the
        // same time.
        synchronized(taskAttachmentQueue) {
            // A failed conversion throws on the executor thread rather than reporting through
            // notifyError.
            val taskAttachmentFile = convert(taskAttachmentQueue) ?: throw IllegalStateException("Failed to convert TaskAttachmentQueue into TaskAttachmentFile")
            notifyTaskAttachmentUploadStarted(taskAttachmentFile.taskAttachment)

            // A non-empty fileMd5 skips the copy and hashing step, so the existing hash is sent as
            // it is.
            if (taskAttachmentFile.taskAttachment.fileMd5.length == 0) {
                val taskAttachment = taskAttachmentFile.taskAttachment
                val uri = taskAttachmentFile.file ?: throw IllegalStateException("Tried to write a file without temp URI")

                // The digest is updated with exactly the bytes written to localFile, so the hash
                // matches the local copy that is uploaded.
                val messageDigest = MessageDigest.getInstance("MD5")
                try {
                    // If the callback is null or yields no stream, nothing is copied and the
                    // digest is taken over zero bytes.
                    callback?.openInputStream(uri)?.use {
                        it.source().buffer()?.let { source ->
                            taskAttachmentFile.localFile.sink().buffer().use { sink ->
                                val buf = ByteArray(1024 * 1024)
                                // Each read fills at most the 1 MiB (1048576-byte) buffer, and the
                                // loop repeats until the source is exhausted.
                                while (!source.exhausted()) {
                                    val count = source.read(buf)
                                    // A read can return fewer bytes than the buffer holds, so only
                                    // the first count bytes are written and hashed.
                                    if (count > 0) {
                                        sink.write(buf, 0, count)
                                        messageDigest.update(buf, 0, count)
                                    }
                                }
                                source.close()
                            }
                        }
                    }
                }
                catch (e: Exception) {
                    // A failure while copying is logged and reported as the generic error, and the
                    // upload is abandoned.
                    LoggerDelegate.emitter?.invoke(e)
                    notifyError(ErrorMessage.DEFAULT)
                    return
                }

                // Stored on the attachment so that createTaskAttachment and the later upload both
                // receive the hash.
                taskAttachment.fileMd5 = messageDigest.digest().toHexString()
            }

            // On success the server returns the upload id and whether the content is already
            // stored; on an error its ErrorMessage is passed to onError unchanged.
            createTaskAttachment(client.instance, token, taskAttachmentFile.taskAttachment,
                    success = { uploadId, alreadyUploaded ->
                        taskAttachmentFile.taskAttachment.id = uploadId

                        val onFinish: () -> Unit = {
                            fileNameForTaskAttachment(taskAttachmentFile.taskAttachment.uploadId)?.let {
                                // The local file is removed from the item's directory only when a
                                // file name is still recorded for the uploadId.
                                deleteTaskAttachmentFile(taskAttachmentQueue.directory, it)
                            }

                            deleteTaskAttachmentForUploadId(taskAttachmentFile.taskAttachment.uploadId)

                            taskAttachmentFile.taskAttachment.uploadStatus = TaskAttachmentUploadStatus.UPLOADED.value

                            notifyTaskAttachmentUploaded(taskAttachmentFile.taskAttachment)
                        }

                        if (alreadyUploaded) {
                            // Content the server already has skips the upload and goes straight to
                            // cleanup and the uploaded notice.
                            onFinish()
                        }
                        else {
                            // Upload it to S3
                            UploadTaskAttachmentS3.upload(client, token, taskAttachmentFile.localFile, taskAttachmentFile.key, taskAttachmentFile.taskAttachment.fileMd5) { success ->
                                if (success) {
                                    onFinish()
                                }
                                else {
                                    // On a failed upload the attachment is marked as errored and
                                    // the local file is kept, because onFinish is not run.
                                    updateTaskAttachmentError(taskAttachmentFile.taskAttachment.uploadId)
                                    notifyError(ErrorMessage.DEFAULT)
                                }
                            }
                        }
                    },
                    error = {
                        notifyError(it)
                    }
            )
        }
    }

    /**
     * This helper and the three below post to mainThread, so callback methods run there and not on
     * the executor thread.
     */
    private fun notifyInvalidToken() {
        mainThread.post {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyError(message: ErrorMessage) {
        mainThread.post {
            callback?.onError(message)
        }
    }

    private fun notifyTaskAttachmentUploaded(taskAttachment: TaskAttachment) {
        mainThread.post {
            callback?.onTaskAttachmentUploaded(taskAttachment)
        }
    }

    private fun notifyTaskAttachmentUploadStarted(taskAttachment: TaskAttachment) {
        mainThread.post {
            callback?.onTaskAttachmentUploadStarted(taskAttachment)
        }
    }
}
