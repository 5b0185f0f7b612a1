/*
 * Signs a user in, optionally runs an end-user licence (EULA) step, then stores the user and syncs
 * their groups and document types into Realm before reporting back on the main thread. buildUser
 * must supply credentials before execute, which schedules run() on the interactor executor;
 * acceptEula reuses the AuthContainer kept from the sign-in response, and rejectEula discards it.
 * After sign-in, updateTokenSync writes the user and then makes two blocking requests in a fixed
 * order: groups first, then the document types of the chosen default group. Failures at any stage
 * become an ErrorMessage passed to the callback's onError.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.mappable.mapListMapGroup
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.MapGroup
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.model.event.RequestUser
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.invalidateOldDocumentType
import com.garmevex.dictate.rules.domain.repository.invalidateOldGroups
import com.garmevex.dictate.rules.domain.repository.loadUser
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.mapToGroup
import com.garmevex.dictate.rules.domain.repository.queryApprovalTasks
import com.garmevex.dictate.rules.domain.repository.saveGroupsInTransaction
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.acceptEulaCallback
import com.garmevex.dictate.rules.domain.request.authCallback
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.createAcceptEulaRequestBody
import com.garmevex.dictate.rules.domain.request.createAuthRequestBody
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import com.garmevex.dictate.rules.domain.request.post
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Holds the credentials and the mode between calls, so a single instance serves one sign-in at a
 * time; callback comes from the base class and is only read inside main-thread posts.
 */
class AuthInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher, okHttpClientManager: OkHttpClientManager) : InteractorImpl<AuthInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask, AuthInteractor {

    /**
     * Set only by buildUser; if email or password is blank, runAuthRequest sends nothing and the
     * callback is never notified.
     */
    private var email: String = ""
    private var password: String = ""
    private var pushToken: String = ""
    private var applicationName: String = ""
    /**
     * Chooses which request run() performs; execute and acceptEula each set it just before
     * scheduling the task.
     */
    private var _authType: AuthType = AuthType.DEFAULT
    /**
     * Filled only when the sign-in response asks for the EULA; acceptEula does nothing while it is
     * null, for example after rejectEula.
     */
    private var _authContainer: AuthContainer? = null

    enum class AuthType {
        EULA, DEFAULT
    }

    /**
     * Forwards retry progress from RetryInterceptor to the callback, hopping to the main thread
     * because the interceptor reports from the network thread.
     */
    private val retryListener: RetryListener = object : RetryListener {
        override fun notifyRetry(count: Int) {
            mainThread.post { callback?.notifyRetry(count) }
        }
        override fun waitingNetwork() {
            mainThread.post { callback?.notifyWaitingNetwork() }
        }

    }

    /**
     * Opens the default Realm, times the transaction with a Firebase Performance trace, runs the
     * block inside executeTransaction, then closes the instance, so each call gets its own
     * short-lived Realm.
     */
    private inline fun executeMeteredTransactionClose(crossinline block: Realm.() -> Unit) {
        val realm = Realm.getDefaultInstance()
        val trace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
        trace.start()
        realm.executeTransaction { block(realm) }
        trace.stop()
        realm.close()
    }

    /**
     * The only entry point that registers the callback; acceptEula relies on the callback set
     * here.
     */
    override fun execute(callback: AuthInteractor.Callback) {
        configCallback(callback)
        _authType = AuthType.DEFAULT
        interactorExecutor.execute2(interactor = this)
    }

    /**
     * Must follow a sign-in whose response requested the EULA, since the request needs the stored
     * container's token.
     */
    override fun acceptEula() {
        _authType = AuthType.EULA
        interactorExecutor.execute2(interactor = this)
    }

    override fun rejectEula() {
        _authContainer = null
    }

    override fun buildUser(email: String, password: String, pushToken: String, applicationName: String) {
        this.email = email
        this.password = password
        this.pushToken = pushToken
        this.applicationName = applicationName
    }

    /**
     * Runs on the executor thread, so the network and Realm work below block that thread rather
     * than the main thread.
     */
    override fun run() {
        when (_authType) {
            AuthType.DEFAULT -> { runAuthRequest() }
            AuthType.EULA -> { runAcceptEulaRequest() }
        }
    }

