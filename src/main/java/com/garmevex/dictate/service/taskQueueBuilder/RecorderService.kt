/*
 * Turns the recorder screen's intents into presenter calls and records takes. Every start reopens
 * the presenter's realm if needed and then dispatches on the action. startRecording runs a worker
 * thread that reads 100 ms chunks from the microphone, writes the raw bytes to the next layer file
 * and turns each chunk into a waveform level; the level is appended to the cache and drawn live.
 * stopRecording clears the volatile flag, waits for the thread to end and then tells the presenter
 * the take is over. The presenter answers through the TaskQueueView overrides, and most of them
 * forward to recorderView on the main thread through toDisplay.
 */
package com.garmevex.dictate.service.taskQueueBuilder

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import async.executor.Dispatcher
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.component.RecorderComponent
import com.garmevex.dictate.device.generateWaveform
import com.garmevex.dictate.extensions.getDisplayName
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.extensions.getOpusComplexitySetting
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.helper.nameOfLayer
import com.garmevex.dictate.rules.presenter.RecorderPresenter
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import io.tpro.timelineview.CacheAppendMode
import io.tpro.timelineview.CacheFile
import io.tpro.timelineview.EditMode
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.sqrt

/**
 * Builds the task queue of the recorder screen. The screen sends intents (RecorderFragment's
 * actions with the extras of the ui/fragment *Extra(s) helpers); the service runs the
 * RecorderPresenter, records each take from the microphone (16-bit mono PCM) into a layer file
 * of its own appended to the recording, and passes what the presenter reports to the screen shown
 * ([recorderView]) on the main thread.
 */
class RecorderService : Service(), RecorderPresenter.TaskQueueView {

    companion object {
        /**
         * At this rate 100 ms of 16-bit mono audio is 4800 samples, or 9600 bytes; startRecording
         * sizes its chunks from this.
         */
        const val SAMPLE_RATE = 48000

        // The recorder screen shown, and what it draws the live waveform through
        var recorderView: RecorderPresenter.TaskQueueView? = null
        /**
         * The recording thread calls this listener directly rather than posting to the main
         * thread, so an implementation must accept calls off the main thread.
         */
        var waveformListener: WaveformListener? = null
    }

    @Inject
    lateinit var recorderPresenter: RecorderPresenter

    @Inject
    lateinit var dispatcher: Dispatcher

    /**
     * Used by toDisplay and by the error path of the recording thread to reach the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Where recordings are kept; when it is null, fileDir falls back to the app's files directory.
     */
    private var audioAddress: String? = null

    private var recordingThread: Thread? = null

    /**
     * Volatile because stopRecording clears it on the main thread while the recording loop reads
     * it on its own thread.
     */
    @Volatile
    private var recording = false

