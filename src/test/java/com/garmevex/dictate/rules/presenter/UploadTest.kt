/*
 * Runs a recording through the upload path against the test server. A queue is first recorded with
 * a subject and a note on the recorder screen. RecorderUploadPresenterImpl then sends its master
 * file, has the server create a task and waits for transcoding. The tests cover a one-part upload
 * and its rerun, a WAV upload with the encoders off, and a multipart upload resumed after the
 * first run stops. They also cover the upload service's notifications on success and failure, and
 * the refusal of another user's queue. State is checked in four places: the view's callbacks, the
 * stored queue in Realm, the server's tasks and stored files, and the app's log lines.
 */
package com.garmevex.dictate.rules.presenter

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl_Factory
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.helper.NetworkHelperImpl
import com.garmevex.dictate.rules.helper.nameOfMasterFileOpus
import com.garmevex.dictate.server.Task
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.ui.activity.HomeActivity
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNotificationManager
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [UploadTest.PostedNotifications::class])
class UploadTest : RecordingTestSupport() {

    /** Robolectric's NotificationManager keeps the last notification of each id; this one also keeps every one posted. */
    @Implements(NotificationManager::class)
    class PostedNotifications : ShadowNotificationManager() {
        /**
         * Synchronized because notifications may be posted off the test thread while the test
         * reads the list.
         */
        val posted: MutableList<Notification> = Collections.synchronizedList(mutableListOf())
        @Implementation
        override fun notify(tag: String?, id: Int, notification: Notification) {
            // Only the upload notification is kept, but every call still reaches Robolectric's own
            // bookkeeping.
            if (tag == "com.garmevex.dictate" && id == 3) posted += notification
            super.notify(tag, id, notification)
        }
    }

    /** The upload service as RecorderUploadPresenter sees it, with Opus enabled in the settings (or no encoder: WAV). */
    private inner class UploadService(private val encode: Boolean = true) : RecorderUploadPresenter.RecordingUploadView {
        /**
         * Filled from view callbacks; the synchronized lists and the volatile flag let settle read
         * them from the test thread.
         */
        val succeeded: MutableList<String?> = Collections.synchronizedList(mutableListOf())
        val createErrors: MutableList<String?> = Collections.synchronizedList(mutableListOf())
        @Volatile var completed = false
        override fun checkOpusEncoderEnabled() = encode
        override fun checkVorbisEncoderEnabled() = encode
        override fun getMasterFileDir() = filesDir.path
        override fun opusComplexity() = OpusComplexity(2, 5)
        override fun notifyUploadTranscodingChanged() {}
        override fun notifyException(e: Exception?) {}
        /**
         * Paths that these tests never expect throw AssertionError.
         */
        override fun notifyMixError(error: Int, msgError: String?) = throw AssertionError("mix error $error")
        override fun notifyTaskCreated(idTask: Int) {}
        /**
         * Records the uuid of each refused task creation, which the refusal test waits for.
         */
        override fun notifyTaskCreateError(uuid: String?, error: ErrorMessage?) { createErrors += uuid }
        override fun notifyUploadProgress(uuid: String?, progress: Int, sizeInBytes: Long, ordered: Int) {}
        override fun notifyUploadTaskAttachments(idTask: Int) {}
        override fun notifyUploadsCompleted() { completed = true }
        override fun notifyUploadSuccess(uuid: String?) { succeeded += uuid }
        override fun notifyInternetConnection(hasWifi: Boolean) {}
        override fun notifyInvalidToken(uuid: String?) = throw AssertionError("the token is valid")
        override fun notifyTasksToBackup(idTasks: Array<Int>) {}
        override fun notifyAttempt(uuid: String?) {}
        override fun notifySuccessUploadNotification(notificationId: Int, uploaded: Int) {}
        override fun notifyTaskUploadErrorNotification(notificationId: Int, uuid: String?) {}
        override fun notifyTasksToDelete(idTasks: Array<Int>) {}
        override fun notifyCredentialError(uuid: String?, error: ErrorMessage?) = throw AssertionError(error?.message)
    }

    /** The app process: it dies (runs nothing more) once the upload goes on after its first part. */
    private class DyingProcess(private val delegate: InteractorRunner) : InteractorRunner {
        /**
         * Volatile, so settle on the test thread sees the flag set on the submitting thread.
         */
        @Volatile var dead = false
        private var uploadRuns = 0
        override fun execute2(serial: Boolean, interactor: InteractorTask) {
            // Worked example: the first RecorderUploadInteractorImpl runs (uploadRuns 1); the
            // second sets dead (uploadRuns 2) and is dropped, and from then on every interactor of
            // any type is dropped.
            if (interactor is RecorderUploadInteractorImpl && ++uploadRuns > 1) dead = true
            if (!dead) delegate.execute2(serial, interactor)
        }
    }

