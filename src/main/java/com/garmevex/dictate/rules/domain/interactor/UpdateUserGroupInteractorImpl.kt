/*
 * Changes the logged-in user's group and then refreshes that group's document types. The first
 * step loads the valid user from Realm, attaches the group and picks a default document type,
 * saves the user, and captures the bearer token and the chosen type id. The second step posts the
 * new settings to the server. On success it stores any returned settings, fetches the group's
 * document types in the same thread and writes them into Realm. Callers must set the properties,
 * and `groupId` above all, before `execute`. Every outcome reaches the callback through one of
 * three notify helpers: invalid token, sync finished or error.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.currentClassAndMethodNames
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryGroup
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.createUpdateUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.post
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Implements `InteractorTask` as well as the interactor interface, so that `execute` can hand this
 * same object to the executor as the task to run.
 */
class UpdateUserGroupInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<UpdateUserGroupInteractor.Callback>(
    interactorExecutor,
    mainThread,
    okHttpClientManager
),
    InteractorTask,
    UpdateUserGroupInteractor {

    /**
     * -1 means no group has been set, and `run` refuses to start while it holds this value.
     */
    private var _groupId = -1
    private var _pushToken: String? = null
    private var _appVersionCode = ""
    private var _applicationName = ""
    /**
     * -1 is the default and is sent to the server as-is when the caller never sets a size.
     */
    private var _appFileSize: Long = -1
    private var _systemVersion = ""

    override var groupId: Int
        get() = _groupId
        set(value) {
            _groupId = value
        }

    override var pushToken: String?
        get() = _pushToken
        set(value) {
            _pushToken = value
        }

    override var appVersionValue: String
        get() = _appVersionCode
        set(value) {
            _appVersionCode = value
        }

    override var applicationName: String
        get() = _applicationName
        set(value) {
            _applicationName = value
        }

    override var appFileSize: Long
        get() = _appFileSize
        set(value) {
            _appFileSize = value
        }

    override var systemVersion: String
        get() = _systemVersion
        set(value) {
            _systemVersion = value
        }

    /**
     * Interactors Methods
     */

    override fun run() {
        // This check sits outside the try, so the exception goes to whoever calls `run` and does
        // not become an `onError` callback.
        if (_groupId == -1) throw IllegalStateException("Group ID must not be null")
        try {
            // If no client manager is present, the whole block is skipped and no callback fires.
            okHttpClientManager?.let { manager ->
                var token: String = ""
                // Stays -1 when the group has no document types, or when no user or group is
                // found.
                var defaultDocumentTypeId: Int = -1
                // The realm is opened here and closed in the finally block, so it is released even
                // when the transaction throws.
                val realm: Realm = Realm.getDefaultInstance()
                val loadCurrentUserTrace =
                    FirebasePerformance.getInstance().newTrace(currentClassAndMethodNames)
                loadCurrentUserTrace.start()
                try {
                realm.executeTransaction {
                    // If no valid user exists, nothing is written and `token` stays empty, which
                    // ends the run with `onInvalidToken`.
                    val user: User? = it.loadValidUser()
                    if (user != null) {
                        token = user.token

                        // Example of the choice that follows: if the group's default template id
                        // is 5 and its types have ids [3, 5], type 5 is chosen. If the default
                        // were 9 and matched nothing, the first listed type (3) would be used
                        // instead. A type marked `old` is never picked by the id match.
                        user.group = it.queryGroup(_groupId)
                        user.documentType = user.group?.let {
                            it.documentTypes?.firstOrNull { type ->
                                type.id == it.defaultTemplateId && !type.old
                            } ?: it.documentTypes?.firstOrNull()
                        }
                        defaultDocumentTypeId = user.documentType?.id ?: -1
                        // Writes the changed group and document type back, so later reads of the
                        // user see the new selection.
                        it.copyToRealmOrUpdate(user)
                    }
                }
                loadCurrentUserTrace.stop()
                } finally {
                realm.close()
                }

                // An empty token also covers a user whose stored token is empty.
                if (token.isEmpty()) {
                    notifyInvalidToken()
                    return
                }

                // Shared error router for the settings post and the document-type fetch. A 401
                // clears every stored user before reporting the invalid token. The local network
                // codes 600–602 count as a finished sync and not as an error, and any other code
                // goes to `onError`.
                val handleError: (ErrorMessage) -> Unit = {
                    when (it.code) {
                        401 -> {
                            invalidateAllUsers()
                            notifyInvalidToken()
                        }
                        600, 601, 602 -> {
                            notifySyncFinished()
                        }
                        else -> {
                            notifyError(it)
                        }
                    }
                }

                // The arguments are the settings URL, a body built from the fields and the chosen
                // default type id, a success handler, `handleError` as the failure handler, and
                // the bearer header.
                manager.instance.post(
                    URL.value(URL.USER_SETTINGS),
                    createUpdateUserSettingsRequestBody(
                        null,
                        _groupId,
                        defaultDocumentTypeId,
                        _applicationName,
                        _appVersionCode,
                        _pushToken,
                        DeviceStatusSingleton.deviceStatus,
                        _appFileSize,
                        _systemVersion
                    ),
                    { code, body ->
                        //parse
                        val userSettings = mapUserSettings(-1, body.readUtf8())
                        // When the settings cannot be parsed, the user data is not updated, but
                        // the document types are still fetched.
                        if (userSettings != null) {
                            // update user data
                            updateLoggedUserSettings(
                                userSettings,
                                DefaultSettings(_groupId, defaultDocumentTypeId)
                            )
                        }

                        //Update document types
                        try {
                            // A blocking call inside the success handler, wrapped by Firebase
                            // Performance's OkHttp helper so that it is traced. The URL is formed
                            // by putting `_groupId` into the document-type template.
                            val response =
                                FirebasePerfOkHttpClient.execute(
                                    manager.instance.newCall(
                                        String.format(URL.value(URL.DOCUMENT_TYPE), _groupId).buildRequest(
                                            mapOf(
                                                "Authorization" to token.bearer()
                                            )
                                        ).build()
                                    )
                                )
                            // If the response has no body, nothing is parsed or closed and no
                            // callback fires.
                            response.body?.let {
                                if (response.isSuccessful) {
                                    try {
                                        //parse document types
                                        val documentTypes: List<DocumentType> =
                                            mapListDocumentType(
                                                it.source()
                                            )

                                        val realm: Realm = Realm.getDefaultInstance()
                                        val updateTypesTrace =
                                            FirebasePerformance.getInstance()
                                                .newTrace(currentClassAndMethodNames)
                                        updateTypesTrace.start()
                                        realm.executeTransaction {
                                            // Writes the parsed list for this group, passing along
                                            // the default type id chosen in the first transaction.
                                            realm.updateDocumentType(
                                                groupId,
                                                documentTypes,
                                                defaultDocumentTypeId,
                                                true
                                            )
                                        }
                                        updateTypesTrace.stop()
                                        realm.close()
                                        // The success path reports only after the Realm write has
                                        // finished.
                                        notifySyncFinished()
                                    } catch (ex: Exception) {
                                        // The order matters because these types nest:
                                        // `SocketTimeoutException` is an `InterruptedIOException`,
                                        // and both it and `UnknownHostException` are
                                        // `IOException`s. A DNS failure therefore becomes 601,
                                        // which `handleError` reports as a finished sync, while a
                                        // parse `IllegalStateException` becomes -1 and goes to
                                        // `onError`.
                                        val errorCode = when (ex) {
                                            is SocketTimeoutException, is InterruptedIOException -> 602
                                            is UnknownHostException -> 601
                                            is IOException -> 600
                                            else -> -1
                                        }
                                        handleError(
                                            ErrorMessage(
                                                errorCode,
                                                errorCode,
                                                "Error code: $errorCode, Message: ${ex.message ?: ""}"
                                            )
                                        )
                                    }
                                } else {
                                    // The HTTP status is saved here so it can fill in for a parsed
                                    // error that carries no code of its own.
                                    val code = response.code
                                    try {
                                        val errorString: String = it.source().readUtf8()
                                        // A body containing "{" is treated as structured and
                                        // parsed. Any other text is reported as-is under the HTTP
                                        // status.
                                        if (errorString.contains("{")) {
                                            try {
                                                // If `mapErrorMessage` returns null, no callback
                                                // fires for this response.
                                                mapErrorMessage(
                                                    code,
                                                    errorString
                                                )?.let {
                                                    // Example: a parsed body with code 0 on an HTTP 401
                                                    // becomes code 401, so every user is invalidated and
                                                    // `onInvalidToken` fires.
                                                    if (it.code == 0) it.code = code
                                                    handleError(it)
                                                }
                                            } catch (ex: Exception) {
                                                val errorCode = when (ex) {
                                                    is SocketTimeoutException, is InterruptedIOException -> 602
                                                    is UnknownHostException -> 601
                                                    is IOException -> 600
                                                    else -> -1
                                                }
                                                handleError(
                                                    ErrorMessage(
                                                        errorCode,
                                                        errorCode,
                                                        "Error code: $errorCode, Message: ${ex.message ?: ""}"
                                                    )
                                                )
                                            }
                                        } else handleError(ErrorMessage(code, code, errorString))
                                    } catch (ex: Exception) {
                                        // Catches failures while reading the error body, with the
                                        // same code mapping as above.
                                        val errorCode = when (ex) {
                                            is SocketTimeoutException, is InterruptedIOException -> 602
                                            is UnknownHostException -> 601
                                            is IOException -> 600
                                            else -> -1
                                        }
                                        handleError(
                                            ErrorMessage(
                                                errorCode,
                                                errorCode,
                                                "Error code: $errorCode, Message: ${ex.message ?: ""}"
                                            )
                                        )
                                    }
                                }
                                // Closes the body after either the success or the error branch has
                                // consumed it.
                                it.close()
                            }
                        } catch (ex: Exception) {
                            // Catches failures of the blocking call itself, such as a timeout,
                            // which maps to 602 and so ends as a finished sync.
                            val errorCode = when (ex) {
                                is SocketTimeoutException, is InterruptedIOException -> 602
                                is UnknownHostException -> 601
                                is IOException -> 600
                                else -> -1
                            }
                            handleError(
                                ErrorMessage(
                                    errorCode,
                                    errorCode,
                                    "Error code: $errorCode, Message: ${ex.message ?: ""}"
                                )
                            )
                        }
                    },
                    handleError,
                    mapOf(
                        "Authorization" to token.bearer()
                    )
                )
            }
        } catch (ex: Exception) {
            // Catches failures in the first step, such as a Realm error, and reports them as code
            // -1.
            notifyError(
                ErrorMessage(
                    -1,
                    -1,
                    "Error code: -1, Message: ${ex.message ?: ""}"
                )
            )
        }
    }

    /**
     * Stores the callback before queuing, because the notify helpers read `callback` when they
     * fire.
     */
    override fun execute(callback: UpdateUserGroupInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute(interactor = this)
    }

    /**
     * Private methods
     */

    private fun notifyError(message: ErrorMessage): Boolean =
        mainThread.post2 {
            // The call is passed to `mainThread.post2`, and the safe call skips it when no
            // callback is set. The two helpers below follow the same pattern.
            callback?.onError(message)
        }

    private fun notifyInvalidToken(): Boolean =
        mainThread.post2 {
            callback?.onInvalidToken()
        }

    private fun notifySyncFinished(): Boolean =
        mainThread.post2 {
            callback?.onDocumentTypeSyncFinished()
        }
}
