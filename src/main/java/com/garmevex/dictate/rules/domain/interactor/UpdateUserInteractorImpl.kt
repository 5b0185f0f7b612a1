/*
 * Updates the logged-in user's settings on a background executor, in one of two modes chosen by
 * whether the field map is empty. Callers set the app and device properties, then call either
 * update (per-field mode) or setUpdateDocumentType (settings-only mode), and finally execute,
 * which stores the callback and queues this object so the executor calls run. Because
 * setUpdateDocumentType clears the map, whichever of those two calls came last decides the mode.
 * In per-field mode a PRIORITY entry is written only to the local Realm user, while a GROUP entry
 * fetches that group's document types, stores them, posts settings and then writes the new group
 * and document type locally. Each Realm access opens the default instance and closes it before any
 * network call, and run always ends by calling done on the callback unless the logging itself
 * throws.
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
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.repository.updateLoggedUserSettings
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import com.garmevex.dictate.rules.domain.request.createUpdateUserSettingsRequestBody
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.helper.FieldType
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Holds per-run state in mutable fields, so one instance is configured and then executed; the
 * executor, main-thread dispatcher and HTTP client manager are handed straight to InteractorImpl.
 */
class UpdateUserInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher,
        okHttpClientManager: OkHttpClientManager ) : InteractorImpl<UpdateUserInteractor.Callback>(
        interactorExecutor,
        mainThread,
        okHttpClientManager ), InteractorTask, UpdateUserInteractor {

    /**
     * Push token placed in the settings request body; it stays null until the pushToken property
     * is set.
     */
    private var _pushToken: String? = null
    /**
     * Document type id that the settings-only branch looks for in the user's current group; it is
     * 0 until set.
     */
    private var documentTypeId: Int = 0
    /**
     * Pending field edits; when it is non-empty, run takes the per-field branch and documentTypeId
     * is ignored.
     */
    private val fieldTypeAndValue: MutableMap<FieldType, Int> = mutableMapOf()
    private var _appVersionCode: String = ""
    private var _applicationName: String = ""
    /**
     * Sent unchanged in the request body, so -1 goes out if appFileSize was never set.
     */
    private var _appFileSize: Long = -1L
    private var _systemVersion: String = ""

    /**
     * Clearing the map here forces the next run into the settings-only branch, even if update was
     * called earlier.
     */
    override fun setUpdateDocumentType( documentTypeId: Int ) {
        fieldTypeAndValue.clear()
        this.documentTypeId = documentTypeId
    }

    /**
     * Replaces earlier edits instead of merging them; passing an empty map selects settings-only
     * mode without changing documentTypeId.
     */
    override fun update( fieldTypeAndValue: Map<FieldType, Int> ) {
        this.fieldTypeAndValue.clear()
        this.fieldTypeAndValue.putAll( fieldTypeAndValue )
    }

    override fun execute( callback: UpdateUserInteractor.Callback ) {
        // The callback must be stored before queuing, because run reads it only at its very end.
        super.configCallback(callback)
        interactorExecutor.execute( interactor = this )
    }

    /**
     * These properties only read and write the backing fields above; run passes their values into
     * createUpdateUserSettingsRequestBody.
     */
    override var appFileSize: Long
        get() = _appFileSize
        set( value ) {
            _appFileSize = value
        }

    override var appVersionValue: String
        get() = _appVersionCode
        set( value ) {
            _appVersionCode = value
        }

    override var applicationName: String
        get() = _applicationName
        set( value ) {
            _applicationName = value
        }

    override var pushToken: String?
        get() = _pushToken
        set( value ) {
            _pushToken = value
        }

    override var systemVersion: String
        get() = _systemVersion
        set( value ) {
            _systemVersion = value
        }

    /**
     * Called by the executor; every Exception thrown inside either branch is caught below, so the
     * callback is still notified.
     */
    override fun run() {
        try
        {
            if (fieldTypeAndValue.isNotEmpty())
                // Iterates over a copy because the GROUP case clears the live map; clearing a map
                // while iterating it directly would make the next step throw
                // ConcurrentModificationException.
                for (pair in fieldTypeAndValue.toMap()) {
                    // Only PRIORITY and GROUP do any work; every other field type is passed over.
                    when (pair.key) {
                        FieldType.PRIORITY -> {
                            // Priority is a local change only: no request is made for it.
                            val realm = Realm.getDefaultInstance()

                            // The trace, named by getCurrentClassAndMethodNames, times just the
                            // write transaction.
                            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                            trace.start()

                            realm.executeTransaction {
                                // When loadValidUser finds no user, the transaction commits
                                // without changes.
                                val user = loadValidUser(realm)
                                user?.let {

                                    it.priority = pair.value
                                    realm.insertOrUpdate( it )
                                }
                            }

                            trace.stop()

                            realm.close()
                        }

                        // Switches the user to the group whose id is pair.value, in the order:
                        // read the token, fetch the group's document types, store them, post the
                        // settings, then update the local user from the response.
                        FieldType.GROUP -> {
                            var userTokenLocal = ""
                            // These defaults are what gets sent when there is no valid user or no
                            // matching group: an empty token and group id -1.
                            var groupId = -1
                            var pushNotificationEnable = false

                            val tempRealm = Realm.getDefaultInstance()

                            val tempTmpUser1 = loadValidUser(tempRealm)
                            tempTmpUser1?.let {
                                userTokenLocal = it.token
                                pushNotificationEnable =
                                    it.userSettings?.notifyPendingApproval ?: false
                                // Only a group that is not marked old can match; for example, with
                                // groups 3 (old) and 5, a value of 3 leaves groupId at -1, and
                                // that -1 is formatted into the URL.
                                val tempTmpGroup1 = it.groups.firstOrNull { arg -> arg.id == pair.value && !arg.old }
                                tempTmpGroup1?.let { arg -> groupId = arg.id }
                            }

                            // Closed before the network call; after this only the plain values
                            // copied into the locals above are used.
                            tempRealm.close()

                            // With no client manager no request is made, but the map is still
                            // cleared below.
                            okHttpClientManager?.let {
                                val client = it.instance
                                val userToken = userTokenLocal
                                val groupIdParam = groupId
                                // The DOCUMENT_TYPE URL template gets the group id through
                                // String.format.
                                val url = "${String.format( URL.value( URL.DOCUMENT_TYPE ), groupIdParam )}"
                                val header = bearer( userToken )
                                val okUpdateUserSettingsResponse = try {
                                    val request = buildRequest( url, mapOf( "Authorization" to header ) ).build()
                                    // FirebasePerfOkHttpClient.execute runs the call synchronously
                                    // on this thread and records it as a network metric.
                                    FirebasePerfOkHttpClient.execute(client.newCall(request))
                                } catch (exception: Exception) {
                                    // Checks go from the most specific type outward:
                                    // SocketTimeoutException is itself an InterruptedIOException,
                                    // which is an IOException, so a timeout yields 602 rather than
                                    // 600, an unknown host 601, other I/O 600 and anything else
                                    // -1.
                                    val exceptionCode = when( exception ) {
                                        is SocketTimeoutException, is InterruptedIOException  -> 602
                                        is UnknownHostException -> 601
                                        is IOException -> 600
                                        else -> -1
                                    }

                                    ErrorMessage(
                                            exceptionCode,
                                            exceptionCode,
                                            "Error code: ${exceptionCode}, Message: ${exception.message?:""}"
                                    )
                                    LoggerDelegate.emitter?.invoke( exception )
                                    // A null response makes the block below return at its first
                                    // line.
                                    null
                                }

                                // The label lets the null checks leave just this block with
                                // return@okResponse, so the map is still cleared afterwards.
                                run okResponse@ {
                                    val response = okUpdateUserSettingsResponse ?: return@okResponse
                                    val body = response.body ?: return@okResponse
                                    // On success the body is parsed as a document type list;
                                    // otherwise it is read as error text.
                                    if (response.isSuccessful) {
                                        try {
                                            val reader = body.source()

                                            // Response code not necessary for use

                                            val listDocumentType = reader.mapListDocumentType()
                                            // The first document type returned becomes the
                                            // selected one; an empty list gives -1.
                                            val documentTypeId = listDocumentType.firstOrNull()?.id ?: -1

                                            val realm3 = Realm.getDefaultInstance()

                                            val trace3 = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                            trace3.start()

                                            realm3.executeTransaction {
                                                // Stores the fetched list under groupIdParam,
                                                // together with the chosen id.
                                                updateDocumentType( realm3, groupIdParam, listDocumentType, documentTypeId )
                                            }

                                            trace3.stop()

                                            realm3.close()

                                            // Update User Setting Call
                                            client.post(
                                                    URL.value(URL.USER_SETTINGS),
                                                    createUpdateUserSettingsRequestBody(
                                                            pushNotificationEnable,
                                                            groupId, documentTypeId, _applicationName, _appVersionCode, _pushToken, DeviceStatusSingleton.deviceStatus, appFileSize, systemVersion ),
                                                    { _, responseBody->
                                                        val okPatchUpdateUserJson = responseBody.readUtf8()

                                                        // A null result falls back to the
                                                        // pushNotificationEnable value that was sent.
                                                        val userSetting = mapUserSettings( -1, okPatchUpdateUserJson )

                                                        // The value that was sent when the response could not
                                                        // be parsed into settings.
                                                        val edtPendingConformation = userSetting?.notifyPendingApproval
                                                                ?: pushNotificationEnable

                                                        // A fresh Realm is opened inside the response
                                                        // handler, since the earlier instances are already
                                                        // closed.
                                                        val realm5 = Realm.getDefaultInstance()

                                                        val trace5 = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                                        trace5.start()

                                                        realm5.executeTransaction {
                                                            val tmpUser5 = loadValidUser(realm5)
                                                            tmpUser5?.let { u ->
                                                                u.userSettings?.notifyPendingApproval = edtPendingConformation

                                                                // The group is looked up again by pair.value rather
                                                                // than reusing groupId; when nothing matches, group
                                                                // becomes null, and so does documentType.
                                                                val tempGroup = u.groups.firstOrNull { arg -> arg.id == pair.value && !arg.old }

                                                                u.group = tempGroup
                                                                // The document type must be a non-old entry of the
                                                                // new group with the id chosen above; for example,
                                                                // an id of -1 from an empty list matches nothing and
                                                                // leaves documentType null.
                                                                u.documentType = u.group?.documentTypes?.firstOrNull { arg -> arg.id == documentTypeId && !arg.old }
                                                            }
                                                        }

                                                        trace5.stop()

                                                        realm5.close()
                                                    },
                                                    {

                                                    },
                                                    mapOf("Authorization" to bearer(userTokenLocal))
                                            )
                                        }
                                        catch (exception: Exception) {
                                            // Failures while parsing, storing or posting on the
                                            // success path are logged here; the non-success path
                                            // below does not log.
                                            LoggerDelegate.emitter?.invoke( exception )
                                            val exceptionCode = when( exception ) {
                                                is SocketTimeoutException, is InterruptedIOException  -> 602
                                                is UnknownHostException -> 601
                                                is IOException -> 600
                                                else -> -1
                                            }

                                            ErrorMessage(
                                                    exceptionCode,
                                                    exceptionCode,
                                                    "Error code: ${exceptionCode}, Message: ${exception.message?:""}"
                                            )
                                        }
                                    }
                                    else {
                                        try {
                                            val reader = body.source()

                                            // The HTTP status is kept so it can be used as the
                                            // error code.
                                            val errorCode = response.code

                                            val errorBody = reader.readUtf8()
                                            // Only a body that begins with "{" is treated as a
                                            // JSON error; any other text is used as the message as
                                            // it is.
                                            if (errorBody.startsWith("{")) {

                                                // Parse error.

                                                val errorMessage = mapErrorMessage( errorCode, errorBody )
                                                errorMessage?.apply {
                                                    // If the "code" is 0 set it from the status code.

                                                    if ( this.code == 0 )
                                                        // For example, a 404 response whose JSON carries
                                                        // code 0 ends up with code 404.
                                                        this.code = errorCode
                                                }

                                            } else {

                                                // Just use the body string as error message.

                                                ErrorMessage(
                                                        errorCode,
                                                        errorCode,
                                                        errorBody
                                                )
                                            }
                                        }
                                        catch (exception: Exception) {
                                            val exceptionCode = when( exception ) {
                                                is SocketTimeoutException, is InterruptedIOException  -> 602
                                                is UnknownHostException -> 601
                                                is IOException -> 600
                                                else -> -1
                                            }

                                            ErrorMessage(
                                                    exceptionCode,
                                                    exceptionCode,
                                                    "Error code: ${exceptionCode}, Message: ${exception.message?:""}"
                                            )
                                        }
                                    }

                                    try {
                                        // Reached after either the success or the error path, so
                                        // the body is closed in both cases; only the early returns
                                        // above skip it.
                                        body.close()
                                    }
                                    catch (exception: Exception) {
                                        val exceptionCode = when( exception ) {
                                            is SocketTimeoutException, is InterruptedIOException  -> 602
                                            is UnknownHostException -> 601
                                            is IOException -> 600
                                            else -> -1
                                        }

                                        ErrorMessage(
                                                exceptionCode,
                                                exceptionCode,
                                                "Error code: ${exceptionCode}, Message: ${exception.message?:""}"
                                        )
                                    }
                                }
                            }

                            // Clearing after a GROUP entry means a later run without a new update
                            // call takes the settings-only branch, while this loop goes on over
                            // its copy.
                            fieldTypeAndValue.clear()
                        }
                        else -> {}
                    }
                }
            else {
                // Settings-only branch: the current group and document type are sent without
                // fetching anything first.
                var tmpUserToken = ""
                var groupId = -1
                var documentTypeId = -1
                var pushNotificationEnable = false

                val realm2 = Realm.getDefaultInstance()

                val tmpUser2 = loadValidUser(realm2)
                tmpUser2?.let {
                    tmpUserToken = it.token
                    pushNotificationEnable = it.userSettings?.notifyPendingApproval ?: false
                    groupId = it.group?.id ?: -1
                    // this.documentTypeId is the field, shadowed by the local variable; for
                    // example, if the field is 7 and type 7 in the current group is old, -1 is
                    // sent.
                    documentTypeId = it.group?.documentTypes?.firstOrNull { arg -> arg.id == this.documentTypeId && !arg.old }?.id
                            ?: -1
                }

                // Closed before posting; only the copied values are used after this.
                realm2.close()

                okHttpClientManager?.let {
                    val client = it.instance
                    client.post(
                            URL.value( URL.USER_SETTINGS ),
                        createUpdateUserSettingsRequestBody(
                            pushNotificationEnable,
                            groupId, documentTypeId, _applicationName, _appVersionCode, _pushToken, DeviceStatusSingleton.deviceStatus, appFileSize, systemVersion ),
                        { _, responseBody->
                            val okPatchUpdateUserJson = responseBody.readUtf8()

                            // The -1 argument is passed as it stands; a null result means nothing
                            // is written locally.
                            val userSetting = mapUserSettings( -1, okPatchUpdateUserJson )

                            userSetting?.also { actualUserSettings ->
                                updateLoggedUserSettings(actualUserSettings, DefaultSettings(groupId, documentTypeId))
                            }
                        },
                        {

                        },
                        mapOf("Authorization" to bearer(tmpUserToken))
                    )
                }
            }
        } catch (exception: Exception) {
            // Logs the exception and does not rethrow, so control always reaches the callback
            // line.
            LoggerDelegate.emitter?.invoke( exception )
        }

        // The ?. call skips notification when no callback was stored by execute.
        callback?.done()
    }
}