    /**
     * Both interactors share one runner, so a DyingProcess stops the queue update as well as the
     * upload.
     */
    private fun uploadPresenter(runner: InteractorRunner = this.runner) = RecorderUploadPresenterImpl_Factory.newInstance(
        RecordingUploadInteractorBuilderImpl_Factory.newInstance(runner, dispatcher, manager, NetworkHelperImpl(app)),
        UpdateTaskQueueInteractorImpl_Factory.newInstance(runner, dispatcher, manager))

    /** Records a queue with a note and a patient on the recorder screen and sends it to upload. */
    private fun recordForUpload(layers: List<ShortArray>): String {
        val screen = RecorderScreen()
        val recorder = recorderPresenter()
        val uuid = record(recorder, screen, 8000, layers)
        recorder.updateSubject(Subject("Noah", "J.", "Brooks", "P-1007", "2001-12-24", "V-88007", "O-5007", null, "Mr.", "M", false, "scheduled"))
        // Each update is awaited in the stored queue before the next step, so the upload starts
        // with both the subject and the note saved.
        settle("subject") { storedQueue(uuid)?.subject != null }
        recorder.updateNote("Urgent: copy to the GP.")
        settle("note") { storedQueue(uuid)?.note?.isNotEmpty() == true }
        recorder.prepareToUpload(false)
        // Checked without waiting: prepareToUpload has reported the mixed file by the time it
        // returns.
        assertEquals(uuid, screen.mixedToUpload)
        return uuid
    }