    // The recording's waveform levels (<uuid>.tpamp), which generateWaveform rewrites from all
    // layers after each take
    private val cacheFile = CacheFile()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        RecorderComponent.builder()
            .setAppComponent(AppGraph[this].appComponent())
            .build()
            .inject(this)
        recorderPresenter.attachView(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A redelivered null intent does nothing.
        intent ?: return START_NOT_STICKY
        recorderPresenter.startRealmIfClosed()
        when (intent.action) {
            "StartRecording" -> {
                audioAddress = intent.getStringExtra("AUDIO_ADDRESS")
                startRecording()
            }
            "RestoreTaskQueue" -> {
                audioAddress = intent.getStringExtra("AUDIO_ADDRESS")
                // A missing uuid becomes empty and is handled as a new dictation.
                val uuid = intent.getStringExtra("uuid").orEmpty()
                // A new dictation: whatever the presenter held was kept as a draft when the screen closed
                if (uuid.isBlank()) {
                    recorderPresenter.reset(false)
                    recorderPresenter.setupIfNeeded()
                } else {
                    recorderPresenter.loadTaskQueue(uuid, intent.getBooleanExtra("restoringFromStartup", false))
                    // A reopened draft's timeline shows all its takes, from the cache
                    cacheFile.init(File(fileDir), uuid)
                    // Cached levels are drawn as a finished recording, that is not live, from
                    // index 0 to their count.
                    if (cacheFile.hasData()) cacheFile.readFloats().toList().let { levels ->
                        waveformListener?.takeIf { it.isEnabled }?.drawWaveform(levels, false, 0, levels.size, EditMode.NONE)
                    }
                }
            }
            "StopRecording" -> stopRecording()
            "Playback" -> recorderPresenter.mixAudioToPlayback()
            "Upload" -> try {
                // A numeric exception message is used as the error code, so "3" gives
                // onRecordingMixError(3); any other message, or none, gives -1.
                recorderPresenter.prepareToUpload(true)
            } catch (e: Exception) {
                onRecordingMixError(e.message?.toIntOrNull() ?: -1)
            }
            "SaveDraft" -> recorderPresenter.saveAsDraftTaskQueue(
                intent.getBooleanExtra("Notify", true),
                intent.getBooleanExtra("ResetAfterSaveDraft", false)
            )
            "DeleteTaskQueue" -> recorderPresenter.deleteTaskQueue(intent.getBooleanExtra("ResetAfterDelete", false))
            "AddTaskAttachment" -> {
                val uri = intent.getParcelableExtra<Uri>("TaskAttachmentUri")
                // A missing uri reaches the presenter as null, with a null display name.
                recorderPresenter.insertTaskAttachment(
                    uri, File(fileDir), uri?.let { getDisplayName(contentResolver, it) }, intent.getBooleanExtra("TaskAttachmentInclude", true)
                )
            }
            "UpdatePriority" -> recorderPresenter.updatePriority(intent.getIntExtra("Priority", 0))
            "UpdateGroup" -> recorderPresenter.updateGroup(intent.getIntExtra("GroupId", -1))
            "UpdateDocumentType" -> recorderPresenter.updateDocumentType(intent.getIntExtra("DocumentTypeId", -1))
            "UpdateNote" -> recorderPresenter.updateNote(intent.getStringExtra("Note"))
            "UpdateSubject" -> intent.getParcelableExtra<Subject>("Subject")?.let { recorderPresenter.updateSubject(it) }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        stopRecording()
        recorderPresenter.destroy()
        super.onDestroy()
    }

    /**
     * A new take is appended after what is recorded so far, as an inserted layer.
     */
    @SuppressLint("MissingPermission")
    private fun startRecording() {
        // A start while a take is already running is ignored.
        if (recording) return
        recorderPresenter.setupIfNeeded()
        // The take starts where the loaded recording ends, so every take is appended after the
        // earlier ones.
        val startFrom = recorderPresenter.totalDurationOfLoadedTaskQueue()
        // With no recording time left, nothing starts and no state changes.
        if (recorderPresenter.availableRecordingSeconds(startFrom, AudioRecordingState.INSERT_MODE) <= 0) return
        // layerPath is null while the presenter has no date, and then nothing is recorded.
        val layerFile = File(layerPath ?: return)
        recorderPresenter.updateSampleRate(SAMPLE_RATE)
        recorderPresenter.audioRecordingStarted(startFrom, AudioRecordingState.INSERT_MODE)
        recorderPresenter.audioRecordingState = AudioRecordingState.RECORDING_MODE
        // Set before the timer starts: its first tick, at once, stops it when nothing records
        recording = true
        recorderPresenter.startTimer(false, startFrom, AudioRecordingState.INSERT_MODE)
        // 48000 / 10 * 2 = 9600 bytes, which is one 100 ms chunk of 2-byte samples.
        val bufferSize = SAMPLE_RATE / 10 * 2
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT,
            maxOf(bufferSize, AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT))
        )
        // The timeline is given every take: the earlier ones from the cache, then this one's
        // levels, appended to the cache as they come
        cacheFile.init(File(fileDir), recorderPresenter.uuid.orEmpty())
        // Read before the thread starts; after that only the recording thread touches this list.
        val levels = cacheFile.readFloats().toMutableList()
        recordingThread = Thread {
            try {
                audioRecord.startRecording()
                FileOutputStream(layerFile).use { out ->
                    val buffer = ByteArray(bufferSize)
                    // The flag is checked once per chunk, so a stop takes effect after the read in
                    // progress returns, up to about 100 ms later.
                    while (recording) {
                        val read = audioRecord.read(buffer, 0, buffer.size)
                        // Zero bytes or a negative error code skips the chunk and the loop reads
                        // again.
                        if (read <= 0) continue
                        out.write(buffer, 0, read)
                        levels.add(level(buffer, read))
                        cacheFile.write(CacheAppendMode.AppendMode, levels.last())
                        // A copy of all levels is passed, with only the newest index (size - 1 up
                        // to size) marked to be drawn.
                        waveformListener?.takeIf { it.isEnabled }
                            ?.drawWaveform(levels.toList(), true, levels.size - 1, levels.size, EditMode.APPEND)
                    }
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                // Posted rather than called here, because stopRecording joins this very thread and
                // would wait on itself.
                mainHandler.post { stopRecording() }
            } finally {
                // Runs on success and on failure, so the microphone is always released when the
                // thread ends.
                audioRecord.stop()
                audioRecord.release()
            }
        }.also { it.start() }
    }

    /**
     * The level of a 100 ms chunk as WaveformGenerator computes it: its RMS in decibels over 80.
     */
    private fun level(buffer: ByteArray, length: Int): Float {
        // Two little-endian bytes make one sample; an odd trailing byte is dropped.
        val samples = ShortArray(length / 2)
        ByteBuffer.wrap(buffer, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples)
        // Example: every sample 1000 gives a mean square of 1e6, an RMS of 1000, 20·log10 = 60 dB,
        // and a level of 60 / 80 = 0.75.
        val meanSquare = samples.fold(0f) { sum, s -> sum + s * s } / maxOf(samples.size, 1)
        // Silence returns 0 instead of the log of zero, which is negative infinity.
        if (meanSquare == 0f) return 0f
        // An RMS below 1 gives negative decibels, and abs turns them positive; for example a mean
        // square of 0.25 gives |-6.02| / 80 ≈ 0.075.
        return abs(20 * log10(sqrt(meanSquare))) / 80f
    }

