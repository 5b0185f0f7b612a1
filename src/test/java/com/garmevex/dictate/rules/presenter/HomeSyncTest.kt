/*
 * Runs the home screen's refresh and related background jobs against the server, using a user
 * written straight into Realm. HomeScreen implements the view by logging events and capturing the
 * task ids to delete or back up. noMixing and noUploadCheck keep recording and upload checks out
 * of play. Each test seeds Realm, builds the presenter from _Factory classes with the shared
 * runner, dispatcher and manager, starts the work, and waits with await. It then compares local
 * rows, view callbacks and the server's stored device record. The log test redirects the
 * CloudWatch client into a folder and reads what it wrote.
 */
package com.garmevex.dictate.rules.presenter

import com.amazonaws.services.logs.AmazonCloudWatchLogsClient
import com.garmevex.dictate.rules.domain.helper.sendAllLogs
import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.SyncInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.loadCredential
import com.garmevex.dictate.rules.domain.repository.queryAllWhispersForUser
import com.garmevex.dictate.rules.domain.request.DeviceStatus
import com.garmevex.dictate.rules.domain.request.DeviceStatusSingleton
import com.garmevex.dictate.rules.helper.HomeViewState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class HomeSyncTest : AccountTestSupport() {

    /** The home screen as HomePresenter sees it. */
    private class HomeScreen : HomePresenter.HomeView {
        /**
         * Only callbacks that mark progress or failure append here, so the list shows the order
         * the presenter reported them in.
         */
        val events = mutableListOf<String>()
        /**
         * These stay null until the presenter reports. An empty array means it reported but had
         * nothing to act on.
         */
        var toDelete: Array<Int>? = null
        var toBackup: Array<Int>? = null
        override fun ready() = true
        override fun systemVersion() = "15"
        override fun onRootDevice() = false
        override fun onStartApp() = true
        override fun notifyCrashlyticsUserSignUp(user: User) {}
        override fun notifyCrashlyticsNoValidUserFound() {}
        override fun notifyUserSettingsSynchronized(viewState: HomeViewState) { events += "settings" }
        override fun notifyUserSettingsChanged(viewState: HomeViewState) {}
        override fun notifyTasksToDelete(idTasks: Array<Int>) { toDelete = idTasks }
        override fun notifyTasksToBackup(idTasks: Array<Int>) { toBackup = idTasks }
        override fun notifyAuthorTasksSynchronized() { events += "tasks" }
        /**
         * The code and message are kept so that a failed sync shows up in the events comparison.
         */
        override fun notifyAuthorTasksSyncError(error: ErrorMessage) { events += "error ${error.code} ${error.message}" }
        override fun notifyOldApp() { events += "oldApp" }
        override fun notifySyncUserSettingsRetry(attempt: Int) {}
        override fun notifySyncUserSettingsWaitingNetwork() {}
        override fun showNoUserFound(resetError: Boolean, isTimeout: Boolean) { events += "noUser" }
        override fun removeInvalidPendentTasks(tasksUuid: List<String?>) {}
        override fun pendentTaskFound(uuid: String) {}
        override fun uploadErrorTasksFound(uuids: List<String?>) {}
        override fun notifySynchronizing() { events += "synchronizing" }
        override fun estimateAppFileSize() = 4096L
        /**
         * The first element becomes the appVersion "android-1.16.2" that the first test finds on
         * the server.
         */
        override fun getAppInfo() = "1.16.2" to "com.garmevex.dictate"
    }

    /** The recording side is not part of this screen's refresh: nothing is mixing, nothing to check. */
    private val noMixing = object : RecordingMixerInteractorBuilder {
        // Null and empty answers mean no recording is ever reported as mixing.
        override fun buildRecordingMixerInteractor(uuid: String): RecordingMixerInteractor? = null
        override fun getMixingTaskQueues(): List<String> = emptyList()
        override fun isTaskQueueMixing(uuid: String) = false
        override fun mixCompleted(uuid: String) {}
    }
    private val noUploadCheck = object : CheckInvalidUploadInteractor {
        override fun check(masterFileDir: String, tasksUploadingTranscoding: List<String>) {}
        // Both methods do nothing, so the upload check never calls back.
        override fun execute(callback: CheckInvalidUploadInteractor.Callback) {}
    }

    private fun signedIn(userId: Int): String {
        // The token is issued by the server and stored locally with the user's email, so these
        // tests skip the sign-in screen.
        val token = server.issueToken(userId)
        withRealm { realm -> realm.executeTransaction { it.insertOrUpdate(User(id = userId, token = token, email = server.state.user(userId).email)) } }
        return token
    }

    @Test fun refreshBringsSettingsGroupsDocumentTypesAndTasks_dropsWhatTheServerDropped() {
        signedIn(41)
        withRealm { realm ->
            realm.executeTransaction {
                // Uploaded earlier, since removed on the server.
                it.insertOrUpdate(Task(id = 999, status = "vr", uploadStatus = UploadStatus.UPLOADED.value, userId = 41))
                // Queued recordings the server knows (1001, still without audio) and does not (4242).
                listOf(1001, 4242).forEach { id ->
                    it.insertOrUpdate(TaskQueue().apply { uuid = "q-$id"; userId = 41; idAtServer = id; completed = true; uploadStatus = UploadStatus.UPLOADED.value })
                }
            }
        }
        val screen = HomeScreen()
        // The shared runner, dispatcher and manager go to both interactors, and noUploadCheck and
        // noMixing fill the other two slots.
        val presenter = HomePresenterImpl_Factory.newInstance(
            SyncInteractorImpl_Factory.newInstance(runner, dispatcher, manager), noUploadCheck,
            InvalidateUserInteractorImpl_Factory.newInstance(runner, dispatcher, manager), noMixing)
        presenter.attachView(screen)

        presenter.sync("push-2")
        // Both the tasks event and the delete list are awaited, so neither assertion below runs
        // early.
        await("tasks and the task check") { "tasks" in screen.events && screen.toDelete != null }

        assertEquals(listOf("synchronizing", "settings", "tasks"), screen.events)
        // syncing is back to false once the refresh has finished.
        assertTrue(!presenter.syncing)
        val user = storedUser()!!
        assertEquals("ada.lane@clinic.example", user.userSettings!!.contactEmailAddress)
        assertEquals(listOf(7, 8), user.groups.map { it.id })
        // Of the two groups, 7 becomes the selected one, and 71 the selected document type among
        // its two.
        assertEquals(7, user.group!!.id)
        assertEquals(listOf(71, 72), user.group!!.documentTypes!!.map { it.id })
        assertEquals(71, user.documentType!!.id)
        // The author's recorded tasks; 1001 still waits for its recording, which this device no longer uploads.
        val serverTasks = server.state.tasks.filter { it.userId == 41 && it.status in setOf("vr", "pending", "wfa", "wfsa") }.map { it.id }.sorted()
        // Local tasks now equal the author's server tasks in those four statuses. Task 999, which
        // is gone from the server, has therefore been removed.
        assertEquals(serverTasks, withRealm { realm -> realm.where(Task::class.java).findAll().map { it.id }.sorted() })
        // 4242 is the queue entry the server does not know. 1001 is known, so it is not listed,
        // and nothing is marked for backup.
        assertArrayEquals(arrayOf(4242), screen.toDelete)
        assertArrayEquals(arrayOf<Int>(), screen.toBackup)
        val device = server.state.user(41).device
        // The push token passed to sync ends up in the server's device record.
        assertEquals("push-2", device.getString("pushToken"))
        assertEquals("android-1.16.2", device.getString("appVersion"))
    }

    @Test fun aRecordingStillUploadingIsKeptByARefreshOnceItsQueueEntryIsGone() {
        signedIn(41)
        // 1001 is new on the server; this device is still uploading its recording, whose queue entry is already gone.
        withRealm { realm ->
            realm.executeTransaction {
                it.insertOrUpdate(Task(id = 1001, status = "new", uploadStatus = UploadStatus.UPLOADING.value, userId = 41, uuid = "u-1001"))
            }
        }
        val screen = HomeScreen()
        val presenter = HomePresenterImpl_Factory.newInstance(
            SyncInteractorImpl_Factory.newInstance(runner, dispatcher, manager), noUploadCheck,
            InvalidateUserInteractorImpl_Factory.newInstance(runner, dispatcher, manager), noMixing)
        presenter.attachView(screen)
        // u-1001 is passed in the list of tasks still uploading, with the app's filesDir as the
        // directory.
        presenter.checkInvalidUpload(RuntimeEnvironment.getApplication().filesDir.path, listOf("u-1001"), false)

        presenter.sync("push-2")
        await("tasks") { "tasks" in screen.events }

        // After the refresh, the row for 1001 still carries its local uuid u-1001.
        assertEquals(listOf("u-1001"), withRealm { realm -> realm.where(Task::class.java).equalTo("id", 1001).findAll().map { it.uuid } })
    }

    @Test fun pushTokenAndDeviceStateAreSentWithTheUserSettings() {
        signedIn(41)
        // The status is a process-wide singleton, so the finally block restores it to UNKNOWN even
        // if the wait fails.
        DeviceStatusSingleton.deviceStatus = DeviceStatus.INVALID
        // FirebaseTokenInteractorImpl answers on its worker thread.
        val updated = AtomicBoolean()
        val presenter = FirebaseInstanceIdPresenterImpl_Factory.newInstance(
            FirebaseTokenInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
        presenter.view = object : FirebaseInstanceIdPresenter.FirebaseIdView {
            // The flag is set on the interactor's worker thread and read by await on the test
            // thread, hence the AtomicBoolean.
            override fun updated() { updated.set(true) }
            override fun showNoUserFound() = throw AssertionError("the user is signed in")
        }
        try {
            // These arguments reach the server as appName, pushToken and dataSize, and the
            // singleton supplies deviceStatus "invalid".
            presenter.update("com.garmevex.dictate", "push-3", 2048L, "15")
            await("token update") { updated.get() }
        } finally {
            DeviceStatusSingleton.deviceStatus = DeviceStatus.UNKNOWN
        }
        val device = server.state.user(41).device
        assertEquals("push-3", device.getString("pushToken"))
        assertEquals("invalid", device.getString("deviceStatus"))
        assertEquals(2048L, device.getLong("dataSize"))
        assertEquals("com.garmevex.dictate", device.getString("appName"))
        // Afterwards, the stored settings have notifyPendingApproval set, as read from a detached
        // copy.
        assertTrue(storedUser()!!.userSettings!!.notifyPendingApproval)
    }

    @Test fun logsAreSentWithTheStandInCredentialsAndRemovedOnceSent() {
        signedIn(41)
        // The folder is deleted first, so the files read below hold only this test's output.
        val awsDir = File(RuntimeEnvironment.getApplication().cacheDir, "aws-stub").apply { deleteRecursively() }
        System.setProperty(AmazonCloudWatchLogsClient.DIR_PROPERTY, awsDir.path)
        val now = System.currentTimeMillis()
        withRealm { realm ->
            realm.executeTransaction {
                it.insert(WhisperLog(41, 1001, "u-1", Date(now - 2000), "upload started"))
                it.insert(WhisperLog(41, 1001, "u-1", Date(now - 1000), "upload finished"))
                it.insert(WhisperLog(41, 1002, "", Date(now - 500), "note added"))
            }
        }
        try {
            sendAllLogs(manager.instance)
        } finally {
            // The property is cleared in finally because a system property outlives the test.
            System.clearProperty(AmazonCloudWatchLogsClient.DIR_PROPERTY)
        }

        // substringAfter drops everything up to the first tab on each line, leaving only the
        // message text.
        val stream = File(awsDir, "logs/MobileLog/Upload-41.log").readLines().map { it.substringAfter('\t') }
        // Messages keep time order and read "[TaskId: id] [uuid] text". With an empty uuid that
        // bracket is left out, as for 1002.
        assertEquals(listOf("[TaskId: 1001] [u-1] upload started", "[TaskId: 1001] [u-1] upload finished", "[TaskId: 1002] note added"), stream)
        // The access key from loadCredential must match the key recorded on every PutLogEvents
        // request.
        val key = loadCredential()!!.accessKeyId
        assertTrue(key.startsWith("ASIA"))
        val puts = File(awsDir, "logs/requests.log").readLines().filter { it.startsWith("PutLogEvents") }
        assertTrue(puts.isNotEmpty() && puts.all { it.endsWith("region=eu-west-1 key=$key") })
        // Once sent, user 41's whisper logs are gone from Realm.
        assertEquals(0L, withRealm { queryAllWhispersForUser(it, 41).count() })
    }
}
