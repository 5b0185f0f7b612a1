/*
 * Deletes this device's Firebase messaging token in background work queued through
 * JobIntentService, and skips the deletion when Play services are unavailable. Failures while
 * enqueuing or deleting go to the optional logger emitter instead of propagating.
 */
package com.garmevex.dictate.service.pushNotification

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.google.firebase.messaging.FirebaseMessaging
import com.garmevex.dictate.extensions.playServicesAvailable
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

class DeleteFirebaseTokenService: JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        if (!playServicesAvailable()) return
        try {
            FirebaseMessaging.getInstance().deleteToken()
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    companion object {
        fun enqueue(context: Context, intent: Intent) {
            try {
                // 1899 is this service's JobIntentService job id, which must stay the same for all
                // work enqueued to it.
                JobIntentService.enqueueWork(context, DeleteFirebaseTokenService::class.java, 1899, intent)
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }
}
