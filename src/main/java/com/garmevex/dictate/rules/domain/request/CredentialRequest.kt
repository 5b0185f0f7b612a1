/*
 * Refreshes the user's credential with one blocking call to the credentials URL and reports it
 * through success or error. The flow follows createCredential step for step: bearer header,
 * synchronous execute, a success handler for 2xx bodies, and text-or-JSON parsing for error
 * bodies. The differences are that the success handler reads the reply with mapCredential and
 * sends its exceptions through handleException instead of building the ErrorMessage inline.
 */
package com.garmevex.dictate.rules.domain.request

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.mappable.mapCredential
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.Credential
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import okhttp3.OkHttpClient
import okio.BufferedSource
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun refreshCredential(
    okHttpClient: OkHttpClient,
    userToken: String,
    success: ((Credential) -> Unit),
    error: ((ErrorMessage) -> Unit)
) {
    // The reply maps straight to a Credential, and a null mapping calls neither callback.
    val successHandler: (Int, BufferedSource) -> Unit = { _, json ->
        try {
            mapCredential(json)?.also {
                success.invoke(it)
            }
        } catch (e: Exception) {
            // Exceptions from mapping or from success are printed here and reported through error.
            e.printStackTrace()
            handleException(e, error)
        }
    }
    val url = URL.value(URL.CREDENTIALS)
    val headers = mapOf("Authorization" to bearer(userToken))
    try {
        // Runs on the caller's thread: execute returns only once the reply is in or the call
        // fails. Failures such as an unresolved host land in the outer catch as code 601.
        val response = FirebasePerfOkHttpClient.execute(
            okHttpClient.newCall(buildRequest(url, headers).build())
        )
        val body = response.body
        // With a null body nothing is reported and the method just returns.
        if (body != null) {
            if (response.isSuccessful) {
                successHandler(response.code, body.source())
            } else {
                val code = response.code
                val source = body.source()
                try {
                    // The whole error body is read as UTF-8 before deciding how to parse it. Only
                    // text whose very first character is '{' counts as JSON, so leading whitespace
                    // sends it down the plain-text path.
                    val text = source.readUtf8()
                    // JSON error bodies are mapped, anything else is passed on as plain text
                    if (text.startsWith("{")) {
                        try {
                            mapErrorMessage(code, text)?.also { message ->
                                if (message.code == 0) {
                                    // The HTTP status fills in only when the mapped code is 0. A
                                    // 500 reply mapped with code 0 is reported as code 500, while
                                    // a mapped code of 12 is kept.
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
                        // Plain-text errors use the status for both codes. A 502 with body "Bad
                        // Gateway" gives code 502, httpCode 502 and message "Bad Gateway".
                        error.invoke(
                            ErrorMessage(
                                code = code,
                                httpCode = code,
                                message = text
                            )
                        )
                    }
                } catch (e: Exception) {
                    // Reaching this point means reading the body failed, so an IOException from
                    // readUtf8 is reported as 600 rather than the HTTP status.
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
            body.close()
        }
    } catch (e: Exception) {
        // Failures from execute map by class: timeouts and interruptions give 602, unknown host
        // 601, other I/O 600 and anything else -1. The same value goes in code and httpCode.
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
