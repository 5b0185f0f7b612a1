/*
 * Downloads an already uploaded task attachment into a directory on a worker thread and reports
 * start, progress, completion and errors through callbacks posted to the main-thread dispatcher.
 * execute stores the callback, clears the cancel flag and hands this object to the executor, which
 * calls run. run reads the valid user's token and id from Realm and skips the network when a
 * recorded attachment with the same md5 still matches a file on disk. Otherwise it asks the server
 * for the file's status and URL, then downloads it under a random UUID name. cancel sets a
 * volatile flag that the request callbacks and the download's shouldCancel check.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.md5String
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.domain.repository.containsTaskAttachmentWithMd5
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.download
import com.garmevex.dictate.rules.domain.request.prepareDownloadTaskAttachmentFile
import io.realm.Realm
import java.io.File
import java.util.UUID

class DownloadTaskAttachmentInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<DownloadTaskAttachmentInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask,
    DownloadTaskAttachmentInteractor {

    /**
     * Both taskAttachment and directory must be set before execute. Without taskAttachment, run
     * returns and posts nothing; without directory, run throws, and the catch block only logs the
     * exception.
     */
    override var taskAttachment: TaskAttachment? = null
    override var directory: File? = null
    @Volatile
    private var cancelled = false

    private fun notifyInvalidToken(): Boolean {
        return mainThread.post2 {
            callback?.onInvalidToken()
        }
    }

    private fun notifyDownloadStarted(): Boolean {
        return mainThread.post2 {
            callback?.onDownloadStarted()
        }
    }

    /**
     * Returns true only after posting completion, and only when md5 is non-empty, this user has a
     * stored attachment with that md5, its file exists in dir, and the file's current md5 still
     * equals the stored one. Any failed step, such as a changed or truncated file, returns false
     * so the caller goes on to download.
     */
    private fun hasFileMatchingMd5(dir: File, md5: String, userId: Int): Boolean {
        if (md5.isNotEmpty()) {
            val found = containsTaskAttachmentWithMd5(userId, md5)
            if (found != null) {
                val file = File(dir, found.fileName)
                if (file.exists()) {
                    val currentMd5 = file.md5String()
                    if (found.fileMd5 == currentMd5) {
                        notifyDownloadCompleted(found)
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun notifyDownloadProgress(progress: Int): Boolean {
        return mainThread.post2 {
            callback?.onDownloadProgress(progress)
        }
    }

    private fun notifyDownloadCompleted(taskAttachment: TaskAttachment): Boolean {
        return mainThread.post2 {
            callback?.onDownloadTaskAttachmentCompleted(taskAttachment)
        }
    }

    private fun notifyDownloadError(errorMessage: ErrorMessage): Boolean {
        return mainThread.post2 {
            callback?.onDownloadTaskAttachmentError(errorMessage)
        }
    }

    override fun cancel() {
        cancelled = true
    }

    override fun run() {
        try {
            val dirPath = directory ?: throw IllegalStateException("Directory path not set")
            val clientManager = okHttpClientManager ?: return
            val found = taskAttachment ?: return
            // Attachments whose uploadStatus is not UPLOADED's value end the run with no callback
            // at all.
            if (found.uploadStatus != TaskAttachmentUploadStatus.UPLOADED.value) {
                return
            }
            // If no valid user is loaded, these stay at "" and -1, and the empty token is reported
            // as an invalid token below.
            var token: String = ""
            var userId: Int = -1
            Realm.getDefaultInstance().use { realm ->
                loadValidUser(realm)?.let {
                    token = it.token
                    userId = it.id
                }
            }
            if (token.isEmpty()) {
                notifyInvalidToken()
                return
            }
            // Checked before any network call, so an intact local copy completes without
            // contacting the server.
            if (hasFileMatchingMd5(dirPath, found.fileMd5, userId)) {
                return
            }
            notifyDownloadStarted()
            prepareDownloadTaskAttachmentFile(
                okHttpClient = clientManager.instance,
                userToken = token,
                taskAttachment = found,
                success = { queryTaskAttachmentResult ->
                    if (cancelled) {
                        return@prepareDownloadTaskAttachmentFile
                    }
                    when (queryTaskAttachmentResult.status) {
                        "quarantine" -> notifyDownloadError(ErrorMessage(26951572))
                        "unavailable" -> notifyDownloadError(ErrorMessage(90154522))
                        "success" -> {
                            // This check is repeated after the query, so a matching file that
                            // appeared while the query was in flight completes the run instead of
                            // starting a second download.
                            if (hasFileMatchingMd5(dirPath, found.fileMd5, userId = userId)) {
                                return@prepareDownloadTaskAttachmentFile
                            }
                            found.originalFileName =
                                queryTaskAttachmentResult.fileName
                            // Only the extension of the server's file name is used. For example,
                            // "report.pdf" produces "<uuid>.pdf" in dirPath.
                            val tempFile = File(queryTaskAttachmentResult.fileName)
                            val fileName = UUID.randomUUID().toString()
                            // Any file already at that path is deleted first, so the download
                            // writes into an empty target.
                            val file = File(dirPath, "$fileName.${tempFile.extension}").apply {
                                if (exists()) {
                                    delete()
                                }
                            }
                            download(
                                okHttpClient = clientManager.instance,
                                urlString = queryTaskAttachmentResult.urlString,
                                file = file,
                                shouldCancel = {
                                    if (cancelled) {
                                        // Once cancelled, the partial file is deleted before true
                                        // is returned, so no half-written file is left behind.
                                        it.delete()
                                    }
                                    cancelled
                                },
                                downloadProgressListener = {
                                    notifyDownloadProgress(progress = it)
                                },
                                callback = {
                                    if (it != null) {
                                        // A non-null result means the file was written. The
                                        // attachment passed back carries the bare UUID as fileName
                                        // and the server's name as originalFileName.
                                        found.fileName = fileName
                                        notifyDownloadCompleted(found)
                                    } else {
                                        notifyDownloadError(ErrorMessage.DEFAULT)
                                    }
                                }
                            )
                        }
                        else -> notifyDownloadError(ErrorMessage(74125313))
                    }
                },
                error = { error ->
                    if (!cancelled) {
                        // 401 means the stored session is no longer accepted
                        if (error.code != 401) {
                            // Errors that arrive after cancellation are dropped. For example, a
                            // 404 is forwarded unchanged, while a 401 clears every user before
                            // invalid-token is reported.
                            notifyDownloadError(error)
                        } else {
                            invalidateAllUsers()
                            notifyInvalidToken()
                        }
                    }
                }
            )
        } catch (e: Exception) {
            // Setup exceptions, such as a missing directory, are only logged through the emitter
            // if one is set; no callback is posted for them.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * The callback is configured and the cancel flag reset before dispatch, so a reused instance
     * does not stop at once because of an earlier cancel.
     */
    override fun execute(callback: DownloadTaskAttachmentInteractor.Callback) {
        configCallback(callback)
        cancelled = false
        interactorExecutor.execute2(interactor = this)
    }
}
