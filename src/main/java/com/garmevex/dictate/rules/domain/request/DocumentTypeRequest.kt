/*
 * Fetches the document types for one id through a blocking OkHttp call and reports the result to a
 * success or an error callback. A successful status streams the body into mapListDocumentType. A
 * failing status reads the body as text: when the text contains a brace, mapErrorMessage parses
 * it, and otherwise the raw text is used with the HTTP status as the code. Every exception caught
 * along the way becomes an ErrorMessage through one mapping: 602 for timeouts and interrupted IO,
 * 601 for an unknown host, 600 for other IO failures and -1 for anything else.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage

import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import okhttp3.OkHttpClient

/**
 * Blocks the calling thread until a response or failure arrives; userToken is sent as a Bearer
 * Authorization header.
 */
fun getDocumentTypes (
    okHttpClient: OkHttpClient,
    userToken: String,
    id: Int,
    success: (List<DocumentType>) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val urlToUse = URL.DOCUMENT_TYPE
    var newUrl: String = URL.value(urlToUse)
    // The URL template is a format string: with an id of 7 and a template holding one integer
    // specifier, that specifier becomes 7, while a template with no specifier comes back
    // unchanged.
    newUrl = String.format(newUrl, id)

    val headers: Map<String, String> = mapOf(
        AUTHORIZATION to bearer(userToken)
    )

    try {
        // execute() runs synchronously, and failures while connecting or sending, such as a DNS
        // lookup error, jump straight to the outer catch.
        okHttpClient.newCall(buildRequest(newUrl, headers).build())
            .execute().let { response ->
                response.body?.let { responseBody ->
                    when (response.isSuccessful) {
                        true -> {
                            val source = responseBody.source()
                            try {
                                // Exceptions from parsing the stream, and any thrown by the
                                // success callback itself, end in the catch below and are reported
                                // through error.
                                success(source.mapListDocumentType())
                            } catch (e: Exception) {
                                var errorCode = -1
                                // Branch order matters: SocketTimeoutException is an
                                // InterruptedIOException, and both, like UnknownHostException, are
                                // IOExceptions, so the narrow types are tested first. A timeout
                                // gives 602, an unknown host 601, other IO failures 600, and any
                                // other exception keeps -1.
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
                            // Any status outside 200 to 299 lands here, and that status, e.g. 404,
                            // is the fallback code.
                            val errorCode = response.code
                            val source = responseBody.source()
                            try {
                                val bodyString = source.readUtf8()
                                // A body containing a brace is handed to mapErrorMessage as
                                // structured text; anything else is passed on unchanged as the
                                // message.
                                if (bodyString.contains("{")) {
                                    try {
                                        val errorMessage: ErrorMessage? = mapErrorMessage(errorCode, bodyString)
                                        errorMessage?.let { errorMessageNotNull ->
                                            if (errorMessageNotNull.code == 0) {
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
                                    // Both codes are the HTTP status, and the whole body text
                                    // becomes the message, empty if the body was empty.
                                    error(ErrorMessage(errorCode, errorCode, bodyString))
                                }
                            } catch (e: Exception) {
                                // Reached when reading the body as UTF-8 fails, e.g. a read
                                // timeout gives 602 and a broken stream gives 600.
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

                    // The body is closed only after a branch has finished with its source, since
                    // the success path streams directly from it.
                    responseBody.close()
                }
            }
    } catch (e: Exception) {
        // Same exception-to-code mapping as the inner handlers, applied to failures of the call
        // itself or to anything that escapes them.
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
