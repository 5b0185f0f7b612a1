package com.garmevex.dictate.ui

import android.Manifest
import android.app.Service
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.service.audio.PlaybackService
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

    private val services = mutableMapOf<Class<*>, ServiceController<out Service>>()
    private val started = mutableListOf<android.content.Intent>()

    /** The microphone: a 440 Hz tone, in real time, through Robolectric's AudioRecord shadow. */
    @Before fun microphone() {
        var frame = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(size / 96L)
                for (i in 0 until size / 2) {
                    val s = (8000 * sin(2 * Math.PI * 440 * frame++ / 48000)).toInt()
                    data[offset + 2 * i] = s.toByte()
                    data[offset + 2 * i + 1] = (s shr 8).toByte()
                }
                return size
            }
        })
    }

    /** Android starts the services the app asks for; here each started intent reaches its service. */
    private fun runServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            started += intent
            val type = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            services.getOrPut(type) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, started.size)
        }
        idle()
    }

    private fun awaitWithServices(what: String, condition: () -> Boolean) = await(what) { runServices(); condition() }

    private fun openRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(ViewIds.fabButton)
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment && recording() != null }
    }

    private fun recording(): TaskQueue? = Realm.getDefaultInstance().use { realm ->
        realm.refresh()
        realm.where(TaskQueue::class.java).findAll().firstOrNull()?.let { realm.copyFromRealm(it) }
    }

    private fun take(millis: Long) {
        val layers = recording()?.layers?.size ?: 0
        click(ViewIds.startRecordingButton)
        runServices()
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        click(ViewIds.startRecordingButton)
        awaitWithServices("the take to be kept") { recording()?.layers?.let { it.size == layers + 1 && it.all { l -> l.duration > 0 } } == true }
    }

    /** Taps the shown text, as a user picks a row of a list or dialog. */
    private fun clickText(text: String) {
        await("'$text' to be shown") { findText(text) != null }
        assertTrue(findText(text)!!.performClick())
        idle()
    }

    private fun findText(text: String): android.view.View? {
        val roots = listOf(activity.window.decorView) + org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
        fun find(v: android.view.View): android.view.View? = when {
            !v.isShown -> null
            v is android.widget.TextView && v.text.toString() == text -> v
            v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        roots.forEach { it.measure(1080, 1920); it.layout(0, 0, 1080, 1920) }
        return roots.firstNotNullOfOrNull { find(it) }
    }

    @Test fun theRecordingGetsASubjectFoundBySearchAGroupDocumentTypePriorityAndNote() {
        launchSignedIn()
        openRecorder()
        // The subject opens once the screen has its recording from the service
        await("the subject search") { view<android.widget.EditText>(ViewIds.searchEditText) != null || click(ViewIds.subjectTitle).let { false } }
        view<android.widget.EditText>(ViewIds.searchEditText)!!.run {
            setText("Gomez")
            onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        }
        awaitWithServices("the search result") { texts().any { it.contains("Gomez") && it != "Gomez" } }
        clickText(texts().first { it.contains("Gomez") && it != "Gomez" })
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        click(ViewIds.priorityButton)
        clickText("Urgent")
        awaitWithServices("the recorder") { destination() == ViewIds.recorderFragment }
        click(ViewIds.configButton)
        clickText("Outpatient clinic")
        // The group's document types are synchronized first, as a user sees them load
        awaitWithServices("the group") { recording()!!.group?.id == 8 }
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
        take(600)
        take(400)
        assertEquals(2, recording()!!.layers.size)

        click(ViewIds.playPauseButton)
        awaitWithServices("playback") { started.any { it.component?.className == PlaybackService::class.java.name } }

        click(ViewIds.uploadTaskButton)
        awaitWithServices("the upload") { server.state.tasks.size == tasksBefore + 1 && recording()?.uploadStatus == UploadStatus.UPLOADED.value }
        await("the home screen") { destination() == ViewIds.homeFragment }
    }
}
