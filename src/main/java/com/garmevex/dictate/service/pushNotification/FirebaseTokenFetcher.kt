/*
 * Caches the Firebase messaging token in memory: refresh starts an asynchronous fetch, and
 * getToken returns the last stored value, which is an empty string until the first success.
 */
package com.garmevex.dictate.service.pushNotification

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

class FirebaseTokenFetcher {
    private var token = ""

    fun getToken() = token

    fun refresh() = fetchToken()

    private fun fetchToken() {
        try {
            // The token arrives later through the task's callback, so calling getToken right after
            // refresh still returns the old value.
            FirebaseMessaging.getInstance().token.addOnSuccessListener(object : OnSuccessListener<String> {
                override fun onSuccess(token: String?) {
                    this@FirebaseTokenFetcher.token = token!!
                }
            }).addOnFailureListener(FailureLogger)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }
}