    private fun stopRecording() {
        // Safe to call twice; onDestroy and the error path both call it.
        if (!recording) return
        recording = false
        // Waiting here means the layer file is closed and the microphone released before the
        // presenter learns that the take ended.
        recordingThread?.join()
        recordingThread = null
        recorderPresenter.audioRecordingFinished()
        // The presenter keeps the stopped state to itself; the screen learns it here
        notifyAudioRecordingStateChanged(AudioRecordingState.STOPPED_MODE)
    }

    /**
     * recorderView is read when the post runs, so a view removed in the meantime receives nothing.
     */
    private fun toDisplay(action: RecorderPresenter.TaskQueueView.() -> Unit) {
        mainHandler.post { recorderView?.action() }
    }

    // RecorderPresenter.TaskQueueView

    override fun onLayerFinished(fileNatPosStartAt: Long, duration: Long) {
        val uuid = recorderPresenter.uuid
        // Waveform generation for the whole recording runs on a fresh thread after each layer, and
        // only once a uuid exists.
        if (!uuid.isNullOrBlank()) Thread { generateWaveform(applicationContext, uuid) }.start()
        toDisplay { onLayerFinished(fileNatPosStartAt, duration) }
    }

    override val isRecording: Boolean
        get() = recording

    override fun onLayerAdded() = toDisplay { onLayerAdded() }

    override fun finishRecorder() = toDisplay { finishRecorder() }

    override fun notifyUpdateTimer(millis: Long) = toDisplay { notifyUpdateTimer(millis) }

    override fun notifyAudioRecordingStateChanged(state: AudioRecordingState?) =
        toDisplay { notifyAudioRecordingStateChanged(state) }

    override fun onRecordingMixError(error: Int) = toDisplay { onRecordingMixError(error) }

    /**
     * The upload service mixes and uploads the recording; the recorder starts a new one.
     */
    override fun onRecordingMixedToUpload(layerPath: String?) {
        // The presenter's layerPath is passed to the upload service under "uuid"; the upload
        // intent is sent before the reset so the recording is handed off first.
        val upload = Intent(applicationContext, RecorderUploadService::class.java)
        upload.action = "AddUpload"
        upload.putExtra("uuid", layerPath)
        ContextCompat.startForegroundService(applicationContext, upload)
        recorderPresenter.reset(false)
        toDisplay { onRecordingMixedToUpload(layerPath) }
    }

    override fun onRecordingMixedToPlayback(layerPath: String?, uuid: String?) =
        toDisplay { onRecordingMixedToPlayback(layerPath, uuid) }

    override fun onInvalidToken() = toDisplay { onInvalidToken() }

    override fun onTaskQueueDeleted(allLayers: Boolean, finishActivity: Boolean) =
        toDisplay { onTaskQueueDeleted(allLayers, finishActivity) }

    override fun onTaskQueueNotDeleted() = toDisplay { onTaskQueueNotDeleted() }

    override fun onTaskQueueUpdated(taskQueue: TaskQueue?, isInit: Boolean, isRecovery: Boolean) =
        toDisplay { onTaskQueueUpdated(taskQueue, isInit, isRecovery) }

    /**
     * A draft saved to leave the recorder ends this recording; the next one starts anew.
     */
    override fun onTaskQueueDraftSaved(doFinish: Boolean) {
        if (doFinish) recorderPresenter.reset(false)
        toDisplay { onTaskQueueDraftSaved(doFinish) }
    }

    override fun onTaskQueueDraftSaveError() = toDisplay { onTaskQueueDraftSaveError() }

    override fun notifyException(e: Exception?) = toDisplay { notifyException(e) }

    override val fileDir: String
        get() = audioAddress ?: getFilesDirPath()

    override fun openInputStream(selectedFileUri: Uri?): InputStream? =
        selectedFileUri?.let { contentResolver.openInputStream(it) }

    /**
     * The path is built from the layer count and the date, so each new take gets the next layer
     * name; it is null while the date is missing or blank.
     */
    override val layerPath: String?
        get() = recorderPresenter.date?.takeIf { it.isNotBlank() }
            ?.let { File(fileDir, nameOfLayer(recorderPresenter.layersCountTaskQueue(), it)).absolutePath }

    /**
     * Falls back to the default complexity when no setting is stored.
     */
    override fun opusComplexity(): OpusComplexity = getOpusComplexitySetting() ?: OpusComplexity.default

    override fun notifyTaskQueueStartingUpload() = toDisplay { notifyTaskQueueStartingUpload() }
}
