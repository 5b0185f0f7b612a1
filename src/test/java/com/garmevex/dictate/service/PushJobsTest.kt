/*
 * Push messages are fed to DictateFirebaseMessagingService in the intent form the messaging
 * library uses, and each message type is followed to its effect. That effect can be a
 * notification, a started service, enqueued work, a broadcast to the Play services scheduler, log
 * lines or monitor-socket messages. The push helper builds the raw intent and runs one start
 * command, so each test first sends its pushes and then drives what they queued. It does this
 * either by taking started intents from the shadow application or by running enqueued work and
 * started services before waiting on the result. Realm rows and files in the app's files directory
 * are seeded per test to give the pushes something to act on.
 */
package com.garmevex.dictate.service

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.pushNotification.DictateFirebaseMessagingService
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService
import com.garmevex.dictate.service.recorderUpload.RecorderSimpleUploadService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadJobService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.service.taskQueueBuilder.ResetMixTaskService
import io.realm.Realm
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.zip.ZipFile

/**
 * Push messages as the messaging library delivers them to DictateFirebaseMessagingService, each
 * followed to the job it asks for.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = TproApplication::class, shadows = [WorkRecordingJobScheduler::class])
class PushJobsTest : ServiceTestSupport() {
    /**
     * Source of message ids; each push increments it first, so ids start at 0:1 and never repeat
     * within a test.
     */
    private var messageCount = 0

    /**
     * Data pairs become plain extras, and the optional pair fills the notification title and body
     * keys that the messaging library reads. A new service instance is built and given one start
     * command for every push.
     */
    private fun push(vararg data: Pair<String, String>, notification: Pair<String, String>? = null) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, DictateFirebaseMessagingService::class.java)
        intent.putExtra("from", "1234567890")
        intent.putExtra("google.message_id", "0:${++messageCount}")
        data.forEach { (key, value) -> intent.putExtra(key, value) }
        notification?.let { (title, body) ->
            intent.putExtra("gcm.notification.title", title)
            intent.putExtra("gcm.notification.body", body)
        }
        Robolectric.buildService(DictateFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /**
     * Stores a completed TaskQueue for the test user under the given uuid and server task id.
     */
    private fun storeTaskQueue(uuid: String, idAtServer: Int) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction {
            it.insertOrUpdate(TaskQueue(uuid, userId, 1, null, null).apply { this.idAtServer = idAtServer; completed = true })
        }
    }

    /**
     * Writes a file in the files directory whose text defaults to its own name, so each file's
     * content differs.
     */
    private fun file(name: String, text: String = name) = File(app.filesDir, name).apply { writeText(text) }

    @Test fun notificationPushIsShownOnlyToItsUserAndEveryPushIsLogged() {
        push("type" to "0", "userId" to "41", "vibrate" to "true", notification = "Task ready" to "Your dictation was transcribed")
        push("type" to "0", "userId" to "7", notification = "Other user" to "Not for this device")

        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Only one notification appears: the push naming userId 7 is not shown, though it is still
        // logged.
        assertEquals(1, shown.size)
        assertEquals("Task ready", shown[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your dictation was transcribed", shown[0].extras.getString(Notification.EXTRA_TEXT))

        // each push is logged under the user it names; only the signed-in user's logs are sent
        assertEquals(listOf("SendLogsService", "SendLogsService"), runEnqueuedWork())
        // SendLogsService ran twice, yet only one Type 0 line was sent; the other stays in Realm
        // under userId 7, as the next line checks.
        assertEquals(1, sentLogLines().count { it.startsWith("Notification received") && it.endsWith("Type: 0") })
        assertEquals(1L, Realm.getDefaultInstance().use { it.where(WhisperLog::class.java).equalTo("userId", 7).count() })
    }

    @Test fun recordingPushesStartTheirServiceForTheNamedRecording() {
        storeTaskQueue("rec-1", 1001)
        push("type" to "40", "userId" to "41", "fileNameOnDevice" to "rec-1", "oldTaskId" to "1001")
        push("type" to "41", "userId" to "41", "fileNameOnDevice" to "rec-2", "remix" to "true", "NotifyWebSocket" to "true")
        push("type" to "41", "userId" to "41", "fileNameOnDevice" to "rec-1", "oldTaskId" to "1001", "silentUpload" to "true")
        push("type" to "42", "userId" to "41", "fileNameOnDevice" to " rec-3 ")

        // nextStartedService removes each intent it returns, so the sequence collects every
        // started intent in start order and ends at null.
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        // TransferService comes first, ahead of the pushes' services; started[1] to started[4]
        // then match the pushes in the order sent: 40, 41 with remix, 41 with silentUpload, and
        // 42.
        assertEquals(
            listOf(TransferService::class.java, RecorderSimpleUploadService::class.java, ResetMixTaskService::class.java,
                RecorderUploadService::class.java, RecorderUploadService::class.java).map { it.name },
            started.map { it.component!!.className })
        assertEquals("rec-1", started[1].getStringExtra("uuid"))
        assertEquals(1001, started[1].getIntExtra("oldTaskId", 0))
        assertEquals("rec-2", started[2].getStringExtra("uuid"))
        assertTrue(started[2].getBooleanExtra("NotifyWebSocket", false))
        assertEquals("AddUpload", started[3].action)
        assertEquals("rec-1", started[3].getStringExtra("uuid"))
        assertTrue(started[3].getBooleanExtra("silentUpload", false))
        // The padded " rec-3 " arrives trimmed.
        assertEquals("rec-3", started[4].getStringExtra("uuid"))
        // the reset push hands the recording back as never uploaded, under a temporary task id
        Realm.getDefaultInstance().use { realm -> assertTrue(getTaskQueue(realm, "rec-1")!!.idAtServer < 0) }
    }

    @Test fun remixPushMixesTheRecordingAgainAndQueuesItsUpload() {
        signIn(monitor = true)
        // 48,000 bytes repeating 0 to 63 serve as one layer's raw PCM.
        val pcm = File(app.filesDir, "2026_12_16_0.pcm").apply { writeBytes(ByteArray(48_000) { (it % 64).toByte() }) }
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.insertOrUpdate(TaskQueue("rec-5", userId, 1, null, null).apply {
                    audioSampleRate = 48_000
                    // The single layer points at the PCM file just written.
                    layers.add(Layer(0, 0, 500, pcm.absolutePath, AudioRecordingState.INSERT_MODE.value))
                })
            }
        }
        push("type" to "41", "userId" to "41", "fileNameOnDevice" to "rec-5", "remix" to "true", "NotifyWebSocket" to "true")
        val remix = shadowOf(app).nextStartedService
        assertEquals(ResetMixTaskService::class.java.name, remix.component!!.className)
        // The push only started ResetMixTaskService; running its start command here is what does
        // the remix.
        Robolectric.buildService(ResetMixTaskService::class.java, remix).create().startCommand(0, 1)

        var upload: Intent? = null
        await("upload queued") {
            // Each pass drains the started intents until the upload appears, so any intents
            // started before it are dropped.
            upload = generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.component!!.className == RecorderUploadService::class.java.name }
            upload != null
        }
        assertEquals("AddUpload", upload!!.action)
        assertEquals("rec-5", upload!!.getStringExtra("uuid"))
        assertTrue(upload!!.getBooleanExtra("NotifyWebSocket", false))
        // the master file holds the layer's PCM after a 44-byte WAV header
        assertEquals(44L + 48_000, File(app.filesDir, "rec-5_master.wav").length())
        // The remixed queue entry is marked completed.
        Realm.getDefaultInstance().use { realm -> assertTrue(getTaskQueue(realm, "rec-5")!!.completed) }
        startStartedServices()
        await("monitor report") { server.monitorMessages.contains("Recording rec-5 mixed again, upload queued") }
    }

    @Test fun deletionPushesDeleteLayersTasksAndOldLogs() {
        storeTaskQueue("rec-1", 1001)
        file("rec-1.opus"); file("rec-1_layer_0.wav")
        file("rec-2_layer_0.wav"); file("rec-2_layer_1.wav"); file("rec-9.opus")
        val day = TimeUnit.DAYS.toMillis(1)
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // At 40 days and 1 day old, the two logs sit on either side of the 30-day limit
                // that the push below sends.
                it.insert(WhisperLog(userId, -1, "", Date(System.currentTimeMillis() - 40 * day), "forty days old"))
                it.insert(WhisperLog(userId, -1, "", Date(System.currentTimeMillis() - day), "one day old"))
            }
        }

        // without a userId the push logs nothing itself, so only the stored user's old logs go
        push("type" to "203", "days" to "30")
        runEnqueuedWork()
        val sent = sentLogLines()
        assertTrue(sent.contains("one day old"))
        // The forty-day-old log is past days = 30 and is not sent, while the one-day-old log is.
        assertFalse(sent.contains("forty days old"))

        // Type 101 reads uuids as a JSON array; rec-2 has two layer files and no stored TaskQueue.
        push("type" to "101", "userId" to "41", "uuids" to "[\"rec-2\"]")
        // Type 100 names one recording, rec-1, whose stored TaskQueue must be gone afterwards.
        push("type" to "100", "userId" to "41", "fileNameOnDevice" to "rec-1")
        runEnqueuedWork()
        startStartedServices()
        await("task deleted") { Realm.getDefaultInstance().use { getTaskQueue(it, "rec-1") == null } }
        // Only rec-9.opus, named by neither push, is left.
        assertEquals(listOf("rec-9.opus"), app.filesDir.list()!!.filter { it.startsWith("rec-") })
        // rec-2's line counts 2 deleted files, its two layer files, and has no TaskQueue part.
        assertTrue(sentLogLines().any { it.startsWith("[rec-2] Master file, layer file(s) deleted") && it.endsWith(": 2") })
    }

    @Test fun reportPushesSendDeviceDatabaseAndFileStateToTheLogsAndTheMonitor() {
        signIn(monitor = true)
        storeTaskQueue("rec-1", 1001)
        file("rec-1.opus", "0123456789")
        // debugMode true sets the stored user's debug setting, which is checked first below.
        push("type" to "60", "userId" to "41", "debugMode" to "true")
        push("type" to "400", "userId" to "41", "NotifyWebSocket" to "true")
        push("type" to "200", "userId" to "41", "NotifyWebSocket" to "true")
        push("type" to "201", "userId" to "41")
        // Type 202 carries no userId at all.
        push("type" to "202")
        runEnqueuedWork()
        startStartedServices()

        assertTrue(Realm.getDefaultInstance().use { it.loadValidUser()!!.userSettings!!.debug })
        val sent = sentLogLines()
        assertTrue(sent.any { it.startsWith("Device status:") && it.contains("Battery level/scale") })
        assertTrue(sent.any { it.startsWith("Database status:") && it.contains("rec-1: taskId 1001, completed true") })
        // 10 bytes is the length of 0123456789, the text written for rec-1.opus.
        assertTrue(sent.any { it.startsWith("Files status:") && it.contains("rec-1.opus: 10 bytes") })
        // each report is a block of lines ending with a rule, sent in order on the monitor socket
        await("monitor messages") { server.monitorMessages.count { it == "------------------" } == 4 }
        assertTrue(server.monitorMessages.contains("Device status"))
        assertTrue(server.monitorMessages.contains("Database status"))
        assertTrue(server.monitorMessages.any { it.startsWith("rec-1: taskId 1001, completed true") })
        // The files report goes to the logs but not to the monitor socket.
        assertFalse(server.monitorMessages.contains("Files status"))
    }

    @Test fun backupPushZipsTheTaskFilesAndUploadsThem() {
        storeTaskQueue("rec-1", 1001)
        // rec-1.txt and rec-2.opus are files that the master backup must leave out.
        file("rec-1.opus", "opus bytes"); file("rec-1_layer_0.wav", "wav bytes"); file("rec-1.txt"); file("rec-2.opus")
        push("type" to "500", "userId" to "41", "fileNameOnDevice" to "rec-1")
        startStartedServices()

        // The uploaded object lands under awsDir, in the bucket named by server.state, at
        // recover/push_41_rec-1_master.zip.
        val uploaded = File(awsDir, "${server.state.bucket}/recover/push_41_rec-1_master.zip")
        // The wait also requires the local rec-1.zip to be gone, so the zip is checked only after
        // that cleanup.
        await("backup uploaded") { uploaded.exists() && !File(app.filesDir, "rec-1.zip").exists() }
        ZipFile(uploaded).use { zip ->
            val entries = zip.entries().toList().associate { it.name.substringAfterLast('/') to zip.getInputStream(it).reader().readText() }
            assertEquals(setOf("rec-1.opus", "rec-1_layer_0.wav", "rec-1_log.txt"), entries.keys)
            assertEquals("opus bytes", entries["rec-1.opus"])
            // The log written into the zip starts with the recording's server task id, 1001.
            assertTrue(entries.getValue("rec-1_log.txt").startsWith("TaskId 1001\n"))
        }
        await("transfer logged") { sentLogLines().any { it == "[rec-1] Transfer state: COMPLETED" } }

        // The layers' backup after it zips the files again, the earlier backup's log left on the device
        push("type" to "501", "userId" to "41", "fileNameOnDevice" to "rec-1")
        startStartedServices()
        val layers = File(awsDir, "${server.state.bucket}/recover/push_41_rec-1_layers.zip")
        await("layers uploaded") { layers.exists() && !File(app.filesDir, "rec-1.zip").exists() }
        ZipFile(layers).use { zip -> assertEquals(setOf("rec-1.opus", "rec-1.txt", "rec-1_log.txt"), zip.entries().toList().map { it.name.substringAfterLast('/') }.toSet()) }
    }

    @Test fun uploadJobIsScheduledRunAndCancelled() {
        push("type" to "1000", "userId" to "41")
        // The schedule request is a broadcast to the com.google.android.gms package; single fails
        // unless exactly one was sent.
        val schedule = shadowOf(app).broadcastIntents.single { it.`package` == "com.google.android.gms" }
        assertEquals("SCHEDULE_TASK", schedule.getStringExtra("scheduler_action"))
        assertEquals(RecorderUploadJobService::class.java.name, schedule.getStringExtra("tag"))
        assertTrue(schedule.getBooleanExtra("persisted", false))
        assertEquals(3600, schedule.getIntExtra("window_end", 0))

        // a run of the job, as Play services starts it, queues the user's unfinished uploads
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // Only rec-1 is both completed and in upload error; rec-2 is uploaded and rec-3 is
                // unfinished, so the job queues rec-1 alone.
                it.insertOrUpdate(TaskQueue("rec-1", userId, 1, null, null).apply { completed = true; uploadStatus = UploadStatus.UPLOAD_ERROR.value })
                it.insertOrUpdate(TaskQueue("rec-2", userId, 1, null, null).apply { completed = true; uploadStatus = UploadStatus.UPLOADED.value })
                it.insertOrUpdate(TaskQueue("rec-3", userId, 1, null, null).apply { completed = false; uploadStatus = UploadStatus.UPLOAD_ERROR.value })
            }
        }
        // The tag extra names the job class, matching the tag that the schedule request carried.
        val job = Intent(app, RecorderUploadJobService::class.java).putExtra("tag", RecorderUploadJobService::class.java.name)
        Robolectric.buildService(RecorderUploadJobService::class.java, job).create().startCommand(0, 1)
        val upload = shadowOf(app).nextStartedService
        assertEquals(RecorderUploadService::class.java.name, upload.component!!.className)
        assertEquals("AddUpload", upload.action)
        assertEquals(listOf("rec-1"), upload.getStringArrayExtra("uuids")!!.toList())

        push("type" to "1001", "userId" to "41")
        val requests = shadowOf(app).broadcastIntents.filter { it.`package` == "com.google.android.gms" }
        // The cancel push adds CANCEL_ALL after the earlier SCHEDULE_TASK, and both remain in the
        // broadcast list in that order.
        assertEquals(listOf("SCHEDULE_TASK", "CANCEL_ALL"), requests.map { it.getStringExtra("scheduler_action") })
    }

    @Test fun pushWithMalformedUuidsIsLoggedAndStartsNothing() {
        // uuids here is a comma-separated list, not JSON, so parsing it throws.
        push("type" to "101", "userId" to "41", "uuids" to "rec-1, rec-2")

        // Exactly one exception was reported, and it is the JSON parse failure.
        assertTrue(logged.single() is JSONException)
        assertNull(shadowOf(app).nextStartedService)
        // The push's log is still sent, by one SendLogsService run.
        assertEquals(listOf("SendLogsService"), runEnqueuedWork())
    }
}
