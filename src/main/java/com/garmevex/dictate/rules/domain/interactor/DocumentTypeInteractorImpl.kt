/*
 * Synchronizes a group's document types from the server into the local Realm store and reports the
 * outcome through the configured callback. execute stores the callback and hands this task to the
 * interactor executor, which calls run. run reads the valid user's token, group and default
 * document type from Realm. It then requests the group's document-type list with a Bearer header,
 * writes the parsed list in one Realm transaction, and posts sync finished, an error or invalid
 * token through the main-thread dispatcher. groupId is shared between the caller and run: if it is
 * left at -1, run fills it from the user's group.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateDocumentType
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.buildRequest
import io.realm.Realm
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class DocumentTypeInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher,
        okHttpClientManager:OkHttpClientManager
) : InteractorImpl<DocumentTypeInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), async.executor.InteractorTask, com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor {
    /**
     * -1 means no group has been chosen. run then takes the stored user's group id, and if the
     * value is still -1 afterwards it reports an invalid token instead of making a request.
     */
    override var groupId: Int = -1
    /**
     * Posts onInvalidToken to the main-thread dispatcher and returns post2's result; the ?. call
     * skips the callback when none is configured.
     */
    private fun notifyInvalidToken(): Boolean {
        return mainThread.post2 {
            callback?.onInvalidToken()
        }
    }

    /**
     * Same pattern as notifyInvalidToken, carrying the mapped or server-supplied error to onError.
     */
    private fun notifySyncError(message: ErrorMessage): Boolean {
        return mainThread.post2 {
            callback?.onError(message)
        }
    }

    /**
     * Same pattern, signalling that the Realm write has completed.
     */
    private fun notifySyncFinished(): Boolean {
        return mainThread.post2 {
            callback?.onSyncFinished()
        }
    }

    override fun run() {
        try {
            // If okHttpClientManager is null the whole body is skipped and no callback is posted.
            okHttpClientManager?.let { okHttpClientManager ->
                var authToken = ""
                var defaultDocumentTypeId:Int = 0
                // This Realm instance only reads the user and is closed before the network
                // request, so no Realm is held during the call; a separate instance is opened
                // later for the write.
                val realm = Realm.getDefaultInstance()
                val validUser = realm.loadValidUser()
                if (validUser!=null) {
                    // An explicitly set groupId wins; the user's group only fills it while it is
                    // still -1.
                    if (groupId==-1) {
                        validUser.group?.let { group->
                            groupId = group.id
                        }
                    }
                    authToken = validUser.token
                    // The default is the user's own document type id, else the group's
                    // defaultTemplateId, else 0. For example, no user type and a defaultTemplateId
                    // of 7 gives 7, and neither gives 0.
                    defaultDocumentTypeId = validUser.documentType.let { if (it != null) it.id else validUser.group?.defaultTemplateId } ?: 0
                }
                realm.close()
                // Without a token or a group no request is made, and the callback gets
                // onInvalidToken.
                if ((authToken.isNotEmpty()) && groupId!=-1) {
                    val okHttpClient = okHttpClientManager.instance
                    // groupId is substituted into the format template for the document-type
                    // endpoint, so group 12 fills its placeholder with 12.
                    val url = String.format(URL.value(URL.DOCUMENT_TYPE), groupId)
                    val headers = mapOf<String, String>("Authorization" to bearer(authToken))
                    try {
                        // The call runs synchronously through the Firebase Performance wrapper, so
                        // network metrics are recorded. A thrown failure lands in the outer catch
                        // of this request block and is mapped to an error code.
                        val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(buildRequest(url, headers).build()))
                        val body = response.body
                        body?.run {
                            if (response.isSuccessful) {
                                val code = response.code
                                val source = body.source()
                                try {
                                    // The list is parsed fully before the transaction opens, so a
                                    // parse failure leaves Realm untouched and is reported as an
                                    // error.
                                    val documentTypes = mapListDocumentType(source)
                                    val transactionRealm = Realm.getDefaultInstance()
                                    // The trace covers only the Realm write. The finally stops it
                                    // and closes the transaction Realm even if the write throws.
                                    val mTrace: Trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                                    mTrace.start()
                                    try {
                                        transactionRealm.executeTransaction(object : Realm.Transaction {
                                            override fun execute(realm: Realm) {
                                                // updateDocumentType receives groupId and the
                                                // default id computed earlier; the transaction
                                                // commits only if it returns without throwing.
                                                realm.updateDocumentType(groupId, documentTypes, defaultDocumentTypeId)
                                            }
                                        })
                                    } finally {
                                        mTrace.stop()
                                        transactionRealm.close()
                                    }
                                    // Reached only after the transaction has committed.
                                    notifySyncFinished()
                                } catch (e: Exception) {
                                    var errorCode = -1
                                    // when takes the first matching branch, so order matters. A
                                    // SocketTimeoutException is also an InterruptedIOException and
                                    // an IOException, yet it gets 602, not 600.
                                    // UnknownHostException gets 601, other IOExceptions 600, and
                                    // anything else -1.
                                    when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> {
                                            errorCode = 602
                                        }
                                        is UnknownHostException -> {
                                            errorCode = 601
                                        }
                                        is IOException -> {
                                            errorCode = 600
                                        }
                                        else -> {
                                            errorCode = -1
                                        }
                                    }
                                    // Both code fields get the same mapped value, and the text
                                    // combines it with the exception message, e.g. "Error code:
                                    // 600, Message: ..." with an empty message part when the
                                    // exception has none.
                                    val error = ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                                    if (error.code == 401) {
                                        invalidateAllUsers()
                                        notifyInvalidToken()
                                    } else {
                                        notifySyncError(error)
                                    }
                                }
                            } else {
                                val code = response.code
                                val source = body.source()
                                try {
                                    // Reads the whole error body as text; a read failure is mapped
                                    // by the catch below.
                                    val responseBody = source.readUtf8()
                                    // A body starting with "{" is parsed as a JSON error. Any
                                    // other body is passed on raw with the HTTP status as both
                                    // codes, so a 500 with an HTML page gives ErrorMessage(500,
                                    // 500, page).
                                    if (responseBody.startsWith("{")) {
                                        try {
                                            val error = mapErrorMessage(code, responseBody)
                                            error?.let {
                                                // A parsed code of 0 is replaced by the HTTP status,
                                                // so a 401 response whose JSON yields 0 still takes
                                                // the invalid-token path.
                                                if (it.code == 0) {
                                                    it.code = code
                                                }
                                                if (it.code == 401) {
                                                    // On 401 all stored users are invalidated before
                                                    // onInvalidToken is posted.
                                                    invalidateAllUsers()
                                                    notifyInvalidToken()
                                                } else {
                                                    notifySyncError(it)
                                                }
                                            }
                                        } catch (e: Exception) {
                                            var errorCode = -1
                                            when (e) {
                                                is SocketTimeoutException, is InterruptedIOException -> {
                                                    errorCode = 602
                                                }
                                                is UnknownHostException -> {
                                                    errorCode = 601
                                                }
                                                is IOException -> {
                                                    errorCode = 600
                                                }
                                                else -> {
                                                    errorCode = -1
                                                }
                                            }
                                            val error = ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                                            if (error.code == 401) {
                                                invalidateAllUsers()
                                                notifyInvalidToken()
                                            } else {
                                                notifySyncError(error)
                                            }
                                        }
                                    } else {
                                        val error = ErrorMessage(code, code, responseBody)
                                        if (error.code == 401) {
                                            invalidateAllUsers()
                                            notifyInvalidToken()
                                        } else {
                                            notifySyncError(error)
                                        }
                                    }
                                } catch (e: Exception) {
                                    var errorCode = -1
                                    when (e) {
                                        is SocketTimeoutException, is InterruptedIOException -> {
                                            errorCode = 602
                                        }
                                        is UnknownHostException -> {
                                            errorCode = 601
                                        }
                                        is IOException -> {
                                            errorCode = 600
                                        }
                                        else -> {
                                            errorCode = -1
                                        }
                                    }
                                    val error = ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                                    if (error.code == 401) {
                                        invalidateAllUsers()
                                        notifyInvalidToken()
                                    } else {
                                        notifySyncError(error)
                                    }
                                }
                            }
                            // Closes the ResponseBody, the receiver of run. It is reached after
                            // either branch because each branch catches its own exceptions.
                            close()
                        }
                    } catch (e: Exception) {
                        var errorCode = -1
                        when (e) {
                            is SocketTimeoutException, is InterruptedIOException -> {
                                errorCode = 602
                            }
                            is UnknownHostException -> {
                                errorCode = 601
                            }
                            is IOException -> {
                                errorCode = 600
                            }
                            else -> {
                                errorCode = -1
                            }
                        }
                        val error = ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${e.message ?: ""}")
                        if (error.code == 401) {
                            invalidateAllUsers()
                            notifyInvalidToken()
                        } else {
                            notifySyncError(error)
                        }
                    }
                } else {
                     notifyInvalidToken()
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The callback is configured before the task is submitted, so it is in place when run posts
     * results.
     */
    override fun execute(callback: com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor.Callback) {
        this.configCallback(callback)
        this.interactorExecutor.execute2(this)
    }
}
