/*
 * Changes the logged-in user's document type and pushes the resulting settings to the server.
 * execute stores the callback and submits this task to the executor. run reads the user inside a
 * Realm transaction, picks a document type, then posts the settings with the user's bearer token.
 * Outcomes reach the callback through mainThread, so listeners run on that dispatcher and not on
 * the worker. Callers must set documentTypeId before execute, or run fails its check.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.createUpdateUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.handleException
import com.garmevex.dictate.rules.domain.request.post
import io.realm.Realm

class UpdateUserDocumentTypeInteractorImpl(
        interactorExecutor: InteractorRunner, mainThread: Dispatcher,
        okHttpClientManager: OkHttpClientManager
) : InteractorImpl<UpdateUserDocumentTypeInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
        InteractorTask,
        UpdateUserDocumentTypeInteractor {
    /**
     * -1 means unset, and run rejects it through check. That IllegalStateException is thrown
     * before the try, so it is not turned into onError.
     */
    override var documentTypeId: Int = -1

    override var applicationName: String = ""

    override var appVersionValue: String = ""

    override var pushToken: String? = null

    override var appFileSize: Long = -1

    override var systemVersion: String = ""

    override fun execute(callback: UpdateUserDocumentTypeInteractor.Callback) {
        configCallback(callback)

        interactorExecutor.execute(interactor = this)
    }

    /**
     * Each notify helper posts to mainThread and reads callback only when the posted block runs,
     * so a callback cleared by then turns the call into a no-op.
     */
    private fun notifyInvalidToken(): Boolean {
        return mainThread.post { callback?.onInvalidToken() }
    }

    private fun notifyError(message: ErrorMessage) = mainThread.post { callback?.onError(message) }

    private fun notifySyncFinished() = mainThread.post { callback?.onDocumentTypeUpdated() }

    override fun run() {
        check(documentTypeId != -1) { "Group ID must not be null" }
        try {
            okHttpClientManager?.let { client ->
                var token = ""
                // These locals are filled inside the transaction lambda and read after it. The
                // empty token and the -1 values stay as they are when no valid user or group
                // exists.
                var groupId = -1
                var defaultDocumentTypeId = -1
                val realm: Realm = Realm.getDefaultInstance()
                val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                trace.start()
                try {
                // Selection example: if type 7 is requested but marked old, the type matching the
                // group's defaultTemplateId is used when it is not old. Otherwise the first type
                // in the list is used, old or not.
                realm.executeTransaction { realm ->
                    val user = realm.loadValidUser()
                    user?.let { user ->
                        token = user.token
                        // Requested type, else the group's default template, else the group's first type
                        user.documentType =
                            user.group?.documentTypes?.firstOrNull { it.id == documentTypeId && !it.old }
                                ?: user.group?.documentTypes?.firstOrNull {
                                    // first() throws on an empty list, which ends run() in the
                                    // catch below, where onError reports it.
                                    it.id == user.group?.defaultTemplateId && !it.old
                                } ?: user.group?.documentTypes?.first()
                        groupId = user.group?.id ?: -1
                        defaultDocumentTypeId = user.documentType?.id ?: -1
                    }
                }
                } finally {
                    // finally stops the trace and closes this Realm even when the transaction
                    // throws, as it does with an empty type list.
                    trace.stop()

                    realm.close()
                }

                // An empty token means loadValidUser returned null or the stored token is empty,
                // so no request is sent.
                if (token.isEmpty()) {
                    notifyInvalidToken()
                    return@run
                }

                // groupId and defaultDocumentTypeId go into the body as the auto ids, and -1 is
                // sent when the user had no group or type.
                val requestBody = createUpdateUserSettingsRequestBody(
                        null,
                        autoGroupId = groupId,
                        autoTextTemplateId = defaultDocumentTypeId,
                        appName = applicationName,
                        appVersionValue = appVersionValue,
                        pushToken = pushToken,
                        deviceStatus = DeviceStatusSingleton.deviceStatus,
                        dataSize = appFileSize,
                        systemVersion = systemVersion
                )
                // On success the settings are stored and the caller is notified.
                client.instance.post(
                        url = URL.value(URL.USER_SETTINGS),
                        requestBody = requestBody,
                        success = { _, responseBody ->
                            mapUserSettings(-1, responseBody.readUtf8())?.let { loadedSettings ->
                                updateLoggedUserSettings(
                                        loadedSettings,
                                        DefaultSettings(groupId, defaultDocumentTypeId)
                                )
                            }
                            notifySyncFinished()
                        },
                        error = { errorMessage: ErrorMessage ->
                            when (errorMessage.code) {
                                // These codes count as a finished update
                                600, 601, 602 -> notifySyncFinished()
                                // 401 clears all stored users before telling the caller the token
                                // is invalid.
                                401 -> {
                                    invalidateAllUsers()
                                    notifyInvalidToken()
                                }
                                else -> notifyError(errorMessage)
                            }
                        },
                        headers = mapOf("Authorization" to bearer(token))
                )
            }
        } catch (e: Exception) {
            // Exceptions from Realm, the trace or building the request end here and are reported
            // through onError.
            handleException(e) { notifyError(it) }
        }
    }
}
