/*
 * Checks that a new push token reaches the server: the messaging service is started with the
 * new-token intent, and the test then polls the pushToken stored on user 41's device record.
 */
package com.garmevex.dictate.service

import android.content.Intent
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = TproApplication::class, shadows = [WorkRecordingJobScheduler::class])
class PushTokenTest : ServiceTestSupport() {

    @Test fun newPushTokenIsSentToTheServer() {
        val intent = Intent("com.google.firebase.messaging.NEW_TOKEN").setClass(app, DictateFirebaseMessagingService::class.java)
        intent.putExtra("token", "fcm-token-2")
        // startCommand delivers the intent as Android would, and the server is then polled rather
        // than read at once.
        Robolectric.buildService(DictateFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)

        // Reads under server.state's lock, the object the server's own state updates share.
        await("token on the server") { synchronized(server.state) { server.state.user(userId).device.optString("pushToken") } == "fcm-token-2" }
    }
}
