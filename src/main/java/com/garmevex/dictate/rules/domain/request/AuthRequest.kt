/*
 * Builds and sends the sign-in and EULA-acceptance POST requests with JSON bodies, and turns the
 * reply into an AuthContainer or an ErrorMessage through callbacks. auth and acceptEula first give
 * the optional RetryListener to the client's RetryInterceptor. They then pass a body from a
 * builder and a success handler to post. acceptEula also adds a bearer Authorization header. Both
 * replies go through authCallback, so a change to the reply mapping affects both requests.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.mappable.mapRequestUser
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import com.garmevex.dictate.rules.helper.JSON
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSource
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun auth(
    okHttpClient: OkHttpClient,
    email: String,
    password: String,
    firebaseToken: String,
    listener: RetryListener? = null,
    success: ((AuthContainer) -> Unit),
    error: ((ErrorMessage) -> Unit)
) {
    // Only the first RetryInterceptor on the client gets the listener. It is assigned even when
    // listener is null, so a call without one clears a listener left by an earlier call on the
    // same client. It is set before post so that this request's retries report to it.
    okHttpClient.interceptors
        .filterIsInstance<RetryInterceptor>()
        .firstOrNull()?.apply {
            this.retryListener = listener
        }
    post(
        okHttpClient,
        URL.value(URL.AUTH),
        requestBody = createAuthRequestBody(email, password, firebaseToken),
        success = authCallback(success, error),
        error = error
    )
}

fun acceptEula(
    okHttpClient: OkHttpClient,
    started: Boolean,
    userToken: String,
    listener: RetryListener? = null,
    success: ((AuthContainer) -> Unit),
    error: ((ErrorMessage) -> Unit)
) {
    okHttpClient.interceptors
        .filterIsInstance<RetryInterceptor>()
        .firstOrNull()?.apply {
            this.retryListener = listener
        }
    post(
        okHttpClient,
        URL.value(URL.ACCEPT_EULA),
        requestBody = createAcceptEulaRequestBody(started),
        success = acceptEulaCallback(success, error),
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

fun createAcceptEulaRequestBody(started: Boolean): RequestBody {
    val requestBody = JSONObject().apply {
        // The body is a single-key object, for example {"started":true}.
        put("started", started)
    }.toString()
    return requestBody.toRequestBody(JSON)
}

fun createAuthRequestBody(
    email: String,
    password: String,
    firebaseToken: String
): RequestBody {
    val requestBody = JSONObject().apply {
        put("email", email)
        put("password", password)
        // An empty token leaves out the pushToken key, so the body then holds only email, password
        // and deviceType.
        if (firebaseToken.isNotEmpty())
            put("pushToken", firebaseToken)
        put("deviceType", "android")
    }.toString()
    return requestBody.toRequestBody(JSON)
}

/**
 * The success handler of the AUTH request as AuthInteractorImpl posts it: the body is mapped with
 * mapRequestUser as in auth() above; a null mapping or any exception ends in error.
 */
fun authCallback(success: (AuthContainer) -> Unit, error: (ErrorMessage) -> Unit): (Int, BufferedSource) -> Unit =
    { _, json ->
        try {
            mapRequestUser(json)?.also {
                success(it)
            } ?: error(ErrorMessage())
        } catch (e: Exception) {
            // Codes follow the exception class: SocketTimeoutException and InterruptedIOException
            // give 602, UnknownHostException 601, any other IOException 600 and anything else -1.
            // The IOException branch comes after the others because they are its subclasses.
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

/**
 * The accept-EULA reply has the shape of the auth reply, so it is read the same way.
 */
fun acceptEulaCallback(success: (AuthContainer) -> Unit, error: (ErrorMessage) -> Unit): (Int, BufferedSource) -> Unit =
    authCallback(success, error)
