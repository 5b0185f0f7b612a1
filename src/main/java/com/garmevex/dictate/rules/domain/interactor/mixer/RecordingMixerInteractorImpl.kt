/*
 * Mixes the layers of one recording into a master WAV file and, when mixing for upload, compresses
 * it with Opus or falls back to Ogg Vorbis. mixRecording only stores the job's parameters in
 * fields, and execute registers the callback and hands this interactor to the runner; run then
 * reads those fields, so mixRecording must be called first. run takes a slot from the shared
 * MixerQueue semaphore, reads the user and task queue from Realm, and updates the task's upload
 * status. It then mixes the sorted layers and encodes the result. The finishing paths go through
 * completeMix or the catch blocks, which release the slot and post results to the callback on the
 * main thread.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer

import async.executor.Dispatcher
import async.executor.Interactor
import async.executor.InteractorRunner
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.interactor.InteractorImpl
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor.Callback
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.mixer.MasterFileResult
import com.garmevex.dictate.rules.domain.mixer.MixerStatus
import com.garmevex.dictate.rules.domain.mixer.createMasterFile
import com.garmevex.dictate.rules.domain.mixer.encodeWavToOpus
import com.garmevex.dictate.rules.domain.mixer.getByteRateFromSampleRate
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.createOrUpdateStubTask
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.updateUploadStatus
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.nameOfMasterFileOgg
import com.garmevex.dictate.rules.helper.nameOfMasterFileOpus
import io.realm.Realm
import io.tpro.oggvorbisandroid.encoder.EncodeCallback
import io.tpro.oggvorbisandroid.encoder.FileEncode
import io.tpro.oggvorbisandroid.encoder.VorbisEncoder
import java.io.File
import java.util.ArrayList
import java.util.Date
import org.threeten.bp.Instant

class RecordingMixerInteractorImpl(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher
) : InteractorImpl<Callback>(interactorExecutor, mainThread), Interactor, RecordingMixerInteractor {
    private var mixForUpload: Boolean = false
    private var opusComplexity: OpusComplexity? = null
    private var uuid: String? = null
    private var vorbisEncoderEnabled: Boolean = true
    private var opusEncoderEnabled: Boolean = true
    /**
     * Stays -1 until run reads a sample rate from the task queue, and run aborts while it is still
     * -1.
     */
    private var sampleRate: Int = -1
    private var directory: String = ""

    /**
     * Only a task whose status is NOT_READY or DRAFT gets a stub marked READY_TO_UPLOAD. run calls
     * this before it overwrites uploadStatus, because the check must see the old status; swapping
     * the two steps would mean no stub is ever written.
     */
    private fun createStubTask(realm: Realm, taskQueue: TaskQueue) {
        if (taskQueue.uploadStatus in arrayOf(UploadStatus.NOT_READY.value, UploadStatus.DRAFT.value)) {
            realm.createOrUpdateStubTask(
                taskQueue.priority,
                taskQueue.uuid,
                taskQueue.userId,
                taskQueue.subject,
                UploadStatus.READY_TO_UPLOAD,
                taskQueue.totalDurationMilliseconds(),
                taskQueue.note,
                taskQueue.taskAttachments.isNotEmpty()
            )
        }
    }

    /**
     * Writes the mixer logs and encoder logs as two WhisperLog rows in one traced transaction. It
     * then reports the result from the file size: a size of 44 marks the task MIX_ERROR and posts
     * a critical error, while 45 or more posts success.
     */
    private fun completeMix(userId: Int, uuid: String, result: MasterFileResult, encoderLogs: String) {
        // Released before any Realm work, so a failure while writing logs still frees the slot.
        // Each acquire in run must be matched by exactly one release.
        MixerQueue.semaphore.release()
        try {
            val realm = Realm.getDefaultInstance()
            val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
            trace.start()
            realm.executeTransaction {
                realm.appendWhisperLog(
                    WhisperLog(
                        userId,
                        -1,
                        uuid,
                        Date(
                            Instant.now().toEpochMilli()
                        ),
                        result.mixerLogs
                    )
                )
                realm.appendWhisperLog(
                    WhisperLog(
                        userId,
                        -1,
                        uuid,
                        Date(
                            Instant.now().toEpochMilli()
                        ),
                        encoderLogs
                    )
                )
            }

            trace.stop()

            realm.close()
        } catch (e: Exception) {
            // A logging failure is only reported; the success or error notification below still
            // goes out.
            notifyException(e)
        }
        /**
         * 44 bytes is just the WAV header
         */
        if (result.fileSize <= 44) {
            updateUploadStatus(uuid, UploadStatus.MIX_ERROR.value)
            notifyRecordingMixError(MixerStatus.MIX_CRITICAL_ERROR.value, uuid)
        } else {
            notifyRecordingMixed(uuid)
        }
    }

    /**
     * Stores the job for the next run; no mixing or I/O happens here.
     */
    override fun mixRecording(
        uuid: String,
        directory: String,
        vorbisEncoderEnabled: Boolean,
        opusEncoderEnabled: Boolean,
        mixForUpload: Boolean,
        opusComplexity: OpusComplexity
    ) {
        this.uuid = uuid
        this.directory = directory
        this.vorbisEncoderEnabled = vorbisEncoderEnabled
        this.opusEncoderEnabled = opusEncoderEnabled
        this.mixForUpload = mixForUpload
        this.opusComplexity = opusComplexity
    }

    override fun run() {
        // run cannot proceed without a uuid from mixRecording.
        val uuid = uuid ?: throw KotlinNullPointerException("uuid is null")

        // Blocks until a mixing slot is free. From here on every exit must release it, either
        // through completeMix or a catch block.
        MixerQueue.semaphore.acquireUninterruptibly()
        var userId = -1
        /**
         * Fetch the id of the valid user
         */
        try {
            val realm = Realm.getDefaultInstance()
            realm.refresh()
            // If no valid user exists or Realm fails, userId stays -1 and the log rows are written
            // with -1.
            userId = realm.loadValidUser()?.id ?: -1
            realm.close()
        } catch (e: Exception) {
            notifyException(e)
        }
        if (mixForUpload) {
            // Check if merged/compressed file exists, abort immediately so upload process can be started
            val opus = File(directory, nameOfMasterFileOpus(uuid))
            val ogg = File(directory, nameOfMasterFileOgg(uuid))
            if (opus.exists() || ogg.exists()) {
                // If the WAV is gone, the size of the compressed file is used for the 44 byte
                // check in completeMix().
                val wavFile = File(directory, nameOfMasterFile(uuid))
                // When both compressed files exist, the Opus file is preferred.
                val compressedFile = if (opus.exists()) opus else ogg
                val fileSize = if (wavFile.exists()) wavFile.length() else compressedFile.length()
                // No mixing took place, so the mixer logs are empty.
                val result = MasterFileResult("", fileSize, wavFile.absolutePath)
                completeMix(userId, uuid, result, "")
                return
            }
        }
        try {
            val realm = Realm.getDefaultInstance()
            realm.refresh()
            val layers = ArrayList<Layer>()
            val taskQueue = realm.getTaskQueue(uuid)
            // If no task queue exists, sampleRate is not set here and the check below aborts the
            // mix.
            if (taskQueue != null) {
                sampleRate = taskQueue.audioSampleRate

                val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
                trace.start()
                // For upload, the task becomes READY_TO_UPLOAD and completed. Otherwise DRAFT
                // becomes NOT_READY and completed is cleared, and any other status is left
                // unchanged.
                realm.executeTransaction {
                    if (mixForUpload) {
                        createStubTask(realm, taskQueue)
                        taskQueue.uploadStatus = UploadStatus.READY_TO_UPLOAD.value
                        taskQueue.completed = true
                    } else {
                        if (taskQueue.uploadStatus == UploadStatus.DRAFT.value) {
                            taskQueue.uploadStatus = UploadStatus.NOT_READY.value
                        }
                        taskQueue.completed = false

                    }
                }
                trace.stop()

                // copyFromRealm detaches each layer so the list stays usable after the realm is
                // closed below.
                taskQueue.layers.forEach {
                    layers.add(realm.copyFromRealm(it))
                }
            }
            realm.close()
            if (sampleRate == -1) {
                // The semaphore is released by the catch block below
                throw IllegalStateException("Sample rate is invalid, aborting")
            }
            notifyRecordingMixStarted(uuid)

            // Perform the actual mixing

            val masterFileResult = createMasterFile(
                sampleRate, getByteRateFromSampleRate(sampleRate), directory, uuid, layers.sortedBy { it.position }
            )

            // Mixes not meant for upload skip encoding and finish with the raw WAV result.
            if (!mixForUpload) {
                completeMix(userId, uuid, masterFileResult, "")
                return
            }

            var encoderLogs = "Encode enabled\n\n" +
                    "Opus Enabled: $opusEncoderEnabled\n" +
                    "OGG Vorbis Enabled: $vorbisEncoderEnabled\n"

            if (opusEncoderEnabled) {
                val file = File(masterFileResult.filePath)

                // opusComplexity is non-null once mixRecording has run. On success the Opus file
                // is final; on failure the code falls through to Vorbis, or to the plain
                // completeMix below when Vorbis is disabled.
                val result = encodeWavToOpus(file, opusComplexity!!)
                if (result) {
                    encoderLogs += "Encode status: Completed\n"
                    completeMix(userId, uuid, masterFileResult, encoderLogs)
                    return
                } else {
                    notifyException(
                        IllegalStateException(
                            "Failed to compress audio using OPUS, fallback to Vorbis"
                        )
                    )
                }
            }
            // Vorbis encoding reports through the callback, so run can return while the slot is
            // still held; onCompleted or onError finishes the job through completeMix.
            if (vorbisEncoderEnabled) {
                // Ogvorbis engine
                try {
                    // The callbacks append to encoderLogs, so the text passed to completeMix
                    // includes the start and end states of the encode.
                    val callback = object : EncodeCallback {
                        override fun onStarted() {
                            encoderLogs += "Encode status: Started\n"
                        }

                        override fun onCompleted() {
                            encoderLogs += "Encode status: Completed\n"
                            completeMix(userId, uuid, masterFileResult, encoderLogs)
                        }

                        override fun onError() {
                            encoderLogs += "Encode status: Error\n"
                            notifyException(UnsupportedOperationException("Error while converting WAV to Ogg"))
                            completeMix(userId, uuid, masterFileResult, encoderLogs)
                        }
                    }
                    val quality = 0f
                    // Mono audio, 1 channel
                    val numChannels = 1L

                    // Records the WAV path and size in the encoder logs before encoding starts.
                    encoderLogs += "File: ${masterFileResult.filePath}, \n" +
                            "FileSize: ${masterFileResult.fileSize}, \n"
                    VorbisEncoder.startEncodingWithQuality(
                        sampleRate.toLong(),
                        numChannels,
                        quality,
                        FileEncode(File(masterFileResult.filePath), File(directory), callback)
                    )
                } catch (e: Exception) {
                    // If starting the encoder throws, the slot is released here directly. No log
                    // rows are written and no mixed or error notification is posted, only the
                    // exception.
                    LoggerDelegate.emitter?.invoke(e)
                    notifyException(e)
                    MixerQueue.semaphore.release()
                }
            } else {
                // Nor vorbis engine either
                completeMix(userId, uuid, masterFileResult, encoderLogs)
            }

        } catch (e: Exception) {
            // Any failure in mixing or before it marks the task MIX_ERROR, posts a critical mix
            // error and frees the slot.
            LoggerDelegate.emitter?.invoke(e)
            notifyException(e)
            updateUploadStatus(uuid, UploadStatus.MIX_ERROR.value)
            notifyRecordingMixError(MixerStatus.MIX_CRITICAL_ERROR.value, uuid)
            MixerQueue.semaphore.release()
        }
    }

    private fun notifyRecordingMixStarted(uuid: String) {
        // Each notification is posted through mainThread and does nothing if no callback is set.
        mainThread.post {
            callback?.onRecordingMixStarted(uuid)
        }
    }

    private fun notifyRecordingMixError(reason: Int, uuid: String) {
        mainThread.post {
            callback?.onRecordingMixError(reason, uuid)
        }
    }


    private fun notifyRecordingMixed(uuid: String) {
        mainThread.post {
            callback?.onRecordingMixed(uuid)
        }
    }

    /**
     * Notify callback of any exception
     */
    private fun notifyException(e: Exception) {
        mainThread.post {
            callback?.notifyException(e)
        }
    }

    /**
     * The callback must be configured before the interactor is handed to the runner, because the
     * notify methods read it.
     */
    override fun execute(callback: Callback) {
        this.configCallback(callback)
        this.interactorExecutor.execute(interactor = this)
    }
}
