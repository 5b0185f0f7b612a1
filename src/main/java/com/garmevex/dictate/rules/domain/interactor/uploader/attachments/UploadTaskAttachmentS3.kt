/*
 * Uploads one file to an S3 bucket using temporary session credentials. upload gets a credential
 * from checkCredential, which either reads a stored one or fetches it over HTTP with the user's
 * bearer token and saves it in Realm, handing it back through a callback before returning.
 * buildS3Client then reuses or rebuilds a cached client, and upload puts the file with its MIME
 * type, length and Content-MD5. The cached client and its session token are object-wide state
 * shared by every call.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.attachments

import android.util.Base64
import com.amazonaws.AmazonClientException
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicSessionCredentials
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.ObjectMetadata
import com.amazonaws.services.s3.model.PutObjectRequest
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.addOrUpdateCredential
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.needsRefreshCredential
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.isServerAddressProduction
import io.realm.Realm
import okio.BufferedSource
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

object UploadTaskAttachmentS3 {

    const val ATTACHMENTS = "attachments"

    /**
     * The production bucket is chosen only when isServerAddressProduction returns true; every
     * other server gets the second name.
     */
    private const val BUCKET_NAME = "example-documents"
    private const val BUCKET_NAME_DEV = "example-documents-test"

    /**
     * Cached after a successful build. Later calls reuse it while the passed credential keeps the
     * same session token.
     */
    private var s3Client: AmazonS3Client? = null

    /**
     * Session token of the credential s3Client was built from; any change in it forces a rebuild.
     */
    private var s3SessionToken: String? = null

    /**
     * Returns the cached client unless none exists or the credential's session token differs, in
     * which case a new client is built from the credential's three keys.
     */
    internal fun buildS3Client(credential: Credential): AmazonS3Client? {
        try {
            if (s3Client == null || s3SessionToken != credential.sessionToken) {
                val config = ClientConfiguration()
                // Both timeouts are in milliseconds: 10 * 60 * 1,000 = 600,000, that is ten
                // minutes.
                config.connectionTimeout = 10 * 60 * 1_000
                config.socketTimeout = 10 * 60 * 1_000
                val credentials = BasicSessionCredentials(
                        credential.accessKeyId,
                        credential.secretAccessKey,
                        credential.sessionToken)
                // If the constructor throws, neither field changes, so any earlier client (or
                // null) is returned and the token mismatch makes the next call try again.
                s3Client = AmazonS3Client(credentials, config)
                s3SessionToken = credential.sessionToken
            }
        } catch (e: Exception) {
            // a failed build leaves the client unset
        }
        return s3Client
    }

    /**
     * Calls onCredential at most once, on the calling thread. Failures go only to onError, which
     * acts just on 401, so callers notice a failure only because onCredential was not run.
     */
    private fun checkCredential(okHttpClientManager: OkHttpClientManager, userToken: String, onCredential: (Credential) -> Unit) {
        // When no refresh is needed but nothing is stored, it returns without calling onCredential
        // and without a network request.
        if (!needsRefreshCredential()) {
            val credential =  loadCredential()
            if (credential != null) {
                onCredential(credential)
            }
            return
        }

        val httpClient = okHttpClientManager.instance

        // an unauthorized response invalidates all stored users
        val onError: (ErrorMessage) -> Unit = { errorMessage ->
            if (errorMessage.code == 401) {
                invalidateAllUsers()
            }
        }

        // Parses a successful body; the status code argument is ignored.
        val onCredentialInfo: (Int, BufferedSource) -> Unit = { _, bufferedSource ->
            try {
                val credentialInfo = bufferedSource.mapCredentialInfo()
                if (credentialInfo != null) {
                    val credential = credentialInfo.credential
                    if (credential != null) {
                        try {
                            // A clone is written to Realm while the parsed object goes to
                            // onCredential; a storage failure is only logged, so the credential is
                            // still used.
                            val accountCredential = credential.clone()
                            val realm = Realm.getDefaultInstance()
                            try {
                                realm.executeTransaction { addOrUpdateCredential(it, accountCredential) }
                            } finally {
                                realm.close()
                            }
                        } catch (e: Exception) {
                            LoggerDelegate.emitter?.invoke(e)
                        }
                        onCredential(credential)
                    }
                }
            } catch (e: Exception) {
                // Order matters: SocketTimeoutException is an InterruptedIOException and
                // UnknownHostException is an IOException, so they are tested before plain
                // IOException. A DNS failure gives 601, a read timeout 602, another IO error 600,
                // anything else -1.
                val code = if (e is SocketTimeoutException || e is InterruptedIOException)
                    602
                else if (e is UnknownHostException)
                    601
                else if (e is IOException)
                    600
                else
                    -1

                onError(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
            }
        }

        val url = URL.value(URL.CREDENTIALS)

        try {
            // The call is synchronous, so by the time checkCredential returns, onCredential has
            // either run or been skipped.
            val response = FirebasePerfOkHttpClient.execute(httpClient.newCall(
                    buildRequest(url, mapOf(Pair("Authorization", bearer(userToken)))).build()))

            // A response without a body is dropped with no error reported.
            response.body?.let { body ->
                if (response.isSuccessful) {
                    onCredentialInfo(response.code, body.source())
                } else {
                    val statusCode = response.code
                    body.source().let {
                        try {
                            val errorText = it.readUtf8()
                            // Only a body starting with { is parsed as JSON; any other text
                            // becomes the message with the HTTP status as its code, so a
                            // plain-text 401 still invalidates users.
                            if (errorText.startsWith("{")) {
                                try {
                                    mapErrorMessage(statusCode, errorText)?.let { error ->
                                        if (error.code == 0) {
                                            error.code = statusCode
                                        }
                                        onError(error)
                                    }
                                } catch (e: Exception) {
                                    val code = if (e is SocketTimeoutException || e is InterruptedIOException)
                                        602
                                    else if (e is UnknownHostException)
                                        601
                                    else if (e is IOException)
                                        600
                                    else
                                        -1

                                    onError(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
                                }
                            } else {
                                onError(ErrorMessage(statusCode, statusCode, errorText))
                            }
                        } catch (e: Exception) {
                            val code = if (e is SocketTimeoutException || e is InterruptedIOException)
                                602
                            else if (e is UnknownHostException)
                                601
                            else if (e is IOException)
                                600
                            else
                                -1

                            onError(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
                        }
                    }
                }
                body.close()
            }
        } catch (e: Exception) {
            val code = if (e is SocketTimeoutException || e is InterruptedIOException)
                602
            else if (e is UnknownHostException)
                601
            else if (e is IOException)
                600
            else
                -1

            onError(ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}"))
        }
    }

    /**
     * completion runs with a result once a credential and a client exist. If the credential fetch
     * fails it is called with false; if the client can't be built, it is never called.
     */
    fun upload(okHttpClientManager: OkHttpClientManager,
               userToken: String,
               file: File,
               key: String,
               md5: String,
               completion: (Boolean) -> Unit) {
        // Set inside the callback; because checkCredential runs it synchronously, the flag is
        // settled when it is checked below.
        var credentialFound = false
        checkCredential(okHttpClientManager, userToken) { credential ->
            credentialFound = true
            buildS3Client(credential = credential)?.let {
                val bucketName = if (isServerAddressProduction()) BUCKET_NAME else BUCKET_NAME_DEV
                // S3 expects Content-MD5 as Base64 of the raw digest, so the hex string is decoded
                // first: 32 hex characters become 16 bytes, then 24 Base64 characters. NO_WRAP
                // keeps line breaks out of the header value.
                val md5Hash = byteArrayFromHexString(md5).let { encoded ->
                    Base64.encodeToString(encoded, Base64.NO_WRAP)
                }
                try {
                    val request = PutObjectRequest(bucketName, key, file)
                    val metaData = ObjectMetadata()
                    metaData.contentType = getMimeType(file)
                    metaData.contentLength = file.length()
                    // S3 rejects the object if the bytes it receives don't match this digest.
                    metaData.contentMD5 = md5Hash
                    request.metadata = metaData
                    it.putObject(request)
                    completion(true)
                } catch (e: AmazonClientException) {
                    LoggerDelegate.emitter?.invoke(e)
                    completion(false)
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                    completion(false)
                }
            }
        }
        // Reached with the flag false when no stored credential exists or the fetch failed, so
        // completion reports false exactly once.
        if (!credentialFound) {
            completion(false)
        }
    }
}
