/*
 * Ends the user's session on the server with a blocking OkHttp call and maps the outcome to
 * success or error. Before the request it attaches the given RetryListener to the client's
 * RetryInterceptor, if one is installed. Every failure, whether an error status, an unreadable
 * body or a thrown exception, passes through errorHandler, which turns a 401 into success and
 * forwards anything else. The success path ignores the body, so only the status decides the
 * result.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.helper.RetryListener

import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.OkHttpClient
import okio.BufferedSource

/**
 * listener defaults to null, and the request carries only the Bearer Authorization header built
 * from userToken.
 */
fun logout (
    userToken: String,
    okHttpClient: OkHttpClient,
    listener: RetryListener? = null,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // The interceptor belongs to the client and outlives this call, so the listener stays attached
    // for later requests through the same client. Passing null clears one left by an earlier call.
    // Only the first RetryInterceptor among the application interceptors is updated.
    val retryInterceptor = okHttpClient.interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()
    retryInterceptor?.retryListener = listener

    // Both arguments are ignored, so any 2xx status counts as a logout whatever the body holds.
    val successHandler: (code: Int, source: BufferedSource) -> Unit = { _, _ ->
        success()
    }
    // An unauthorized response means the session is already gone, so it counts as a logout
    val errorHandler: (ErrorMessage) -> Unit = {
        if (it.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            success()
        } else {
            error(it)
        }
    }

    val newUrl = URL.value(URL.LOGOUT)

    val headers: Map<String, String> = mapOf(
        AUTHORIZATION to bearer(userToken)
    )

    try {
        // Connection failures skip to the outer catch, whose codes 600, 601, 602 or -1 never equal
        // 401, so they always reach error.
        okHttpClient.newCall(buildRequest(newUrl, headers).build()).execute().let { response ->
            response.body?.let { responseBody ->
                when (response.isSuccessful) {
                    true -> {
                        val responseCode = response.code
                        val source = responseBody.source()
                        successHandler(responseCode, source)
                    }
                    false -> {
                        val errorCode = response.code
                        responseBody.source().let { source ->
                            try {
                                val bodyString = source.readUtf8()
                                // Only a body containing a brace is parsed; otherwise the HTTP
                                // status and raw text are used, so a plain-text 401 response still
                                // counts as success.
                                if (bodyString.contains("{")) {
                                    try {
                                        val errorMessage: ErrorMessage? = mapErrorMessage(errorCode, bodyString)
                                        errorMessage?.let { errorMessageNotNull ->
                                            if (errorMessageNotNull.code == 0) {
                                                errorMessageNotNull.code = errorCode
                                            }

                                            errorHandler(errorMessageNotNull)
                                        }
                                    } catch (e: Exception) {
                                        var errorCodeResponse = -1
                                        // Timeouts map to 602, unknown hosts to 601, other IO
                                        // failures to 600 and anything else to -1, none of which
                                        // equals 401.
                                        when (e) {
                                            is SocketTimeoutException, is InterruptedIOException -> errorCodeResponse =
                                                602
                                            is UnknownHostException -> errorCodeResponse = 601
                                            is IOException -> errorCodeResponse = 600
                                        }
                                        errorHandler(
                                            ErrorMessage(
                                                errorCodeResponse,
                                                errorCodeResponse,
                                                "Error code: $errorCodeResponse, Message: ${e.message ?: ""}"
                                            )
                                        )
                                    }
                                } else {
                                    errorHandler(ErrorMessage(errorCode, errorCode, bodyString))
                                }
                            } catch (e: Exception) {
                                // Reached when the body cannot be read as UTF-8. The code comes
                                // from the exception type, not the HTTP status, so even a 401
                                // whose body fails to read is reported as an error.
                                var errorCodeResponse = -1
                                when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> errorCodeResponse =
                                        602
                                    is UnknownHostException -> errorCodeResponse = 601
                                    is IOException -> errorCodeResponse = 600
                                }
                                errorHandler(
                                    ErrorMessage(
                                        errorCodeResponse,
                                        errorCodeResponse,
                                        "Error code: $errorCodeResponse, Message: ${e.message ?: ""}"
                                    )
                                )
                            }
                        }
                    }
                }

                // Closes the body after either branch so OkHttp can release the connection; the
                // success branch relies on this because it never consumes the source.
                responseBody.close()
            }
        }
    } catch (e: Exception) {
        // Same mapping as the inner handlers, reached by network failures in execute() and by
        // anything the inner blocks let escape.
        var errorCode = -1
        when (e) {
            is SocketTimeoutException, is InterruptedIOException -> errorCode = 602
            is UnknownHostException -> errorCode = 601
            is IOException -> errorCode = 600
        }
        errorHandler(
            ErrorMessage(
                errorCode,
                errorCode,
                "Error code: $errorCode, Message: ${e.message ?: ""}"
            )
        )
    }
}
