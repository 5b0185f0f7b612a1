/*
 * Flips the user's pending-approval notification setting on the server and writes the server's
 * answer into the local Realm user. Callers set the app, device and push-token properties, then
 * call execute(callback), which registers the callback and queues run. run reads the token, the
 * current flag, the group id and the document type id from the stored user, then posts the
 * inverted flag and the device details to the user-settings endpoint. On success it parses the
 * response, saves that flag locally and notifies. A request error or any exception in run posts
 * onNotificationError on the main thread.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.createUpdateUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.post
import io.realm.Realm
import okio.BufferedSource

class ToggleReceiveNotificationInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<ToggleReceiveNotificationInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager
), InteractorTask, ToggleReceiveNotificationInteractor {

    override var pushToken: String? = null
    private var _appVersionCode: String = ""
    private var _applicationName: String = ""
    /**
     * -1 stays in place until appFileSize is assigned, and it is sent as-is in the request body.
     */
    private var _appFileSize: Long = -1
    private var _systemVersion: String = ""


    override var appFileSize: Long
        get() = _appFileSize
        set(value) {
            this._appFileSize = value
        }

    override var appVersionValue: String
        get() = _appVersionCode
        set(value) {
            this._appVersionCode = value
        }

    override var applicationName: String
        get() = _applicationName
        set(value) {
            this._applicationName = value
        }

    override var systemVersion: String
        get() = _systemVersion
        set(value) {
            this._systemVersion = value
        }

    private fun notifyError() {
        mainThread.post2 { callback?.onNotificationError() }
    }

    private fun notifySuccess() {
        mainThread.post2 { callback?.onNotificationChanged() }
    }

    /**
     * Saves the value the server returned, not the one requested; if the response cannot be
     * mapped, false is stored. Exceptions here are only logged, so notifySuccess still runs
     * afterward.
     */
    private fun toggleNotificationOnSuccess(isEnabled: Boolean) {

        try {
            val realmWorker = Realm.getDefaultInstance()
            //Firebase performance configuration.
            val myTrace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            //Start firebase trace.
            myTrace.start()

            //Successful writes will be persisted to disk.
            realmWorker.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    val userToken = loadValidUser(realmWorker)
                    userToken?.apply {
                        // When the user has no userSettings, nothing is written.
                        userSettings?.notifyPendingApproval = isEnabled
                    }
                }
            })
            //Firebase performance stop tracing.
            myTrace.stop()
            realmWorker.close()
        }catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }
    }

    override fun run() {
        try {
            var token = ""
            var notificationEnabled = false
            // -1 is sent when the user has no group or no document type.
            var groupId: Int = -1
            var documentTypeId: Int = -1

            val realmWorker = Realm.getDefaultInstance()

            loadValidUser(realmWorker)?.also {
                token = it.token
                notificationEnabled = it.userSettings?.notifyPendingApproval ?: false
                groupId = it.group?.id ?: -1
                documentTypeId = it.documentType?.id ?: -1
            }
            // Every needed value is copied into a local first, so the Realm instance can be closed
            // before the network call.
            realmWorker.close()
            if (token.isEmpty()) {
                // Caught below, logged and reported to the callback as an error.
                throw IllegalStateException("User token is empty, aborting")
            }

            // If no client instance is available, run ends without any callback.
            okHttpClientManager?.instance?.also {

                // Requests the opposite of the stored flag. A stored true sends false; a stored
                // false or a missing setting sends true.
                val isEnableAudio = !notificationEnabled
                val deviceStatus = DeviceStatusSingleton.deviceStatus
                val body = createUpdateUserSettingsRequestBody(
                    isEnableAudio,
                    groupId,
                    documentTypeId,
                    _applicationName,
                    _appVersionCode,
                    pushToken,
                    deviceStatus,
                    _appFileSize,
                    _systemVersion
                )

                // The status code is ignored. The body is read as UTF-8 text and mapped, and a
                // null mapping counts as disabled.
                val onSuccess = { _: Int, bufferedSource: BufferedSource ->
                    val userSettings =
                        mapUserSettings(-1, bufferedSource.readUtf8())

                    val isEnable = userSettings?.notifyPendingApproval ?: false
                    toggleNotificationOnSuccess(isEnable)
                    notifySuccess()
                }

                // The error details are dropped, so the callback only learns that the change
                // failed.
                val onError = { _: ErrorMessage ->
                    notifyError()
                }


                post(
                    okHttpClient = it,
                    url = URL.value(URL.USER_SETTINGS),
                    requestBody = body,
                    success = onSuccess,
                    error = onError,
                    headers = mapOf("Authorization" to bearer(token))
                )

            }

        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
            notifyError()
        }
    }

    /**
     * Unlike the attachment interactor, execute here both registers the callback and starts the
     * work, so every property must be set before calling it.
     */
    override fun execute(callback: ToggleReceiveNotificationInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute(interactor = this)
    }


}
