/*
 * Runs blocking OkHttp GET, POST and PUT calls through FirebasePerfOkHttpClient and reports the
 * outcome through callbacks instead of return values or thrown exceptions. Each request helper
 * builds a Request.Builder with headers, executes it on the calling thread and passes the response
 * to handleResponse, which sends successful bodies to the success callback and others to
 * handleServerError. Any exception thrown along the way goes to handleException, which turns the
 * exception type into one of the local codes. download streams a response body into a file through
 * a copy of the client with no timeouts, reporting whole percentages and polling a cancel
 * predicate between steps.
 */
package com.garmevex.dictate.rules.domain.request

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSource
import okio.buffer
import okio.sink

/**
 * The 600 to 602 codes lie outside the HTTP status range, so a client-side failure is never
 * confused with a server status; 429 is the standard HTTP status for too many requests.
 */
const val IO_EXCEPTION = 600
const val NO_INTERNET_CONNECTION = 601
const val TIMEOUT = 602
const val TOO_MANY_FAILED_ATTEMPTS = 429

/**
 * addHeader appends rather than replaces, but map keys are unique, so each header is added once;
 * the builder is returned unbuilt so callers can set the method first.
 */
fun buildRequest(url: String, headers: Map<String, String>): Request.Builder {
    val requestBuilder = Request.Builder()
    requestBuilder.url(url)
    for ((headerKey, headerValue) in headers) {
        requestBuilder.addHeader(headerKey, headerValue)
    }
    return requestBuilder
}

/**
 * On the JVM this extension would compile to the same buildRequest(String, Map) signature as the
 * function above, so it needs its own name.
 */
@JvmName("buildRequestOnUrl")
fun String.buildRequest(headers: Map<String, String>): Request.Builder = buildRequest(this, headers)

/**
 * An exception thrown inside the success callback is caught by this same try and is also reported
 * through error.
 */
fun get(okHttpClient: OkHttpClient, url: String, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = mapOf()) {
    try {
        val request = buildRequest(url, headers)
        FirebasePerfOkHttpClient
            .execute(okHttpClient.newCall(request.build()))
            .run {
                handleResponse(this, success, error)
            }
    } catch (e: Exception) {
        handleException(e, error)
    }
}

fun post(okHttpClient: OkHttpClient, url: String, requestBody: RequestBody, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = mapOf()) {
    try {
        val request = buildRequest(url, headers)
        // Sets the method to POST with the given body before building; put below does the same
        // with PUT.
        request.post(requestBody)
        FirebasePerfOkHttpClient
            .execute(okHttpClient.newCall(request.build()))
            .run {
                handleResponse(this, success, error)
            }
    } catch (e: Exception) {
        handleException(e, error)
    }
}

fun put(okHttpClient: OkHttpClient, url: String, requestBody: RequestBody, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = mapOf()) {
    try {
        val request = buildRequest(url, headers)
        request.put(requestBody)
        FirebasePerfOkHttpClient
            .execute(okHttpClient.newCall(request.build()))
            .run {
                handleResponse(this, success, error)
            }
    } catch (e: Exception) {
        handleException(e, error)
    }
}

/**
 * As with buildRequestOnUrl, the receiver becomes the first JVM parameter, so these extensions
 * would clash with get, post and put without distinct names.
 */
@JvmName("getOnClient")
fun OkHttpClient.get(url: String, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = mapOf()) =
    get(this, url, success, error, headers)

@JvmName("postOnClient")
fun OkHttpClient.post(url: String, requestBody: RequestBody, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = mapOf()) =
    post(this, url, requestBody, success, error, headers)

@JvmName("putOnClient")
fun OkHttpClient.put(url: String, requestBody: RequestBody, success: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit, headers: Map<String, String> = mapOf()) =
    put(this, url, requestBody, success, error, headers)

/**
 * The body is closed in finally as soon as the callback returns, so the callback must read the
 * source synchronously; a null body calls neither callback.
 */
fun handleResponse(response: Response, result: (Int, BufferedSource) -> Unit, error: (ErrorMessage) -> Unit) {
    response.body?.let {
        try {
            if (response.isSuccessful)
                result(response.code, it.source())
            else {
                handleServerError(response.code, it.source(), error)
            }
        } finally {
            it.close()
        }
    }
}

/**
 * Subclasses must come first: SocketTimeoutException extends InterruptedIOException, and both it
 * and UnknownHostException extend IOException. For example, a refused connection gives 600 and an
 * invalid URL's IllegalArgumentException gives -1.
 */
fun handleException(e: Exception, error: (ErrorMessage) -> Unit) {
    val statusCode: Int = when (e){
        is SocketTimeoutException,
        is InterruptedIOException -> TIMEOUT
        is UnknownHostException -> NO_INTERNET_CONNECTION
        is IOException -> IO_EXCEPTION
        else -> -1
    }
    error(
        ErrorMessage(
            statusCode,
            statusCode,
            "Error code: $statusCode, Message: ${e.message ?: ""}"
        )
    )
}

