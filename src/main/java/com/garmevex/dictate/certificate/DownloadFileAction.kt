/*
 * Downloads one named file from Firebase Storage into a directory, blocking the calling thread,
 * and reports either success or a classified failure. Invoking the object runs the download. On
 * failure, onError receives the exception and two flags: whether to retry after a pause, and
 * whether to log the error. That callback shape matches what RetryOnFailure accepts.
 */
package com.garmevex.dictate.certificate

import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.FileDownloadTask
import com.google.firebase.storage.FirebaseStorage
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

class DownloadFileAction(
    private val fileName: String,
    private val directory: String,
    private val onSuccess: () -> Unit,
    private val onError: (
        exception: Exception?, retry: Boolean, registerError: Boolean
    ) -> Unit
) : () -> Unit {
    override fun invoke() {
        download()
    }

    private fun download() {
        try {
            val storage = FirebaseStorage.getInstance("gs://storage-bucket.example")
            storage.maxDownloadRetryTimeMillis = 60000
            storage.maxOperationRetryTimeMillis = 5000
            val storageRef = storage.reference.child(fileName)
            // Blocks until the download task has finished
            val result: FileDownloadTask.TaskSnapshot = Tasks.await(storageRef.getFile(File(directory, fileName)))
            if (result.task.isSuccessful) {
                onSuccess()
            } else {
                // A finished but unsuccessful task passes no exception and is treated as retryable
                // without logging.
                onError(null, true, false)
            }
        }
        catch (ex: ExecutionException) { onError(ex, true, false) }
        catch (ex: InterruptedException) { onError(ex, true, false) }
        catch (ex: TimeoutException) { onError(ex, false, false) }
        catch(ex: Exception) { onError(ex, false, true) }
    }
}
