/*
 * Logs the stored user out on a worker thread and clears their token locally. The user's token is
 * read from Realm first, and an empty result ends the run as already invalidated. Otherwise the
 * token is sent as a bearer header in a synchronous request to URL.LOGOUT. A 2xx reply or a 401
 * runs the success lambda, which clears the token (and the security pin if removeSecurityPin is
 * set) in a Realm transaction and posts onUserInvalidated. Other failures become an ErrorMessage
 * posted as onUserInvalidateError. execute must store the callback before the runner calls run.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class InvalidateUserInteractorImpl(
    interactorExecutor: InteractorRunner, mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) :
    InteractorImpl<InvalidateUserInteractor.Callback>(
        interactorExecutor, mainThread,
        okHttpClientManager
    ), InteractorTask, InvalidateUserInteractor {

    /**
     * Read inside the success transaction, so it must be set before execute; when true the stored
     * securityPin is nulled along with the token.
     */
    override var removeSecurityPin = false

    private fun notifyOnUserInvalidated() = mainThread.post { callback?.onUserInvalidated() }
    private fun notifyUserInvalidateError(message: ErrorMessage) =
        mainThread.post { callback?.onUserInvalidateError(message) }

    override fun run() {
        try {
            val realm = Realm.getDefaultInstance()
            // A missing user and a null token both become "", which skips the network call
            // entirely.
            val token = loadValidUser(realm)?.token ?: ""
            // Closed before the blocking request; the success lambda opens its own instance for
            // the write.
            realm.close()
            if (token.isEmpty()) {
                notifyOnUserInvalidated()
                return
            }
            // Exceptions here are only logged, so if the transaction throws, no callback is posted
            // at all.
            val success = {
                try {
                    val realm = Realm.getDefaultInstance()
                    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                    trace.start()
                    realm.executeTransaction {
                        loadValidUser(realm).let {
                            it?.token = ""
                            if (removeSecurityPin) {
                                it?.securityPin = null
                            }
                        }
                    }
                    trace.stop()
                    realm.close()
                    notifyOnUserInvalidated()
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }
            }
            // Only non-401 codes reach notifyUserInvalidateError; a 401 clears the local token
            // just like a success.
            val error = { error: ErrorMessage ->
                when (error.code) {
                    401 -> {
                        success()
                    }
                    else -> {
                        notifyUserInvalidateError(error)
                    }
                }
            }
            okHttpClientManager?.instance?.also { okHttpClient ->
                okHttpClient.interceptors
                    .filterIsInstance<RetryInterceptor>()
                    .firstOrNull()?.retryListener = null
                // The status code and body are ignored; any successful response clears the token.
                val successFunction: (Int, Any) -> Unit = { code, body ->
                    success.invoke()
                }
                val errorFunction: (ErrorMessage) -> Unit = { errorMessage ->
                    when (errorMessage.code) {
                        401 -> success.invoke()
                        else -> error.invoke(errorMessage)
                    }
                }
                val url = URL.value(URL.LOGOUT)
                val headers = mapOf("Authorization" to bearer(token))
                try {
                    val request = buildRequest(url, headers)
                    // Runs synchronously on the worker thread, wrapped for Firebase performance
                    // monitoring.
                    val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request.build()))
                    val responseBody = response.body
                    // With a null body, neither callback is posted.
                    responseBody?.let { body ->
                        if (response.isSuccessful) {
                            successFunction.invoke(response.code, body.source())
                        } else {
                            val code = response.code
                            val bodyJow = body.source()
                            try {
                                val bodyString = bodyJow.readUtf8()
                                // Only bodies starting with "{" are mapped as JSON errors;
                                // anything else is passed on raw as the message, with the HTTP
                                // status as the code.
                                if (bodyString.startsWith("{")) {
                                    try {
                                        // If mapping returns null, nothing is posted for this
                                        // response.
                                        mapErrorMessage(code, bodyString)?.let {
                                            // A mapped code of 0 takes the HTTP status, so a 401
                                            // reply whose mapped code is 0 still reaches the 401
                                            // branch and clears the token.
                                            if (it.code == 0) {
                                                it.code = code
                                            }
                                            errorFunction.invoke(it)
                                        }
                                    } catch (e: Exception) {
                                        // The same mapping is used for failures while parsing the
                                        // JSON error body.
                                        val errorMessage = when (e) {
                                            is SocketTimeoutException, is InterruptedIOException -> 602
                                            is UnknownHostException -> 601
                                            is IOException -> 600
                                            else -> -1
                                        }
                                        errorFunction.invoke(
                                            ErrorMessage(
                                                errorMessage,
                                                errorMessage, "Error code: $errorMessage, Message: ${e.message ?: ""}"
                                            )
                                        )
                                    }
                                } else {
                                    errorFunction.invoke(
                                        ErrorMessage(
                                            code,
                                            code, bodyString
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                                // Here the mapping covers failures while reading the error body as
                                // UTF-8.
                                val errorMessage = when (e) {
                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                    is UnknownHostException -> 601
                                    is IOException -> 600
                                    else -> -1
                                }
                                errorFunction.invoke(
                                    ErrorMessage(
                                        errorMessage,
                                        errorMessage, "Error code: $errorMessage, Message: ${e.message ?: ""}"
                                    )
                                )
                            }
                        }
                        body.close()
                    }
                } catch (e: Exception) {
                    // SocketTimeoutException and InterruptedIOException are tested before
                    // IOException because both are IOExceptions; for example, a timeout gives 602
                    // and a DNS failure gives 601.
                    val errorMessage: Int = when (e) {
                        is SocketTimeoutException, is InterruptedIOException -> 602
                        is UnknownHostException -> 601
                        is IOException -> 600
                        else -> -1
                    }
                    errorFunction.invoke(
                        ErrorMessage(
                            errorMessage, errorMessage,
                            "Error code: $errorMessage, Message: ${e.message ?: ""}"
                        )
                    )
                }
            } ?: throw IllegalStateException("okHttpClientManager is null")
        } catch (e: Exception) {
            // Also catches the exception for a missing client, so in that case only a log entry
            // results and no callback is posted.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun execute(callback: InvalidateUserInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(this)
    }

}