/**
 * A body starting with "{" is mapped by mapErrorMessage, and a mapped code of 0 becomes the HTTP
 * status, such as 404. A null mapping reports nothing. Any other body, including JSON with leading
 * whitespace, is passed verbatim with the HTTP status.
 */
fun handleServerError(code: Int, source: BufferedSource, error: (ErrorMessage) -> Unit) {
    try {
        val bodyText = source.readUtf8()
        if(bodyText.startsWith("{")){
            try {
                mapErrorMessage(code, bodyText)?.let {
                    if (it.code == 0) {
                        it.code = code
                    }
                    error(it)
                }
            } catch (e: Exception) {
                val statusCode: Int = when (e){
                    is SocketTimeoutException,
                    is InterruptedIOException -> TIMEOUT
                    is UnknownHostException -> NO_INTERNET_CONNECTION
                    is IOException -> IO_EXCEPTION
                    else -> -1
                }
                error(
                    ErrorMessage(
                        statusCode,
                        statusCode,
                        "Error code: $statusCode, Message: ${e.message ?: ""}"
                    )
                )
            }
        } else {
            error(
                ErrorMessage(
                    code,
                    code,
                    bodyText
                )
            )
        }
    } catch (e: Exception) {
        // Covers failures while reading the body itself, for example a read timeout that reports
        // 602.
        val statusCode: Int = when (e){
            is SocketTimeoutException,
            is InterruptedIOException -> TIMEOUT
            is UnknownHostException -> NO_INTERNET_CONNECTION
            is IOException -> IO_EXCEPTION
            else -> -1
        }
        error(
            ErrorMessage(
                statusCode,
                statusCode,
                "Error code: $statusCode, Message: ${e.message ?: ""}"
            )
        )
    }
}

fun download(okHttpClient: OkHttpClient, urlString: String, file: File, shouldCancel: (File) -> Boolean, downloadProgressListener: (Int) -> Unit, callback: (File?) -> Unit) {
    try {
        val request = Request.Builder().url(urlString).build()
        // newBuilder gives a copy that shares the original client's pools, so turning off timeouts
        // here leaves the caller's client unchanged.
        okHttpClient.newBuilder().run {
            // A timeout of 0 means no timeout
            connectTimeout(0, TimeUnit.SECONDS)
            readTimeout(0, TimeUnit.SECONDS)
            writeTimeout(0, TimeUnit.SECONDS)
            callTimeout(0, TimeUnit.SECONDS)
            // A response that is not successful calls neither downloadProgressListener nor callback.
            FirebasePerfOkHttpClient.execute(this.build().newCall(request)).use { response ->
                if (response.isSuccessful) {
                    // A cancelled download returns without calling callback. Any bytes already
                    // written stay in the file.
                    if (shouldCancel(file)) {
                        return
                    }
                    // A successful response with no body reports failure through callback(null).
                    response.body?.use { responseBody ->
                        val inputStream = responseBody.source()
                        val contentLength = responseBody.contentLength()
                        var percentage = 0
                        // Opening the sink creates the file or truncates any existing content.
                        val outputStream = file.sink().buffer()
                        try {
                        val buffer = ByteArray(1024)
                        var read: Int
                        var total = 0

                        // This check runs before any progress is reported, so a download cancelled
                        // here reports no progress at all.
                        if (shouldCancel(file)) {
                            outputStream.close()
                            return
                        }
                        /**
                         * Return the first percent
                         */
                        downloadProgressListener(percentage)

                        // read returns the number of bytes copied into buffer, or -1 at the end of
                        // the stream.
                        while ( inputStream.read(buffer).also { read = it } != -1) {
                            outputStream.write(buffer, 0, read)
                            total += read
                            if (shouldCancel(file)) {
                                outputStream.close()
                                return
                            }
                            // contentLength is -1 when the size is unknown, and then only 0 and
                            // the final 100 are reported. For example, 2048 of 4096 bytes gives
                            // 50.
                            if (contentLength > 0) {
                                val newPercentage = (total.toFloat() / contentLength.toFloat() * 100.0f).toInt()

                                // Reporting only increases prevents repeated calls when several
                                // small reads round down to the same percent.
                                if (newPercentage > percentage){
                                    percentage = newPercentage
                                    downloadProgressListener(percentage)
                                }
                            }
                        }
                        outputStream.flush()
                        } finally {
                            outputStream.close()
                        }

                        // The file is already closed and complete here, yet cancelling still
                        // returns without calling callback.
                        if (shouldCancel(file)) {
                            return
                        }

                        // Guarantees a final 100 even when the length was unknown or rounding
                        // stopped at 99.
                        if (percentage != 100) {
                            downloadProgressListener(100)
                        }

                        callback(file)
                    } ?: callback(null)
                }
            }
        }
    } catch (e: Exception) {
        // Network, URL and file-writing failures all end here with callback(null), and a partly
        // written file may remain.
        callback(null)
    }
}
