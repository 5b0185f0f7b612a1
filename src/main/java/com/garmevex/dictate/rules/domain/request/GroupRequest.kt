/*
 * Loads the group list from the GROUPS endpoint with a synchronous OkHttp call authorized by the
 * user's Bearer token, then hands the outcome to success or error. On a 2xx status the body is
 * streamed into mapListMapGroup. On any other status the body is read as UTF-8 and turned into an
 * ErrorMessage. It is parsed by mapErrorMessage when it contains a brace, and otherwise kept
 * verbatim beside the HTTP status. Exceptions at every stage go through the same when-block into
 * codes 602, 601, 600 or -1, so callers receive failures as ErrorMessage values rather than thrown
 * exceptions.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListMapGroup
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.MapGroup

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.OkHttpClient

/**
 * Takes no id: the GROUPS URL is used exactly as URL.value returns it, and the current thread
 * blocks until a response or failure.
 */
fun getAuthorGroups (
    okHttpClient: OkHttpClient,
    userToken: String,
    success: (List<MapGroup>) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val urlToUse = URL.GROUPS
    val newUrl: String = URL.value(urlToUse)

    val headers: Map<String, String> = mapOf(
        AUTHORIZATION to bearer(userToken)
    )

    try {
        // execute() throws for DNS, connect or timeout failures before any response exists, and
        // those land in the outer catch.
        okHttpClient.newCall(buildRequest(newUrl, headers).build()).execute().let { response ->
            response.body?.let { responseBody ->
                when (response.isSuccessful) {
                    true -> {
                        val source = responseBody.source()
                        try {
                            // Both a malformed body and an exception thrown by the success
                            // callback are caught below and reported through error instead.
                            success(source.mapListMapGroup())
                        } catch (e: Exception) {
                            var errorCode = -1
                            // SocketTimeoutException extends InterruptedIOException, and all of
                            // these extend IOException, so the specific checks come first; an
                            // UnknownHostException yields 601, while an IllegalStateException
                            // stays at -1.
                            when (e) {
                                is SocketTimeoutException, is InterruptedIOException -> errorCode =
                                    602
                                is UnknownHostException -> errorCode = 601
                                is IOException -> errorCode = 600
                            }
                            error(
                                ErrorMessage(
                                    errorCode,
                                    errorCode,
                                    "Error code: $errorCode, Message: ${e.message ?: ""}"
                                )
                            )
                        }
                    }
                    false -> {
                        // Reached for every status outside 200 to 299, and that status is kept as
                        // the fallback code.
                        val errorCode = response.code
                        responseBody.source().let { source ->
                            try {
                                val bodyString = source.readUtf8()
                                // A brace anywhere in the body is enough to try mapErrorMessage;
                                // if parsing throws, the catch below reports it with a mapped
                                // code.
                                if (bodyString.contains("{")) {
                                    try {
                                        val errorMessage: ErrorMessage? = mapErrorMessage(errorCode, bodyString)
                                        errorMessage?.let { errorMessageNotNull ->
                                            if (errorMessageNotNull.code == 0) {
                                                // Only a zero code is overwritten, so a body
                                                // supplying its own nonzero code keeps it, while a
                                                // 403 response parsed with code 0 ends up as 403.
                                                errorMessageNotNull.code = errorCode
                                            }

                                            error(errorMessageNotNull)
                                        }
                                    } catch (e: Exception) {
                                        var errorCodeResponse = -1
                                        when (e) {
                                            is SocketTimeoutException, is InterruptedIOException -> errorCodeResponse =
                                                602
                                            is UnknownHostException -> errorCodeResponse = 601
                                            is IOException -> errorCodeResponse = 600
                                        }
                                        error(
                                            ErrorMessage(
                                                errorCodeResponse,
                                                errorCodeResponse,
                                                "Error code: $errorCodeResponse, Message: ${e.message ?: ""}"
                                            )
                                        )
                                    }
                                } else {
                                    // Without a brace the body is used verbatim, and an empty body
                                    // gives an empty message with the status as both codes.
                                    error(ErrorMessage(errorCode, errorCode, bodyString))
                                }
                            } catch (e: Exception) {
                                // Catches failures while reading the body text, such as a read
                                // timeout (602) or a broken stream (600).
                                var errorCodeResponse = -1
                                when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> errorCodeResponse =
                                        602
                                    is UnknownHostException -> errorCodeResponse = 601
                                    is IOException -> errorCodeResponse = 600
                                }
                                error(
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

                // Closed only after the branch above has finished with the source.
                responseBody.close()
            }
        }
    } catch (e: Exception) {
        // Outermost handler using the same code mapping, covering the call itself and anything
        // thrown out of the handlers above.
        var errorCode = -1
        when (e) {
            is SocketTimeoutException, is InterruptedIOException -> errorCode = 602
            is UnknownHostException -> errorCode = 601
            is IOException -> errorCode = 600
        }
        error(
            ErrorMessage(
                errorCode,
                errorCode,
                "Error code: $errorCode, Message: ${e.message ?: ""}"
            )
        )
    }
}
