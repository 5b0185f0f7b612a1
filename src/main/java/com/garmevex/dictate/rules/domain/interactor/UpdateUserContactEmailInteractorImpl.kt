/*
 * Sends the stored contact email for the current valid user to the server and, once the server
 * accepts it, saves it in that user's local settings. run loads the user from Realm, and
 * updateContactEmail posts userId and userEmail as JSON with the user's bearer token. The success
 * handler then calls updateContactEmailLocal, which writes inside a traced transaction and
 * notifies success. Server failures reach the callback through notifyError. setContactEmail must
 * be called with a non-empty value before execute.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.currentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.URL
import com.garmevex.dictate.rules.domain.request.bearer
import com.garmevex.dictate.rules.domain.request.post
import com.garmevex.dictate.rules.helper.JSON
import io.realm.Realm
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class UpdateUserContactEmailInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) : InteractorImpl<UpdateUserContactEmailInteractor.Callback>(
    interactorExecutor, mainThread, okHttpClientManager),
    InteractorTask, UpdateUserContactEmailInteractor {

    private var _contactEmail: String = ""

    override fun getContactEmail(): String = _contactEmail

    override fun setContactEmail(value: String) {
        _contactEmail = value
    }

    private fun notifyError(message: ErrorMessage) {
        mainThread.post {
            callback?.onError(message)
        }
    }

    private fun notifySuccess() {
        mainThread.post {
            callback?.onUserContactEmailUpdated()
        }
    }

    private fun updateContactEmail(userId: Int, userToken: String) {
        // If the manager or its client instance is null, no request is sent and no callback fires.
        okHttpClientManager?.instance?.let { httpClient ->
            val userEmail = _contactEmail
            val jsonRequest = JSONObject().also {
                it.put("userId", userId)
                it.put("userEmail", userEmail)
            }
            httpClient.post(
                URL.value(URL.VERIFY_EMAIL),
                jsonRequest.toString().toRequestBody(JSON),
                { _, _ ->
                    updateContactEmailLocal()
                },
                ::notifyError,
                mapOf("Authorization" to userToken.bearer())
            )
        }
    }

    /**
     * If there is no valid user or the user has no userSettings, nothing is written, yet
     * notifySuccess still runs.
     */
    private fun updateContactEmailLocal() {
        val realm = Realm.getDefaultInstance()
        val trace = FirebasePerformance.getInstance()
            .newTrace(currentClassAndMethodNames)
        trace.start()
        // This reads _contactEmail again instead of the value that was sent, so it stores whatever
        // the field holds when the response arrives.
        realm.executeTransaction {
            realm.loadValidUser()?.let { user ->
                user.userSettings?.apply {
                    this.contactEmailAddress = _contactEmail
                }
            }
        }
        trace.stop()
        realm.close()
        notifySuccess()
    }

    override fun run() {
        try {
            when {
                // The throw is caught below, so an empty email produces no callback.
                _contactEmail.isEmpty() -> throw IllegalStateException(
                    "contactEmail is empty, impossible to set it")
                else -> {
                    val realm = Realm.getDefaultInstance()
                    // The finally block closes the instance even if updateContactEmail throws. The
                    // user's id and token are read before it closes.
                    try {
                        realm.loadValidUser()?.also { user ->
                            updateContactEmail(user.id, user.token)
                        }
                    } finally {
                        realm.close()
                    }
                }
            }
        } catch (e: Exception) {
            // failures are silently ignored
        }
    }

    override fun execute(callback: UpdateUserContactEmailInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute(interactor = this)
    }

}
