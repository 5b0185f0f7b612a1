/*
 * Fetches a credential for a user token in one blocking call and reports the outcome through the
 * success or error callback. The request goes to the credentials URL with a bearer Authorization
 * header. A successful reply is parsed by a local handler that takes the credential out of
 * mapCredentialInfo. A failed reply is read as text and turned into an ErrorMessage. Any
 * exception, whether from the network, from reading or from mapping, becomes an ErrorMessage whose
 * code encodes the exception class.
 */
package com.garmevex.dictate.rules.domain.request

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import okhttp3.OkHttpClient
import okio.BufferedSource
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun createCredential(
    okHttpClient: OkHttpClient,
    userToken: String,
    success: ((Credential) -> Unit),
    error: ((ErrorMessage) -> Unit)
) {
    // The Int status is ignored. When mapCredentialInfo returns null, or its credential is null,
    // neither callback runs. An exception thrown by success itself is also caught and sent to
    // error.
    val successHandler: (Int, BufferedSource) -> Unit = { _, json ->
        try {
            mapCredentialInfo(json)?.credential?.also {
                success.invoke(it)
            }
        } catch (e: Exception) {
            // For example, an UnknownHostException with message "host" becomes code 601, httpCode
            // 601 and message "Error code: 601, Message: host". A null exception message leaves
            // the text after "Message: " empty.
            error.invoke(
                when (e) {
                    is SocketTimeoutException, is InterruptedIOException -> 602
                    is UnknownHostException -> 601
                    is IOException -> 600
                    else -> -1
                }.let { errorCode ->
                    ErrorMessage(
                        code = errorCode,
                        httpCode = errorCode,
                        message = "Error code: $errorCode, Message: ${e.message ?: ""}"
                    )
                }
            )
        }
    }
    val url = URL.value(URL.CREDENTIALS)
    val headers = mapOf("Authorization" to bearer(userToken))
    try {
        // execute blocks the calling thread until the reply arrives, so both callbacks run on that
        // thread before createCredential returns. The Firebase Performance wrapper records the
        // call around OkHttp's own execute.
        val response = FirebasePerfOkHttpClient.execute(
            okHttpClient.newCall(buildRequest(url, headers).build())
        )
        val body = response.body
        // A response without a body calls neither callback.
        if (body != null) {
            if (response.isSuccessful) {
                successHandler(response.code, body.source())
            } else {
                val code = response.code
                val source = body.source()
                try {
                    // readUtf8 consumes the whole error body. A failure while reading falls to the
                    // catch that follows, not the outer one.
                    val text = source.readUtf8()
                    // JSON error bodies are mapped, anything else is passed on as plain text
                    if (text.startsWith("{")) {
                        try {
                            // When the mapped message has code 0, the HTTP status replaces it, so
                            // a 403 reply mapped with code 0 reports code 403. A null mapping
                            // calls neither callback.
                            mapErrorMessage(code, text)?.also { message ->
                                if (message.code == 0) {
                                    message.code = code
                                }
                                error.invoke(message)
                            }
                        } catch (e: Exception) {
                            error.invoke(
                                when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }.let { errorCode ->
                                    ErrorMessage(
                                        code = errorCode,
                                        httpCode = errorCode,
                                        message = "Error code: $errorCode, Message: ${e.message ?: ""}"
                                    )
                                }
                            )
                        }
                    } else {
                        // Non-JSON errors keep the HTTP status as both code and httpCode, with
                        // the raw text as message.
                        error.invoke(
                            ErrorMessage(
                                code = code,
                                httpCode = code,
                                message = text
                            )
                        )
                    }
                } catch (e: Exception) {
                    error.invoke(
                        when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }.let { errorCode ->
                            ErrorMessage(
                                code = errorCode,
                                httpCode = errorCode,
                                message = "Error code: $errorCode, Message: ${e.message ?: ""}"
                            )
                        }
                    )
                }
            }
            // The body is closed only after either branch has finished with its source.
            body.close()
        }
    } catch (e: Exception) {
        error.invoke(
            when (e) {
                is SocketTimeoutException, is InterruptedIOException -> 602
                is UnknownHostException -> 601
                is IOException -> 600
                else -> -1
            }.let { errorCode ->
                ErrorMessage(
                    code = errorCode,
                    httpCode = errorCode,
                    message = "Error code: $errorCode, Message: ${e.message ?: ""}"
                )
            }
        )
    }
}
