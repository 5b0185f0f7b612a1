/*
 * Checks the mixing step that runs before an upload. Queues recorded through the recorder
 * presenter are mixed with the mixer from the upload interactor builder, and the test then reads
 * the master WAV, the encoded file and the stored statuses. mixForUpload is the only path into the
 * mixer here. It blocks through settle until a MixResult callback has fired and every interactor
 * has ended, so the assertions after it see finished files and Realm rows. The cases cover layer
 * order and encoder choice, a deleted layer file, and a deleted master WAV whose Opus file is
 * kept.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilderImpl_Factory
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.mixer.MixerStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.queryTaskOfUuid
import com.garmevex.dictate.rules.helper.NetworkHelperImpl
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.nameOfMasterFileOgg
import com.garmevex.dictate.rules.helper.nameOfMasterFileOpus
import io.tpro.opusandroid.encoder.OpusEncoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MixingTest : RecordingTestSupport() {

    /**
     * Keeps the path or the error code the mixer reports and ignores the other callbacks. The
     * fields are volatile because the settle loop polls them.
     */
    private class MixResult : RecordingMixerInteractor.Callback {
        @Volatile var mixed: String? = null
        @Volatile var error: Int? = null
        override fun onRecordingMixError(errorCode: Int, errorMessage: String) { error = errorCode }
        override fun onRecordingMixStarted(absolutePath: String) {}
        override fun onRecordingMixed(absolutePath: String) { mixed = absolutePath }
        override fun notifyException(exception: Exception) {}
    }

    /** Mixes as the upload service does before an upload, with the encoders its settings enable. */
    private fun mixForUpload(uuid: String, vorbis: Boolean, opus: Boolean): MixResult {
        // Built with the test's tracking runner, so settle can tell when the mix and anything it
        // starts have ended.
        val builder = RecordingUploadInteractorBuilderImpl_Factory.newInstance(runner, dispatcher, manager, NetworkHelperImpl(app))
        val result = MixResult()
        builder.buildRecordingMixerInteractor().apply {
            mixRecording(uuid, filesDir.path, vorbis, opus, true, OpusComplexity(2, 5))
        }.execute(result)
        // Stops on either outcome, so a failed mix returns with mixed still null instead of timing
        // out.
        settle("mix of $uuid") { result.mixed != null || result.error != null }
        return result
    }

    @Test fun layersAreJoinedInOrderIntoTheMasterThenEncodedAsTheSettingsChoose() {
        signIn(41)
        val first = tone(4000, 8000, 40)
        val second = tone(2000, 3000, 16)
        val opusQueue = record(recorderPresenter(), RecorderScreen(), 8000, listOf(first, second))
        // The second queue records the same layers in the opposite order, so a mixer that ignored
        // positions would fail one of the two master comparisons.
        val vorbisQueue = record(recorderPresenter(), RecorderScreen(), 8000, listOf(second, first))

        assertEquals(opusQueue, mixForUpload(opusQueue, vorbis = true, opus = true).mixed)
        val master = File(filesDir, nameOfMasterFile(opusQueue)).readBytes()
        // The master is the plain concatenation in layer order: 4000 + 2000 samples behind the
        // 44-byte header for 8000 Hz.
        assertArrayEquals(wav(8000, first + second), master)
        // 6000 samples at 8000 Hz give 0.75 seconds of Opus.
        assertEquals(0.75, OpusEncoder.getInstance().getDuration(File(filesDir, nameOfMasterFileOpus(opusQueue)).path), 1e-9)
        // With both encoders enabled only the Opus file is written, not the Ogg one.
        assertFalse(File(filesDir, nameOfMasterFileOgg(opusQueue)).exists())

        assertEquals(vorbisQueue, mixForUpload(vorbisQueue, vorbis = true, opus = false).mixed)
        assertArrayEquals(wav(8000, second + first), File(filesDir, nameOfMasterFile(vorbisQueue)).readBytes())
        assertTrue(File(filesDir, nameOfMasterFileOgg(vorbisQueue)).length() > 0)
        assertFalse(File(filesDir, nameOfMasterFileOpus(vorbisQueue)).exists())

        for (uuid in listOf(opusQueue, vorbisQueue)) {
            storedQueue(uuid)!!.let {
                assertEquals(UploadStatus.READY_TO_UPLOAD.value, it.uploadStatus)
                assertTrue(it.completed)
            }
            // The task row for the queue must carry the same status as the queue itself.
            withRealm { assertEquals(UploadStatus.READY_TO_UPLOAD.value, queryTaskOfUuid(it, uuid)!!.uploadStatus) }
        }
    }

    @Test fun queueWhoseLayerIsGoneIsMarkedMixError() {
        signIn(41)
        val uuid = record(recorderPresenter(), RecorderScreen(), 8000, listOf(tone(4000, 8000, 40)))
        File(storedQueue(uuid)!!.layers.single().address).delete()

        // With its only layer file deleted, the mixer reports a critical error and the queue is
        // stored as MIX_ERROR.
        assertEquals(MixerStatus.MIX_CRITICAL_ERROR.value, mixForUpload(uuid, vorbis = true, opus = true).error)
        assertEquals(UploadStatus.MIX_ERROR.value, storedQueue(uuid)!!.uploadStatus)
    }

    @Test fun queueWhoseWavIsGoneButWhoseOpusIsKeptIsStillReadyToUpload() {
        signIn(41)
        val uuid = record(recorderPresenter(), RecorderScreen(), 8000, listOf(tone(4000, 8000, 40)))
        assertEquals(uuid, mixForUpload(uuid, vorbis = true, opus = true).mixed)
        // Only the master WAV is removed; the Opus file from the first mix stays, and the second
        // mix still succeeds.
        File(filesDir, nameOfMasterFile(uuid)).delete()

        assertEquals(uuid, mixForUpload(uuid, vorbis = true, opus = true).mixed)
        assertEquals(UploadStatus.READY_TO_UPLOAD.value, storedQueue(uuid)!!.uploadStatus)
    }
}
