/*
 * Uploads a user's signature file to the server and reports the outcome to a callback on the main
 * thread. A caller sets the file and then calls execute, which stores the callback and queues this
 * object on the interactor runner, whose worker calls run. Run takes the user id and token from
 * Realm, then posts the file, streamed as base64, with a bearer token. On success the file is
 * deleted, and errors go to notifyError.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.Executable
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.BufferedBase64
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.handleException
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.domain.request.updateUserSignatureRequestBody
import io.realm.Realm
import java.io.File

class UpdateUserSignatureInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher, okHttpClientManager: OkHttpClientManager) :
        InteractorImpl<UpdateUserSignatureInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager),
        Executable, UpdateUserSignatureInteractor {

    /**
     * A value of -1 means no user has been loaded yet; once set, later runs reuse the cached id
     * and token without reading Realm again.
     */
    private var userId = -1
    private var userToken = ""
    private var _file: File? = null

    override var file: File?
        get() = _file
        set(value) {
            this._file = value
        }

    override fun run() {
        try {
            val file = this._file
                    ?: throw IllegalStateException("signatureBase64 is empty, impossible to set signature")
            Realm.getDefaultInstance().use { realm ->
                if (userId == -1) {
                    // With no valid user, run returns without notifying either callback method.
                    val user = realm.loadValidUser() ?: return
                    userId = user.id
                    userToken = user.token
                }
            }
            // This is called after use has closed the Realm, so the network request holds no Realm
            // instance.
            updateSignature(file)
        } catch (e: Exception) {
            handleException(e, this::notifyError)
        }
    }

    private fun updateSignature(file: File) {
        // Streams the signature file as base64 chunks into the request body
        val fetch: ((ByteArray, Int) -> Unit) -> Unit = {
            BufferedBase64.encode(file, it)
        }
        this.okHttpClientManager?.let {
            val map = LinkedHashMap<String, Any?>()
            map["userId"] = userId
            // The file content is not put in the map; it reaches the request body through fetch.
            map["signature"] = null
            post(
                    it.instance,
                    URL.value(URL.REPLACE_SIGNATURE),
                    updateUserSignatureRequestBody(map, fetch),
                    { _, _ -> notifySuccess() },
                    this::notifyError,
                    mapOf("Authorization" to bearer(userToken)))
        }
    }

    private fun notifySuccess() {
        this.mainThread.post {
            callback?.onUserSignatureUpdated()
        }
                .apply {
                    this@UpdateUserSignatureInteractorImpl._file?.let {
                        it.delete()
                    }
                }
    }

    private fun notifyError(message: ErrorMessage) {
        this.mainThread.post {
            callback?.onError(message)
        }
    }

    override fun execute(callback: UpdateUserSignatureInteractor.Callback) {
        // The callback is set before queueing so that run can report to it.
        this.configCallback(callback)
        this.interactorExecutor.execute(interactor = this)
    }
}
