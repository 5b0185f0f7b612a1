package com.garmevex.dictate.certificate

import android.content.Context
import com.amazonaws.util.Md5Utils
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.rules.domain.request.isServerAddressProduction
import com.garmevex.dictate.rules.domain.request.isServerAddressRocks
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.BufferedSink
import okio.BufferedSource
import okio.buffer
import okio.sink
import okio.source

/**
 * Compute the MD5 hash of a raw resource
 */
private fun Context.rawResourceHash(rawPemFile: Int) : ByteArray {
    val stream = resources.openRawResource(rawPemFile)
    val computeRawHash = Md5Utils.computeMD5Hash(stream)
    stream.close()
    return computeRawHash
}

/**
 * Copies the pem file from the raw resources into [applicationDirectory]
 * when it is missing or differs from the bundled one
 *
 * @param copied called once the copy has finished
 * @return pem file path
 */
fun createCertificateFileIfNeeded(context: Context, applicationDirectory: String, copied: () -> Unit = {}): String {
    // Throws for any server address that is neither production nor rocks.
    val certificate = when {
        isServerAddressProduction() -> PemFileName.TPRO_PEM.fileName
        isServerAddressRocks() -> PemFileName.TPRO_ROCKS_PEM.fileName
        else -> throw IllegalArgumentException("SERVER_ADDRESS is not production or rocks")
    }
    if (certificate.isEmpty()) {
        return ""
    }
    val certificateFile = "$applicationDirectory/$certificate"
    // The path is returned at once. The copy runs later on the IO dispatcher, so the file may not
    // exist yet when the caller reads the path; copied runs after it.
    GlobalScope.launch(Dispatchers.IO) {
        val file = File(certificateFile)
        // Uses the same server checks as the file name, so the file and the resource always
        // correspond.
        val rawResource = when {
            isServerAddressProduction() -> R.raw.tpro
            isServerAddressRocks() -> R.raw.tpro_rocks
            else -> throw IllegalArgumentException("SERVER_ADDRESS is not production or rocks")
        }

        // An existing file whose MD5 matches the bundled resource is left untouched.
        if(file.exists()) {
            val md5start = Md5Utils.computeMD5Hash(file)
            val rawHash = context.rawResourceHash(rawResource)
            if(md5start != null && md5start.contentEquals(rawHash)) {
                return@launch
            }
        }
        // The file is missing or differs from the resource, so it is replaced by a fresh copy.
        file.delete()
        val source: BufferedSource = context.resources.openRawResource(rawResource).source().buffer()
        source.use {
            if (!file.exists()) {
                val sink: BufferedSink = file.sink().buffer()
                sink.use { it.writeAll(source) }
            }
        }
    }.invokeOnCompletion { copied() }
    return certificateFile
}
/**
 * Creates the certificate file and downloads the certificate asynchronously if needed
 */
fun syncCertificateAsync(
    context: Context,
    success: () -> Unit,
    error: () -> Unit,
) {
    GlobalScope.launch(Dispatchers.IO) {
        // Suspends until the bundled copy has finished, then until the download callback resumes,
        // or resumes at once when the file exists by then.
        val completed = try {
            suspendCoroutine<Boolean> {
                val directory = context.getFilesDirPath()
                createCertificateFileIfNeeded(context, directory) {
                    if(isCertificateDownloaded(directory))
                        it.resume(true)
                    else downloadCertificate(directory, {
                        it.resume(true)
                    }, {
                        it.resume(false)
                    })
                }
            }
        } catch (e: IllegalArgumentException) {
            false
        }
        // Callbacks are delivered on the main thread.
        withContext(Dispatchers.Main) {
            if(completed) success() else error()
        }
    }
}
