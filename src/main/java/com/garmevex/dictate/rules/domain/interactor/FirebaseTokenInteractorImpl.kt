/*
 * Sends the Firebase token and app and device details for the logged-in user to the user-settings
 * endpoint, with the user's bearer token. On a good response it maps user settings, app version
 * and defaults from the body and stores them. The four properties must be set before execute,
 * because run copies them when it builds the request. Every failure goes through
 * onTokenUpdatedError, and callbacks are called directly rather than posted through mainThread.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapAppVersion
import com.garmevex.dictate.rules.domain.mappable.mapDefaultSettings
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.createUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class FirebaseTokenInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<FirebaseTokenInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask, FirebaseTokenInteractor {

    private var _applicationName: String = ""

    private var _firebaseToken: String = ""

    /**
     * Stays -1 until a caller sets it.
     */
    private var _appFileSize: Long = -1

    private var _systemVersion: String = ""

    override var appFileSize: Long
        get() = _appFileSize
        set(value) {
            _appFileSize = value
        }

    override var applicationName: String
        get() = _applicationName
        set(value) {
            _applicationName = value
        }

    override var firebaseToken: String
        get() = _firebaseToken
        set(value) {
            _firebaseToken = value
        }

    override var systemVersion: String
        get() = _systemVersion
        set(value) {
            _systemVersion = value
        }

    override fun run() {
        val token: String
        val userId: Int
        // The token and id are copied out before the Realm is closed, so no managed object is used
        // afterwards.
        Realm.getDefaultInstance().also {
            val loggedUser = it.loadValidUser()
            token = loggedUser?.token ?: ""
            userId = loggedUser?.id ?: -1
            it.close()
        }

        // A missing user or missing token ends the run with an error callback that has no message.
        if (token.isBlank() || userId == -1) {
            callback?.onTokenUpdatedError()
            return
        }

        // If there is no client manager or no client instance, nothing is sent and no callback
        // fires.
        okHttpClientManager?.instance?.let { okHttpClient ->

            val loggedUserId = userId
            val loggedToken = token
            val firebaseToken = _firebaseToken
            val applicationName = this._applicationName
            val deviceStatus = DeviceStatusSingleton.deviceStatus
            val appFileSize = _appFileSize
            val systemVersion = _systemVersion
            val errorHandler: (ErrorMessage) -> Unit = { error ->
                callback?.onTokenUpdatedError(error)
            }

            // Only the first RetryInterceptor found has its listener cleared, and nothing happens
            // if none is installed.
            okHttpClient.interceptors
                .filterIsInstance<RetryInterceptor>()
                .firstOrNull()
                ?.retryListener = null

            // Arguments are the client, the URL, the body, the success handler, the error handler
            // and the headers; the version argument is a fixed literal.
            post(
                okHttpClient,
                URL.value(URL.USER_SETTINGS),
                createUserSettingsRequestBody(
                    true,
                    applicationName,
                    "1.16.2",
                    firebaseToken,
                    deviceStatus,
                    appFileSize,
                    false,
                    systemVersion
                ),
                { _, source ->
                try {
                    val bodyString = source.readUtf8()
                    val userSettings = mapUserSettings(loggedUserId, bodyString)
                    val appVersion = mapAppVersion(bodyString)
                    val defaultValues = mapDefaultSettings(bodyString)

                    // check throws IllegalStateException, which the catch below maps to code -1; a
                    // null defaultValues does not stop the update.
                    check(!(userSettings == null || appVersion == null)) { "UserSettings or AppVersion is null, aborting UserSettingsRequest" }
                    updateLoggedUserSettings(
                        userSettings = userSettings,
                        defaultSettings = defaultValues
                    )

                    callback?.onTokenUpdated()
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                    val networkException =
                        when {
                            // The timeout and interrupted cases must come before the general
                            // IOException case because they are IOExceptions too; for example,
                            // UnknownHostException gives 601 and any other IOException gives 600.
                            e is SocketTimeoutException || e is InterruptedIOException -> 602
                            e is UnknownHostException -> 601
                            e is IOException -> 600
                            else -> -1
                        }

                    val errorMessage =
                        "Error code: $networkException, Message: ${e.message ?: ""}"
                    // The same code is passed as both of the first two ErrorMessage arguments.
                    errorHandler(ErrorMessage(networkException, networkException, errorMessage))
                }
            }, errorHandler, mapOf("Authorization" to bearer(loggedToken)))

        }
    }

    /**
     * Stores the callback and queues this object on the executor, which then calls run.
     */
    override fun execute(callback: FirebaseTokenInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(interactor = this)
    }

}
