/*
 * Fetches the logged-in user's groups from the server and saves them locally, then reports the
 * result to a callback. execute stores the callback through the base class and hands this object
 * to the runner, which later calls run on its own thread. run copies the user id and token out of
 * Realm, sends one authorized request, and on success maps the streamed body into groups and saves
 * them. Results are posted through the mainThread dispatcher as onSyncFinished, onError or
 * onInvalidToken. Each catch block turns exceptions into numeric codes with the same mapping.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListMapGroup
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.mapToGroup
import com.garmevex.dictate.rules.domain.repository.saveGroups
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import io.realm.Realm
import okhttp3.Response
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class GroupInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<GroupInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
    GroupInteractor, InteractorTask {

    /**
     * configCallback throws on a null callback before anything is scheduled, so run works with the
     * callback set here.
     */
    override fun execute(callback: GroupInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute(interactor = this)
    }

    override fun run() {
        try {
            // Without a client manager the whole body is skipped and no callback fires.
            okHttpClientManager?.let {
                // 0 and the empty string mean no valid user was found; the check below treats
                // either one as a missing login.
                var idUser = 0
                var token = ""
                val realm = Realm.getDefaultInstance()
                realm?.loadValidUser()?.apply {
                    idUser = this.id
                    token = this.token
                }
                // Closed only after id and token have been copied into locals.
                realm?.close()
                if (idUser != 0 && token.isNotEmpty()) {
                    try {
                        val call = it.instance.newCall(
                            buildRequest(
                                URL.value(URL.GROUPS),
                                mapOf("Authorization" to bearer(token))
                            ).build()
                        )
                        // Runs the call synchronously on the runner's thread, through Firebase
                        // Performance's OkHttp wrapper so the request is traced.
                        val response: Response = FirebasePerfOkHttpClient.execute(call)
                        // A null body produces no callback at all.
                        response.body?.let { responseBody ->
                            if (response.isSuccessful) {
                                val bufferedSource = responseBody.source()
                                try {
                                    // Parsing reads straight from the streamed body, so network
                                    // errors during the read surface here rather than at execute.
                                    saveGroups(mapListMapGroup(bufferedSource).mapToGroup())
                                    notifySyncFinished()
                                } catch (e: Exception) {
                                    // SocketTimeoutException extends InterruptedIOException and
                                    // UnknownHostException extends IOException, so the specific
                                    // cases must come before the IOException branch; an
                                    // UnknownHostException with a null message yields code 601 and
                                    // the text "Error code: 601, Message: " with nothing after it.
                                    val code = when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }
                                    val errorMessage =
                                        ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                                    if (errorMessage.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                        invalidateAllUsers()
                                        notifyInvalidToken()
                                    } else {
                                        notifyError(errorMessage)
                                    }
                                }
                            } else {
                                // error
                                val source = responseBody.source()
                                try {
                                    // The whole error body is read as UTF-8 text, so it can either
                                    // be parsed or used as the message as it is.
                                    val responseString = source.readUtf8()
                                    // Only a body starting with { is handed to mapErrorMessage as
                                    // JSON.
                                    if (responseString.startsWith("{")) {
                                        try {
                                            val errorMessage = mapErrorMessage(response.code, responseString)
                                            // When the parsed message carries code 0, the HTTP
                                            // status takes its place, so the 401 test below still
                                            // sees the real status.
                                            errorMessage?.apply { if (code == 0) code = response.code }
                                            // If mapErrorMessage returns null, nothing is
                                            // reported.
                                            errorMessage?.let {
                                                // A 401 clears every stored user before telling the
                                                // callback the token is invalid, so later runs stop
                                                // at the missing-user check.
                                                if (it.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                    invalidateAllUsers()
                                                    notifyInvalidToken()
                                                } else {
                                                    notifyError(it)
                                                }
                                            }
                                        } catch (e: Exception) {
                                            val code = when (e) {
                                                is SocketTimeoutException, is InterruptedIOException -> 602
                                                is UnknownHostException -> 601
                                                is IOException -> 600
                                                else -> -1
                                            }
                                            val errorMessage =
                                                ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                                            if (errorMessage.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                invalidateAllUsers()
                                                notifyInvalidToken()
                                            } else {
                                                notifyError(errorMessage)
                                            }
                                        }
                                    } else {
                                        // A non-JSON body becomes the message text unchanged: a
                                        // 503 with body Service Unavailable gives
                                        // ErrorMessage(503, 503, "Service Unavailable") and
                                        // reaches onError.
                                        ErrorMessage(response.code, response.code, responseString).also {
                                            if (it.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                                invalidateAllUsers()
                                                notifyInvalidToken()
                                            } else {
                                                notifyError(it)
                                            }
                                        }
                                    }
                                } catch (e: Exception) {
                                    val code = when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }
                                    val errorMessage =
                                        ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                                    if (errorMessage.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                        invalidateAllUsers()
                                        notifyInvalidToken()
                                    } else {
                                        notifyError(errorMessage)
                                    }
                                }
                            }
                            // Closes the body after whichever branch has handled it.
                            responseBody.close()
                        }
                    } catch (e: Exception) {
                        // Failures in building or executing the call, such as an unreachable host,
                        // land here and use the same code mapping.
                        val code = when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }
                        val errorMessage =
                            ErrorMessage(code, code, "Error code: $code, Message: ${e.message ?: ""}")
                        if (errorMessage.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            invalidateAllUsers()
                            notifyInvalidToken()
                        } else {
                            notifyError(errorMessage)
                        }
                    }
                } else {
                    // With no stored user that has both an id and a token, the callback is told
                    // the token is invalid and the server is never contacted.
                    notifyInvalidToken()
                }
            }
        } catch (e: Exception) {
            // Anything thrown outside the inner handlers, including a failure to open Realm, is
            // reported as an invalid token.
            notifyInvalidToken()
        }
    }

    /**
     * Each notifier posts to the dispatcher, so the callback method runs there and reads callback
     * only when the posted block executes.
     */
    private fun notifyError(message: ErrorMessage) = mainThread.post { callback?.onError(message) }

    private fun notifyInvalidToken() = mainThread.post { callback?.onInvalidToken() }

    private fun notifySyncFinished() = mainThread.post { callback?.onSyncFinished() }
}
