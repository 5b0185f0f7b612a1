/*
 * Drives the recorder screen end to end under Robolectric: a synthetic microphone feeds audio,
 * started service intents are delivered by hand, and the Realm recordings and the server's state
 * are polled until each step lands. The helpers follow a fixed order. openRecorder grants the
 * microphone, opens the screen and hooks the waveform listener. take() records one layer.
 * awaitWithServices pumps services on every poll, so work a service queues keeps moving while a
 * condition is awaited. The services map keeps one instance per service class for the whole test,
 * and later assertions read those instances' presenters directly.
 */
package com.garmevex.dictate.ui

import android.Manifest
import android.app.Service
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.service.taskQueueBuilder.RecorderService
import com.garmevex.dictate.service.taskQueueBuilder.WaveformListener
import com.garmevex.dictate.ui.fragment.RecorderFragment
import io.tpro.timelineview.EditMode
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class RecorderScreenTest : AppStartSupport() {

    /**
     * One controller per service class, created on its first intent and reused after that, so
     * every later intent reaches the same service instance, as on a device.
     */
    private val services = mutableMapOf<Class<*>, ServiceController<out Service>>()
    /**
     * Every service intent delivered so far, in order; tests count its entries by action to see
     * how many uploads were asked for.
     */
    private val started = mutableListOf<android.content.Intent>()

    /** The microphone: a 440 Hz tone, in real time, through Robolectric's AudioRecord shadow. */
    @Before fun microphone() {
        // The sample counter lives outside the source so the sine's phase carries on from one read
        // to the next without a jump.
        var frame = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                // Paces reads at real time for 16-bit mono at 48 kHz: size/2 samples last
                // size/96000 s, so 9600 bytes sleep 100 ms.
                Thread.sleep(size / 96L)
                for (i in 0 until size / 2) {
                    // A 440 Hz sine at amplitude 8000, well inside the 16-bit range; one cycle
                    // spans about 109 samples.
                    val s = (8000 * sin(2 * Math.PI * 440 * frame++ / 48000)).toInt()
                    // Each sample is written little-endian, low byte first, then the high byte
                    // from the shift.
                    data[offset + 2 * i] = s.toByte()
                    data[offset + 2 * i + 1] = (s shr 8).toByte()
                }
                return size
            }
        })
    }

    /** Android starts the services the app asks for; here each started intent reaches its service. */
    private fun runServices() {
        // Drains the application's queue of started services until it is empty, so intents that a
        // service starts while handling another are delivered in the same pass.
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            started += intent
            // The intent must name its component explicitly, because the service class is resolved
            // from that class name.
            val type = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            // startCommand gets flags 0 and a start id equal to the running count of delivered
            // intents, so ids keep increasing across all services.
            services.getOrPut(type) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, started.size)
        }
        // Lets the main looper run what the services posted before the caller checks its
        // condition.
        idle()
    }

    /**
     * Each poll first delivers pending service starts, so a condition that waits on service work
     * cannot stall for want of delivery.
     */
    private fun awaitWithServices(what: String, condition: () -> Boolean) = await(what) { runServices(); condition() }

    /** The levels RecorderService hands the recorder's timeline, each call's (Robolectric draws no OpenGL). */
    private val drawn = java.util.Collections.synchronizedList(mutableListOf<List<Float>>())

    /** Watches the timeline of the recorder just opened, before its service runs. */
    private fun watchTimeline() {
        // Must run while the recorder fragment is current, or the cast fails.
        val screen = (currentFragment() as RecorderFragment).waveformListener
        // Clearing first means indexes into drawn count only this screen's draws.
        drawn.clear()
        // Delegation forwards every other listener call to the fragment unchanged; only
        // drawWaveform is intercepted, recorded and then passed on, so the screen still behaves as
        // without the hook.
        RecorderService.waveformListener = object : WaveformListener by screen {
            override fun drawWaveform(amplitudes: List<Float>, isLive: Boolean, startIndex: Int, endIndex: Int, recordingType: EditMode) {
                drawn += amplitudes
                screen.drawWaveform(amplitudes, isLive, startIndex, endIndex, recordingType)
            }
        }
    }

    private fun openRecorder() {
        // Granting before the tap keeps the recorder from asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(ViewIds.fabButton)
        watchTimeline()
        // The screen is only ready once a recording exists in Realm, which the recorder service
        // creates after its intent is delivered.
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment && recording() != null }
    }

    /**
     * refresh picks up writes made on other threads; copyFromRealm detaches the objects so they
     * stay readable after `use` closes the instance.
     */
    private fun recordings(): List<TaskQueue> = Realm.getDefaultInstance().use { realm ->
        realm.refresh()
        realm.copyFromRealm(realm.where(TaskQueue::class.java).findAll())
    }

    /** The recording being built, or the last one. */
    private fun recording(): TaskQueue? = recordings().let { all -> all.lastOrNull { it.uploadStatus == UploadStatus.NOT_READY.value } ?: all.lastOrNull() }

    private fun take(millis: Long) {
        // The layer count before the take, 0 when there is no recording yet, is the baseline for
        // the one new layer expected.
        val layers = recording()?.layers?.size ?: 0
        click(ViewIds.startRecordingButton)
        // Delivers the start-recording intent so capture begins before the clock starts.
        runServices()
        val end = System.currentTimeMillis() + millis
        // Real time has to pass because the microphone source sleeps to pace itself; idling every
        // 20 ms keeps the UI and timeline updates flowing.
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        click(ViewIds.startRecordingButton)
        // A take counts as kept only when exactly one layer was added and every layer has a
        // positive duration, so a stop that loses audio fails here.
        awaitWithServices("the take to be kept") { recording()?.layers?.let { it.size == layers + 1 && it.all { l -> l.duration > 0 } } == true }
    }

    /** Taps the shown text, as a user picks a row of a list or dialog. */
    private fun clickText(text: String) {
        await("'$text' to be shown") { findText(text) != null }
        assertTrue(findText(text)!!.performClick())
        idle()
    }

    private fun findText(text: String): android.view.View? {
        // Searches the activity window and every dialog still showing, so rows in dialogs are
        // found too.
        val roots = listOf(activity.window.decorView) + org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        fun find(v: android.view.View): android.view.View? = when {
            // A hidden view also hides its subtree, so the search skips it whole.
            !v.isShown -> null
            v is android.widget.TextView && v.text.toString() == text -> v
            // Depth-first over children; the first matching TextView wins.
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // Measures and lays out the roots with fixed values so views added since the last frame
        // are placed before the search.
        roots.forEach { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
        return roots.firstNotNullOfOrNull { find(it) }
    }

    @Test fun theRecordingGetsASubjectFoundBySearchAGroupDocumentTypePriorityAndNote() {
        launchSignedIn()
        openRecorder()
        // The subject opens once the screen has its recording from the service
        await("the subject search") { view<android.widget.EditText>(ViewIds.searchEditText) != null || click(ViewIds.subjectTitle).let { false } }
        // The day's schedule, then only the user's inpatient list
        awaitWithServices("the schedule") { findText("Li Wei") != null }
        click(ViewIds.relativeLayoutListType)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.run {
            // The list filter offers a fixed entry followed by the user's lists; index 1 picks the
            // first named list.
            assertEquals(listOf(string(R.string.subject_all_lists), "inpatient", "outpatient"), (0 until count).map { adapter.getItem(it) })
            performItemClick(null, 1, 0)
        }
        // Switching lists shows both that a name from the schedule is gone and that one from the
        // chosen list is present.
        awaitWithServices("the inpatient list") { findText("Li Wei") == null && findText("Mr. John Carter") != null }
        view<android.widget.EditText>(ViewIds.searchEditText)!!.run {
            setText("Gomez")
            onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        }
        // The search field itself holds the bare query, so a match must contain the query and also
        // differ from it.
        awaitWithServices("the search result") { texts().any { it.contains("Gomez") && it != "Gomez" } }
        clickText(texts().first { it.contains("Gomez") && it != "Gomez" })
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        // The hand-entered card shows the picked subject
        click(ViewIds.newSubjectButton)
        await("the subject card") { view<android.widget.EditText>(ViewIds.nameTextInputEditText)?.text?.toString() == "Maria" }
        click(ViewIds.cancelButton)
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        click(ViewIds.priorityButton)
        clickText("Urgent")
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        click(ViewIds.configButton)
        clickText("Outpatient clinic")
        // The group's document types are synchronized first, as a user sees them load
        awaitWithServices("the group") { recording()!!.group?.id == 8 }
        // About half a second of service pumping, so the group's document types finish
        // synchronizing before the dialog is searched.
        repeat(10) { runServices(); Thread.sleep(50) }
        clickText("Discharge summary")
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        click(ViewIds.notesButton)
        type(ViewIds.taskNotesEditText, "Copy to the GP")
        click(ViewIds.okButton)
        awaitWithServices("the recording's details") {
            recording()!!.let { it.subject?.lastName == "Gomez" && it.priority == 3 && it.group?.id == 8 && it.documentType?.id == 82 && it.note == "Copy to the GP" }
        }
    }

    @Test fun aDictationIsRecordedInTwoTakesPlayedBackAndSent() {
        launchSignedIn()
        val tasksBefore = server.state.tasks.size
        openRecorder()
        // Two takes of 600 ms and 1000 ms give the mixed master about 1600 ms of audio.
        take(600)
        // The number of draws up to the end of the first take; the next entry in drawn is the
        // second take's first draw.
        val drawsOfFirstTake = drawn.size
        take(1000)
        assertEquals(2, recording()!!.layers.size)
        // The timeline is given every take: the second one's first level comes after the first take's
        assertTrue(drawn[drawsOfFirstTake].size > 1)
        // The clock passed a whole second of recording in the second take
        await("the recording time") { view<android.widget.TextView>(ViewIds.timeTextView)?.text?.matches(Regex("00:00:0[1-9]")) == true }

        // The mixed recording plays
        val master = java.io.File(activity.filesDir, "${recording()!!.uuid}_master.wav")
        // Registers the master file with the media player shadow as 1600 ms long with no
        // preparation delay, matching the two takes' lengths, so the player can prepare it.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(activity, android.net.Uri.fromFile(master)),
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1600, 0))
        // Collects the type names that the playback service broadcasts on its class-name action.
        val playback = mutableListOf<String>()
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(context: android.content.Context, intent: android.content.Intent) { playback += intent.getStringExtra("BroadcastReceiverType")!! }
        }, android.content.IntentFilter(PlaybackService::class.java.name))
        click(ViewIds.playPauseButton)
        awaitWithServices("playback") { "OnPrepared" in playback }

        click(ViewIds.uploadTaskButton)
        awaitWithServices("the upload") { server.state.tasks.size == tasksBefore + 1 && recording()?.uploadStatus == UploadStatus.UPLOADED.value }
        await("the home screen") { destination() == ViewIds.homeFragment }
        // UPLOADED is stored before the service hears the transcoding end; until then it would skip the upload again
        awaitWithServices("the upload service to be free") {
            (services[RecorderUploadService::class.java]!!.get() as RecorderUploadService).recorderUploadPresenter.getTasksUploadingOrTranscoding().isEmpty()
        }

        // In the queue, the sent recording's options reset it for another upload
        openTab(string(R.string.tab_queue))
        await("the sent task in the queue") { shownList().childCount > 1 }
        // Opens the options of the sent recording's row.
        shownList().getChildAt(1).findViewById<android.view.View>(ViewIds.priorityButton)!!.performClick()
        idle()
        // The server id of the task just sent; the re-upload has to name it as the one it
        // replaces.
        val sent = server.state.tasks.last().id
        // AddUpload intents delivered so far, so the assertion below sees only the ones the reset
        // causes.
        val uploads = started.count { it.action == "AddUpload" }
        tapInDialog(ViewIds.refreshButton)
        awaitWithServices("the reset") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == string(R.string.home_task_reset) }
        // Sent again once, naming the task it replaces
        awaitWithServices("the upload again") { recording()?.uploadStatus == UploadStatus.UPLOADED.value && recording()?.idAtServer != sent }
        // Exactly one new AddUpload, carrying the old task id; -1 would mean the extra was
        // missing.
        assertEquals(listOf(sent), started.filter { it.action == "AddUpload" }.drop(uploads).map { it.getIntExtra("oldTaskId", -1) })
    }

    @Test fun withConfirmBeforeUploadingOnTheRecorderAsksAndSendsOnlyOnYes() {
        launchSignedIn()
        // The user turned "Confirm before uploading" on in the settings
        Realm.getDefaultInstance().use { r -> r.executeTransaction { it.loadValidUser()!!.confirmUploadEnabled = true } }
        val tasksBefore = server.state.tasks.size
        openRecorder()
        take(300)
        click(ViewIds.uploadTaskButton)
        // Cancel must leave the recording unsent and the screen open.
        clickText(string(R.string.cancel))
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        assertEquals(UploadStatus.NOT_READY.value, recording()!!.uploadStatus)

        click(ViewIds.uploadTaskButton)
        await("the question") { texts().contains(string(R.string.recorder_upload_message)) }
        // The recorder's confirmation names its yes "Delete", as for deleting
        clickText(string(R.string.delete))
        awaitWithServices("the upload") { server.state.tasks.size == tasksBefore + 1 && recording()?.uploadStatus == UploadStatus.UPLOADED.value }
    }

    /** Opens the recorder's panel and picks its item: 0 keep as a draft, 1 delete. */
    private fun panel(item: Int) {
        click(ViewIds.cancelRecordingButton)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, item, 0)
        idle()
    }

    @Test fun aRecordingIsKeptAsADraftAnotherDeletedAfterConfirmationAndTheDraftSentFromItsTab() {
        launchSignedIn()
        openRecorder()
        take(300)
        // Keeps the take as a draft, which returns the app to the home screen.
        panel(0)
        awaitWithServices("the draft on its tab") {
            destination() == ViewIds.homeFragment && texts().contains(string(R.string.tab_title_count, string(R.string.tab_drafts), 1))
        }
        // single() also checks that exactly one recording exists at this point.
        val draft = recordings().single().uuid
        // The service has finished with the draft
        awaitWithServices("the recorder to be free") { (services[RecorderService::class.java]!!.get() as RecorderService).recorderPresenter.taskQueue == null }
        // The draft reopens with its waveform, from the recording's cache
        assertTrue(shownList().getChildAt(1).performClick())
        idle()
        watchTimeline()
        val cache = java.io.File(activity.filesDir, "$draft.tpamp")
        // The cache holds one 4-byte value per level, so a 1200-byte cache must yield a last draw
        // of 300 levels; drawing from it shows the waveform came from the cache.
        awaitWithServices("the draft's waveform") { cache.length() > 0 && drawn.lastOrNull()?.size == cache.length().toInt() / 4 }
        // Closes the draft again, again as a draft, so it stays for the upload at the end.
        panel(0)
        awaitWithServices("the recorder to be free") { destination() == ViewIds.homeFragment && (services[RecorderService::class.java]!!.get() as RecorderService).recorderPresenter.taskQueue == null }
        val tasksBefore = server.state.tasks.size

        click(ViewIds.fabButton)
        // A second recording next to the draft shows the new one is separate from it.
        awaitWithServices("a new recording") { destination() == ViewIds.recorderFragment && recordings().size == 2 }
        take(300)
        panel(1)
        clickText(string(R.string.delete))
        // After the confirmed deletion only the draft's uuid remains.
        awaitWithServices("the deletion") { destination() == ViewIds.homeFragment && recordings().map { it.uuid } == listOf(draft) }

        // The draft is mixed and sent from its tab
        longPress(shownList().getChildAt(1))
        tapInDialog(ViewIds.uploadTaskButton)
        awaitWithServices("the draft sent") { server.state.tasks.size == tasksBefore + 1 && recordings().single().uploadStatus == UploadStatus.UPLOADED.value }
    }

    @Test fun theRecorderStopsListeningForCallsWhenItCloses() {
        // The phone-state permission lets the recorder register its call listener.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        launchSignedIn()
        openRecorder()
        val telephony = shadowOf(activity.getSystemService(android.telephony.TelephonyManager::class.java))
        // While it is open the recorder listens for call state.
        assertEquals(android.telephony.PhoneStateListener.LISTEN_CALL_STATE, telephony.eventFlags)
        panel(0)
        awaitWithServices("the home screen") { destination() == ViewIds.homeFragment }
        // Closing the recorder clears the listener's flags.
        assertEquals(android.telephony.PhoneStateListener.LISTEN_NONE, telephony.eventFlags)
    }

    @Test fun recordingWithoutTheMicrophonePermissionShowsThePermissionsDialog() {
        launchSignedIn()
        click(ViewIds.fabButton)
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        click(ViewIds.startRecordingButton)
        // The user refuses the system's permission prompt
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the last permission request as denied, as the system prompt would after a
        // refusal.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        await("the permissions dialog") { destination() == ViewIds.permissionsDefaultDialog }
    }

    @Test fun aFileAttachedInTheRecorderTravelsWithTheUpload() {
        launchSignedIn()
        openRecorder()
        take(300)
        // A 2048-byte file whose bytes count up from 0 and wrap after 255.
        val file = java.io.File(activity.cacheDir, "scan.png").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        click(ViewIds.attachmentButton)
        awaitWithServices("the attachment dialog") { view<android.view.View>(ViewIds.addAttachmentButton) != null }
        click(ViewIds.addAttachmentButton)
        // The attachment button starts a chooser for a result; its answer is sent back as if a
        // file had been picked.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(file)))
        awaitWithServices("the attachment on the recording") { recording()!!.taskAttachments.size == 1 }
        // Closing the attachment dialog returns to the recorder with the attachment already on the
        // recording.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed()
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        click(ViewIds.uploadTaskButton)
        awaitWithServices("the attachment on the server") {
            val task = server.state.tasks.lastOrNull()
            // The attachment must belong to the newest task on the server and carry the file's
            // name.
            task != null && server.state.attachments.any { it.taskId == task.id && it.name.contains("scan") }
        }
    }
}