    /** The upload notifications posted so far (tag "com.garmevex.dictate", id 3), in order. */
    private fun uploadNotifications(): List<Notification> =
        (shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) as PostedNotifications).posted.toList()

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    /**
     * Infix and binds tighter than !=, so this tests the ongoing bit.
     */
    private fun Notification.ongoing() = flags and Notification.FLAG_ONGOING_EVENT != 0

    /** Starts the upload service on the recording, as the recorder screen does. */
    private fun startUploadService(uuid: String): RecorderUploadService {
        val intent = Intent(app, RecorderUploadService::class.java).setAction("AddUpload").putExtra("uuid", uuid)
        // Creates the service and delivers one start command with the intent built above.
        return Robolectric.buildService(RecorderUploadService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Locks server.state while reading it; single fails unless exactly one task has this uuid as
     * its file name on the device.
     */
    private fun serverTask(uuid: String): Task = synchronized(server.state) { server.state.tasks.single { it.fileNameOnDevice == uuid } }

    /**
     * Where the server keeps the uploaded original of a task, under its bucket.
     */
    private fun stored(task: Task, ext: String) = File(storage, "${server.state.bucket}/original/${task.fileName}.$ext")

    /**
     * Every .log line under storage/logs except those of requests.log.
     */
    private fun logLines() = File(storage, "logs").walk().filter { it.name.endsWith(".log") && it.name != "requests.log" }
        .flatMap { it.readLines() }.toList()

    @Test fun smallMasterGoesUpInOnePartAndTheTaskIsCreatedWithItsNoteThenTranscoded() {
        signIn(41)
        val uuid = recordForUpload(listOf(tone(4000, 8000, 40), tone(2000, 3000, 16)))
        val service = UploadService()
        uploadPresenter().apply { attachView(service) }.startUpload(uuid, -1, false, OpusComplexity(2, 5))
        // Waits for notifyUploadsCompleted, which also covers transcoding, with a limit of 60
        // instead of settle's default.
        settle("upload and transcoding", 60) { service.completed }

        assertEquals(listOf<String?>(uuid), service.succeeded)
        val task = serverTask(uuid)
        val opus = File(filesDir, nameOfMasterFileOpus(uuid))
        // The server's stored original must match the local Opus master byte for byte.
        assertArrayEquals(opus.readBytes(), stored(task, "opus").readBytes())
        assertEquals(41, task.userId)
        assertEquals("opus", task.audioFormat)
        assertEquals(opus.length(), task.audioSize)
        assertEquals(750, task.duration)
        assertEquals(7 to 71, task.groupId to task.documentTypeId)
        assertEquals("Brooks", task.subject["subject_last_name"])
        assertEquals("pending", task.status)
        // The stored note is emptied once it is posted, so the comment check waits for that.
        settle("note posted") { storedQueue(uuid)!!.note.isEmpty() }
        assertEquals(listOf("Urgent: copy to the GP."), server.state.comments.filter { it.taskId == task.id }.map { it.text })
        // The queue keeps the server's id and file name, and is marked uploaded.
        storedQueue(uuid)!!.let {
            assertEquals(UploadStatus.UPLOADED.value, it.uploadStatus)
            assertEquals(task.id, it.idAtServer)
            assertEquals(task.fileName, it.fileName)
        }
        val logs = logLines()
        // The single-part path is logged together with the master's size.
        assertTrue(logs.any { "Type of upload: SinglePart" in it })
        assertTrue(logs.any { "File size: ${opus.length()}" in it })

        // Run again as uploaded and needing its notification, the task is not sent again; only its transcoding is checked.
        withRealm { realm -> realm.executeTransaction { getTaskQueue(it, uuid)!!.uploadStatus = UploadStatus.UPLOADED_NEEDS_NOTIFY.value } }
        val rerun = UploadService()
        uploadPresenter().apply { attachView(rerun) }.startUpload(uuid, -1, false, OpusComplexity(2, 5))
        settle("transcoding checked", 60) { rerun.completed }
        // The rerun reports success again, but the server task is unchanged and SinglePart is
        // logged once, so nothing went up twice; the status returns to UPLOADED.
        assertEquals(listOf<String?>(uuid), rerun.succeeded)
        assertEquals(task, serverTask(uuid))
        assertEquals(UploadStatus.UPLOADED.value, storedQueue(uuid)!!.uploadStatus)
        assertEquals(1, logLines().count { "Type of upload: SinglePart" in it })
    }

    @Test fun unencodedMasterGoesUpAsWavWithItsLengthInMilliseconds() {
        signIn(41)
        val uuid = recordForUpload(listOf(tone(4000, 8000, 40), tone(2000, 3000, 16)))
        val service = UploadService(encode = false)
        uploadPresenter().apply { attachView(service) }.startUpload(uuid, -1, false, OpusComplexity(2, 5))
        // Waits only for success; completion is not needed for the format check.
        settle("upload") { service.succeeded.isNotEmpty() }

        val task = serverTask(uuid)
        assertEquals("wav" to 750, task.audioFormat to task.duration)
    }

    @Test fun largeMasterGoesUpInPartsAndAfterTheAppDiedTheUploadGoesOnFromThePartsSent() {
        signIn(41)
        // A long tone, so the master goes up in several parts.
        val uuid = recordForUpload(listOf(tone(5_600_000, 6000, 50)))
        val opus = File(filesDir, nameOfMasterFileOpus(uuid))

        val firstRun = DyingProcess(runner)
        uploadPresenter(firstRun).apply { attachView(UploadService()) }.startUpload(uuid, -1, false, OpusComplexity(2, 5))
        // Stops when the upload interactor is submitted a second time, after one part.
        settle("first part", 60) { firstRun.dead }
        val task = serverTask(uuid)
        // The first run's progress is kept in Realm: one part sent, its ETag and the upload id.
        storedQueue(uuid)!!.let {
            assertEquals(1, it.partsSent)
            assertEquals(listOf(1), it.realmETags.map { tag -> tag.partNumber })
            assertTrue(it.uploadId.isNotEmpty())
        }
        // The server has no file until every part is in.
        assertFalse(stored(task, "opus").exists())

        val service = UploadService()
        // A normal runner resumes from the stored parts.
        uploadPresenter().apply { attachView(service) }.startUpload(uuid, -1, false, OpusComplexity(2, 5))
        settle("rest of the upload and transcoding", 90) { service.completed }

        assertArrayEquals(opus.readBytes(), stored(task, "opus").readBytes())
        // More than 10 MiB, and the stored ETags list parts 1 to 3: part 1 from the first run,
        // parts 2 and 3 from the second.
        assertTrue(opus.length() > 2 * 5 * 1024 * 1024)
        assertEquals(listOf(1, 2, 3), storedQueue(uuid)!!.realmETags.map { it.partNumber })
        assertEquals(UploadStatus.UPLOADED.value, storedQueue(uuid)!!.uploadStatus)
        assertEquals("pending", serverTask(uuid).status)
        // No task creation was refused during the resumed run.
        assertTrue(service.createErrors.isEmpty())
        val logs = logLines()
        assertTrue(logs.any { "Type of upload: MultiPart" in it })
        assertTrue(logs.any { "All parts uploaded, completing upload" in it })
    }

    @Test fun uploadServiceUploadsTheRecordingShowingItsProgressThenItsResult() {
        signIn(41)
        val uuid = recordForUpload(listOf(tone(4000, 8000, 40)))
        val service = startUploadService(uuid)
        // The service keeps running while its work is in progress.
        assertFalse("stopped while its upload runs", shadowOf(service).isStoppedBySelf)
        settle("upload, transcoding and result", 60) {
            // Done once a non-ongoing notification is posted and the presenter has nothing
            // uploading or transcoding; only then has the service stopped itself.
            uploadNotifications().any { !it.ongoing() } && service.recorderUploadPresenter.getTasksUploadingOrTranscoding().isEmpty()
        }
        assertTrue(shadowOf(service).isStoppedBySelf)

        assertEquals(UploadStatus.UPLOADED.value, storedQueue(uuid)!!.uploadStatus)
        assertArrayEquals(File(filesDir, nameOfMasterFileOpus(uuid)).readBytes(), stored(serverTask(uuid), "opus").readBytes())
        val shown = uploadNotifications()
        // Every notification but the last is an ongoing progress one, and the last of these shows
        // 100.
        val progress = shown.dropLast(1)
        assertTrue(progress.isNotEmpty())
        assertTrue(progress.all { it.ongoing() && it.title() == app.getString(R.string.task_being_upload) })
        assertEquals(100, progress.last().extras.getInt(Notification.EXTRA_PROGRESS))
        // The last notification is the result, titled with the quantity string for one task.
        assertEquals(app.resources.getQuantityString(R.plurals.task_uploaded_multi, 1, 1), shown.last().title())
    }

    @Test fun uploadServiceShowsTheRetryNotificationWhenTheUploadFails() {
        signIn(41)
        val uuid = recordForUpload(listOf(tone(4000, 8000, 40)))
        // Handing the queue to user 52 makes the upload fail, as the last test shows through the
        // presenter.
        withRealm { realm -> realm.executeTransaction { getTaskQueue(it, uuid)!!.userId = 52 } }
        startUploadService(uuid)
        settle("retry notification") { uploadNotifications().isNotEmpty() }

        assertEquals(UploadStatus.UPLOAD_ERROR.value, storedQueue(uuid)!!.uploadStatus)
        // single: the error is the only notification posted, with no progress before it.
        val shown = uploadNotifications().single()
        assertEquals(app.getString(R.string.task_upload_error), shown.title())
        // Reads the saved intents of the retry and open actions, found by their titles.
        val (retry, open) = listOf(R.string.try_again, R.string.open_tpro_app).map { title ->
            shadowOf(shown.actions.single { it.title == app.getString(title) }.actionIntent).savedIntent
        }
        assertEquals(RecorderUploadService::class.java.name, retry.component!!.className)
        // Retry repeats the same start that startUploadService sends.
        assertEquals("AddUpload" to uuid, retry.action to retry.getStringExtra("uuid"))
        assertEquals(HomeActivity::class.java.name, open.component!!.className)
        // Opening the app carries the queue's uuid to HomeActivity.
        assertEquals(uuid, open.getStringExtra("uuid"))
    }

    @Test fun queueOfAnotherUserIsNotUploadedWithThisUsersSession() {
        signIn(41)
        val uuid = recordForUpload(listOf(tone(4000, 8000, 40)))
        // The recording was left on the device by another user of it.
        withRealm { realm -> realm.executeTransaction { getTaskQueue(it, uuid)!!.userId = 52 } }

        val service = UploadService()
        uploadPresenter().apply { attachView(service) }.startUpload(uuid, -1, false, OpusComplexity(2, 5))
        // Waits for notifyTaskCreateError rather than for success.
        settle("refusal") { service.createErrors.isNotEmpty() }

        assertEquals(UploadStatus.UPLOAD_ERROR.value, storedQueue(uuid)!!.uploadStatus)
        // Nothing reached the server: no task, no bucket directory and no success callback.
        assertNull(synchronized(server.state) { server.state.tasks.firstOrNull { it.fileNameOnDevice == uuid } })
        assertFalse(File(storage, server.state.bucket).exists())
        assertTrue(service.succeeded.isEmpty())
    }
}