    /**
     * Does nothing when no OkHttpClientManager is present.
     */
    private fun runAuthRequest() {
        okHttpClientManager?.let {
            if (email.isNotBlank() && password.isNotBlank()) {
                // When the server asks for the EULA, the container is kept and the EULA endpoint
                // is first called with false, whose success only asks the UI to show the EULA;
                // otherwise the user is stored right away.
                val successListener: (AuthContainer) -> Unit = { container ->
                    if (container.userSettings.eulaRequested) {
                        _authContainer = container
                        runAcceptEulaRequest(false)
                    } else {
                        updateTokenSync(container.requestUser, container.userSettings, container.defaultSettings)
                    }
                }
                val errorListener: (errorMessage: ErrorMessage) -> Unit = { error ->
                    notifyUserLoginErrorAnswer(email, error.message)
                    notifyError(error)
                }
                // Points the client's first RetryInterceptor at this interactor; the listener
                // stays attached to that shared interceptor after this call.
                it.instance.interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()?.retryListener = retryListener
                it.instance.post(URL.value(URL.AUTH), createAuthRequestBody(email, password, pushToken), authCallback(successListener, errorListener), errorListener)
            }
        }
    }

    /**
     * The flag chooses the success step: false (the sign-in path) just posts requestEula, true
     * (the acceptEula path) stores the user from the kept container. The same flag goes into the
     * request body.
     */
    private fun runAcceptEulaRequest(notifyEulaCallback: Boolean = true) {
        okHttpClientManager?.let {
            _authContainer?.let { container ->
                val successListener: (AuthContainer) -> Unit = if (notifyEulaCallback) {
                    { _: AuthContainer ->
                        updateTokenSync(container.requestUser, container.userSettings, container.defaultSettings)
                    }
                } else {
                    { _: AuthContainer ->
                        mainThread.post { callback?.requestEula() }
                    }
                }
                val errorListener: (errorMessage: ErrorMessage) -> Unit = { error ->
                    notifyUserLoginErrorAnswer(email, error.message)
                    notifyError(error)
                }
                it.instance.interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()?.retryListener = retryListener
                // Authorizes with the token from the sign-in response, since the user is not yet
                // stored at this point.
                it.instance.post(URL.value(URL.ACCEPT_EULA), createAcceptEulaRequestBody(notifyEulaCallback), acceptEulaCallback(successListener, errorListener), errorListener, headers = mapOf("Authorization" to container.requestUser.token.bearer()))
            }
        }
    }

    internal fun notifyUserLoggedAnswer(user: User?) {
    }

    internal fun notifyUserLoginErrorAnswer(email: String?, message: String?) {
    }

    /**
     * Posts to the main thread so callback implementations can touch UI.
     */
    internal fun notifyError(message: ErrorMessage) {
        mainThread.post {
            callback?.onError(message)
        }
    }

    /**
     * Posts the stored user along with the settings flags and the pending approval count to the
     * callback on the main thread.
     */
    internal fun notifyUserSaved(user: User, intercomHMAC: String, draftEnabled: Boolean, approvalEnabled: Boolean, approvalCount: Int, monitor: Boolean, contactMailRequested: Boolean, signatureRequested: Boolean) {
        mainThread.post {
            callback?.onUserSaved(user, intercomHMAC, draftEnabled, approvalEnabled, approvalCount, monitor, contactMailRequested, signatureRequested)
        }
    }

