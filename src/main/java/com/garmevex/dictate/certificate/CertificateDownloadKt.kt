/*
 * Chooses the certificate file name for the configured server and fetches that file from Firebase
 * Storage into a local directory, reporting the outcome through callbacks. The download and the
 * existence check both go through pemFileName, so the storage object and the local file share one
 * name.
 */
package com.garmevex.dictate.certificate

import com.google.firebase.storage.FirebaseStorage
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.request.isServerAddressProduction
import java.io.File

/**
 * Every non-production address yields the rocks file name, not just the rocks address.
 */
fun pemFileName(): String =
    if (isServerAddressProduction()) PemFileName.TPRO_PEM.fileName
    else PemFileName.TPRO_ROCKS_PEM.fileName

/**
 * Downloads the pem file
 */
fun downloadCertificate(
    directory: String,
    completed: () -> Unit,
    error: () -> Unit
) {
    try {
        val fileName = pemFileName()
        val storage = FirebaseStorage.getInstance("gs://storage-bucket.example")
        // Retry limits in milliseconds: up to 60 s for download retries and 5 s for other storage
        // operations.
        storage.maxDownloadRetryTimeMillis = 60000
        storage.maxOperationRetryTimeMillis = 5000

        val storageRef = storage.reference.child(fileName)
        // Returns immediately. Download failures reach only error(); exceptions thrown while
        // starting the download are logged, then reach error() too.
        storageRef.getFile(File(directory, fileName))
            .addOnSuccessListener { completed() }
            .addOnFailureListener { error() }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
        error()
    }
}

/**
 * This checks existence only, so a file with any content counts as downloaded.
 */
fun isCertificateDownloaded(
    directory: String,
): Boolean = File(directory, pemFileName()).exists()
