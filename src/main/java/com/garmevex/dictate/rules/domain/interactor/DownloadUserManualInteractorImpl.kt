/*
 * Downloads a user manual into a directory on a worker thread and posts started, completed and
 * error callbacks to the main-thread dispatcher; no progress is reported. execute stores the
 * callback, clears the cancel flag and schedules this object, and the executor then calls run. run
 * requires both userManual and directory, then downloads fullAddressPath into directory/filename.
 * cancel sets a flag that shouldCancel polls, deleting the partial file once it is set.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.download
import java.io.File

class DownloadUserManualInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<DownloadUserManualInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask,
    DownloadUserManualInteractor {

    override var directory: File? = null

    override var userManual: UserManual? = null

    /**
     * Set by cancel, reset by execute, and read only inside shouldCancel.
     */
    private var cancelled = false

    private fun notifyDownloadCompleted(userManual: UserManual): Boolean {
        return mainThread.post2 {
            callback?.onDownloadUserManualCompleted(userManual)
        }
    }

    private fun notifyDownloadError(errorMessage: ErrorMessage): Boolean {
        return mainThread.post2 {
            callback?.onDownloadUserManualError(errorMessage)
        }
    }

    private fun notifyDownloadStarted(): Boolean {
        return mainThread.post2 {
            callback?.onDownloadStarted()
        }
    }

    override fun cancel() {
        cancelled = true
    }

    override fun run() {
        try {
            // A missing manual or directory throws into the catch block, so the run is only logged
            // and no callback is posted.
            val userManual = userManual ?: throw IllegalStateException("User manual not set")
            val directory = directory ?: throw IllegalStateException("Directory not set")
            // Without a client manager the run ends silently, without even the started callback.
            okHttpClientManager?.let { clientManager ->
                notifyDownloadStarted()
                // The manual's filename is used as is, so repeated downloads of the same manual
                // target the same path.
                val fileToDownload = File(directory, userManual.filename)
                download(
                    okHttpClient = clientManager.instance,
                    urlString = userManual.fullAddressPath,
                    file = fileToDownload,
                    shouldCancel = { file ->
                        if (cancelled) {
                            file.delete()
                        }
                        cancelled
                    },
                    downloadProgressListener = {
                        // progress is not reported for user manuals
                    },
                    callback = { file ->
                        if (file == null) {
                            // a file already on disk still counts as a finished download
                            if (fileToDownload.exists()) {
                                notifyDownloadCompleted(userManual)
                            } else {
                                fileToDownload.delete()
                                // A null result with no file on disk is reported as the default
                                // error.
                                notifyDownloadError(ErrorMessage.DEFAULT)
                            }
                        } else {
                            // A non-null result is the downloaded file and counts as success.
                            notifyDownloadCompleted(userManual)
                        }
                    }
                )
            }
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * The cancel flag is reset after the callback is set, so a reused instance can download again
     * after an earlier cancel.
     */
    override fun execute(callback: DownloadUserManualInteractor.Callback) {
        configCallback(callback)
        cancelled = false
        interactorExecutor.execute2(interactor = this)
    }

}