    /**
     * Stores the user, then syncs groups and document types with blocking calls; onUserSaved is
     * posted only after both stages end without error.
     */
    internal fun updateTokenSync(user: RequestUser, settings: UserSettings, defaultSettings: DefaultSettings) {
        executeMeteredTransactionClose {
            // Runs in the same transaction as the write below, before the new record is inserted.
            invalidateAllUsers(this)
            // The earlier record for this id is read only so its securityPin carries over into the
            // replacement object, which otherwise holds only data from the response.
            val saveUser = loadUser(this, user.id)
            val securityPin = saveUser?.securityPin
            val userResult = User().apply {
                id = user.id
                token = user.token
                // The email comes from the value given to buildUser, not from the server response.
                email = this@AuthInteractorImpl.email
                this.securityPin = securityPin
                userSettings = settings
                notifyUserLoggedAnswer(this)
            }
            // Runs notifyUserLoggedAnswer with the object before it is written.
            insertOrUpdate(userResult)
        }
        okHttpClientManager?.let {
            // Opens its own Realm, counts the user's approval tasks and copies the valid user out
            // with copyFromRealm so the object can still be read after close and on the main
            // thread; error() throws IllegalStateException when no valid user is found.
            val onUserAuth: () -> Unit = {
                val realm = Realm.getDefaultInstance()
                val pendingApprovalCount = queryApprovalTasks(realm, user.id).size
                val loadedUser = loadValidUser(realm)
                val lastUser = if (loadedUser != null) realm.copyFromRealm(loadedUser) else error("User not found")
                realm.close()
                notifyUserSaved(lastUser, user.intercomHMAC, settings.draftEnabled, settings.approvalEnabled, pendingApprovalCount, settings.monitor, settings.contactMailRequested, settings.signatureRequested)
            }
            // Any failure after the user was written runs invalidateAllUsers again before onError
            // is reported.
            val errorListener: (errorMessage: ErrorMessage) -> Unit = { error ->
                executeMeteredTransactionClose {
                    invalidateAllUsers(this)
                }
                notifyError(error)
            }
            // An empty list skips the document type request, runs invalidateOldGroups and goes
            // straight to onUserAuth.
            val onSuccessGroup: (List<MapGroup>) -> Unit = { groupList ->
                if (groupList.isNotEmpty()) {
                    // A negative defaultGroupId means no default, so the first group is used:
                    // defaultGroupId -1 with groups of ids 7 and 9 gives 7, while defaultGroupId 9
                    // gives 9.
                    val defaultGroup = if (defaultSettings.defaultGroupId >= 0) defaultSettings.defaultGroupId else groupList.first().id
                    executeMeteredTransactionClose {
                        saveGroupsInTransaction(this, groupList.mapToGroup())
                    }
                    // Document types are stored for defaultGroup; an empty list runs
                    // invalidateOldDocumentType instead, and onUserAuth follows in both cases.
                    val onSuccessDocumentType = { remoteDocumentTypes: List<DocumentType> ->
                        if (remoteDocumentTypes.isNotEmpty()) {
                            // Same rule as for groups: defaultDocumentTypeId -1 with types 3 and 5
                            // picks 3.
                            val defaultDocumentType = if (defaultSettings.defaultDocumentTypeId >= 0) defaultSettings.defaultDocumentTypeId else remoteDocumentTypes.first().id
                            executeMeteredTransactionClose {
                                updateDocumentType(this, defaultGroup, remoteDocumentTypes, defaultDocumentType, true)
                            }
                        } else {
                            executeMeteredTransactionClose {
                                invalidateOldDocumentType(this)
                            }
                        }
                        onUserAuth.invoke()
                    }
                    // Uses the new token from the response, matching the user just written.
                    val documentTypeHeaders = mapOf("Authorization" to user.token.bearer())
                    try {
                        // The document type URL is a format template filled with the default group
                        // id, and the call blocks the executor thread until a response arrives.
                        val response = FirebasePerfOkHttpClient.execute(it.instance.newCall(buildRequest(URL.value(URL.DOCUMENT_TYPE).format(defaultGroup), documentTypeHeaders).build()))
                        // A null body ends the flow with neither success nor error being reported.
                        val body = response.body
                        if (body != null) {
                            if (response.isSuccessful) {
                                val source = body.source()
                                try {
                                    // Parsing and onSuccessDocumentType, including onUserAuth, run
                                    // inside this try, so a missing valid user ends up here with
                                    // code -1.
                                    onSuccessDocumentType(mapListDocumentType(source))
                                } catch (e: Exception) {
                                    val errorCode = when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }
                                    // Both code fields carry the local code, and the text adds the
                                    // exception message or nothing when it is null.
                                    errorListener(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                                }
                            } else {
                                // Non-2xx path: the body is read as text so the server's error can
                                // be passed on.
                                val responseCode = response.code
                                val source = body.source()
                                try {
                                    val text = source.readUtf8()
                                    // A body starting with "{" is treated as a JSON error;
                                    // anything else is passed on as plain text with the HTTP
                                    // status as its code.
                                    if (text.startsWith("{")) {
                                        try {
                                            val errorMessage = mapErrorMessage(responseCode, text)
                                            // If mapErrorMessage returns null, no error is
                                            // reported and the flow stops here.
                                            if (errorMessage != null) {
                                                // A parsed error without its own code takes the HTTP
                                                // status: a JSON body with code 0 returned with 403
                                                // is reported as 403.
                                                if (errorMessage.code == 0) {
                                                    errorMessage.code = responseCode
                                                }
                                                errorListener(errorMessage)
                                            }
                                        } catch (e: Exception) {
                                            val errorCode = when (e) {
                                                is SocketTimeoutException, is InterruptedIOException -> 602
                                                is UnknownHostException -> 601
                                                is IOException -> 600
                                                else -> -1
                                            }
                                            errorListener(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                                        }
                                    } else {
                                        // For example, a 502 with an HTML page yields
                                        // ErrorMessage(502, 502, that page's text).
                                        errorListener(ErrorMessage(responseCode, responseCode, text))
                                    }
                                } catch (e: Exception) {
                                    val errorCode = when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }
                                    errorListener(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                                }
                            }
                            // Closed after both the success and the error branch; the outer catch
                            // below does not reach this line.
                            body.close()
                        }
                    } catch (e: Exception) {
                        // Catches failures of the call itself, such as a DNS failure reported as
                        // 601 or a read timeout as 602.
                        val errorCode = when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> 602
                            is UnknownHostException -> 601
                            is IOException -> 600
                            else -> -1
                        }
                        errorListener(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                    }
                } else {
                    // With no groups, old groups are invalidated and onUserAuth reports the user
                    // with no document type request.
                    executeMeteredTransactionClose {
                        invalidateOldGroups(this)
                    }
                    onUserAuth.invoke()
                }
            }
            // Loads the groups first; their success handler then loads the document types of the default group
            val headers = mapOf("Authorization" to user.token.bearer())
            // Blocking groups request wrapped by FirebasePerfOkHttpClient so it is recorded as a
            // network trace; the document type request inside onSuccessGroup runs on this same
            // thread.
            try {
                val response = FirebasePerfOkHttpClient.execute(it.instance.newCall(buildRequest(URL.value(URL.GROUPS), headers).build()))
                val body = response.body
                if (body != null) {
                    if (response.isSuccessful) {
                        val source = body.source()
                        try {
                            // onSuccessGroup handles its own request errors, but an exception it
                            // lets out, such as onUserAuth failing in the empty-groups case, is
                            // caught here and reported with code -1.
                            onSuccessGroup(mapListMapGroup(source))
                        } catch (e: Exception) {
                            // 602: timeout, 601: unknown host, 600: other I/O failure, -1: anything else
                            val errorCode = when (e) {
                                is SocketTimeoutException, is InterruptedIOException -> 602
                                is UnknownHostException -> 601
                                is IOException -> 600
                                else -> -1
                            }
                            errorListener(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                        }
                    } else {
                        // Same error decoding as for document types: JSON bodies go through
                        // mapErrorMessage and other text is sent as is under the HTTP status.
                        val responseCode = response.code
                        val source = body.source()
                        try {
                            val text = source.readUtf8()
                            if (text.startsWith("{")) {
                                try {
                                    val errorMessage = mapErrorMessage(responseCode, text)
                                    if (errorMessage != null) {
                                        // For example, a 401 whose JSON has code 0 is reported
                                        // with code 401.
                                        if (errorMessage.code == 0) {
                                            errorMessage.code = responseCode
                                        }
                                        errorListener(errorMessage)
                                    }
                                } catch (e: Exception) {
                                    val errorCode = when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }
                                    errorListener(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                                }
                            } else {
                                errorListener(ErrorMessage(responseCode, responseCode, text))
                            }
                        } catch (e: Exception) {
                            val errorCode = when (e) {
                                is SocketTimeoutException, is InterruptedIOException -> 602
                                is UnknownHostException -> 601
                                is IOException -> 600
                                else -> -1
                            }
                            errorListener(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
                        }
                    }
                    // Closed once success or error handling has finished, which includes the whole
                    // nested document type stage.
                    body.close()
                }
            } catch (e: Exception) {
                val errorCode = when (e) {
                    is SocketTimeoutException, is InterruptedIOException -> 602
                    is UnknownHostException -> 601
                    is IOException -> 600
                    else -> -1
                }
                // Last guard for the groups stage; every error path reaches the same
                // errorListener, so stored users are invalidated before onError.
                errorListener(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}"))
            }
        }
    }

}
