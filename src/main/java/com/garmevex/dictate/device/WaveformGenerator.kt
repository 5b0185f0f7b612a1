/*
 * Builds a loudness waveform for a task: it mixes the task's layers into one master WAV file, then
 * reads that file back in fixed 100 ms chunks and turns each chunk into a decibel value. The task
 * queue is read from Realm only to get the layers and the sample rate, and the Realm instance is
 * closed before any file work starts. Each chunk's mean square is passed through a running value
 * that carries over from chunk to chunk before it is converted to decibels. The values are scaled
 * by 80 and written to a cache file named after the uuid.
 */
package com.garmevex.dictate.device

import android.content.Context
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mixer.MasterFileResult
import com.garmevex.dictate.rules.domain.mixer.createMasterFile
import com.garmevex.dictate.rules.domain.mixer.getByteRateFromSampleRate
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.service.taskQueueBuilder.MeanEnergyFunction
import io.realm.Realm
import io.tpro.timelineview.CacheFile
import okio.buffer
import okio.source
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.min
import kotlin.math.sqrt

/**
 * All failures are caught at the bottom and handed to the logger, including the
 * missing-sample-rate error raised below, so the caller never sees an exception and gets no result
 * either way.
 */
fun generateWaveform(context: Context, uuid: String) {
    try {
        val filesDirectory = getFilesDirPath(context)
        val localRealm = Realm.getDefaultInstance()
        var mixFilePath: MasterFileResult? = null
        var audioSampleRate = 0L
        try {
            getTaskQueue(localRealm, uuid)?.apply {
                // With no layers there is nothing to mix, so the function returns here; the
                // finally block sees the instance already closed and does not close it again.
                if (layers.isEmpty()) {
                    localRealm.close()
                    return
                }
                // The 48000 Hz fallback is used only to build the master file; audioSampleRate
                // keeps the stored value, so a stored 0 still reaches the error check below after
                // the mix file has been written.
                val sampleRate = if (this.audioSampleRate == 0) 48000L else this.audioSampleRate.toLong()
                audioSampleRate = this.audioSampleRate.toLong()
                mixFilePath = createMasterFile(
                        sampleRate.toInt(),
                        getByteRateFromSampleRate(sampleRate.toInt()),
                        filesDirectory,
                        uuid,
                        layers.sortedWith(compareBy { it.position })
                )
            }
            // Closing on the normal path and checking isClosed in finally means Realm is closed
            // exactly once, whether the block returns, finishes or throws.
            localRealm.close()
        } finally {
            if (!localRealm.isClosed) localRealm.close()
        }
        // This also fires when getTaskQueue finds no task, because audioSampleRate then keeps its
        // starting value of 0.
        if (audioSampleRate == 0L) error("Sample rate was not defined")
        mixFilePath?.apply {
            val mixFile = File(filePath)
            val mixStream = mixFile.source().buffer()
            try {
                var remainingBytes = mixFile.length()
                var bytesPerSecond = 0.0f
                // The lambda keeps bytesPerSecond alive across chunks: each call passes the
                // previous value into the function built by MeanEnergyFunction and stores what it
                // returns, so every chunk's energy depends on the chunks before it.
                val meanEnergy: ((Float) -> Float) -> Float = {
                    bytesPerSecond = it(bytesPerSecond)
                    bytesPerSecond
                }
                // Skip wav header bytes
                mixStream.skip(44L)
                remainingBytes -= 44L
                val updateMillisInSeconds = 10
                // Assumes mono 16-bit samples, and each chunk is a tenth of the byte rate: at
                // 48000 Hz the byte rate is 96000, so a chunk is 9600 bytes, which is 4800 samples
                // or 100 ms.
                val byteRate = (1 * audioSampleRate * 16) / 8
                // Integer division counts only whole chunks; 96000 data bytes at 48000 Hz give 10
                // slots, and a trailing partial chunk gets no slot.
                val numberOfSamples = remainingBytes / (byteRate / updateMillisInSeconds)
                val energies = FloatArray(numberOfSamples.toInt())
                var index = 0
                do {
                    val bufferSize = min(remainingBytes, byteRate / updateMillisInSeconds).toInt()
                    remainingBytes -= bufferSize
                    val buffer = ByteArray(bufferSize)
                    mixStream.readFully(buffer)
                    val shortArray = ShortArray(buffer.size / 2)
                    var squareSum = 0.0f
                    var shorts = 0
                    ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortArray)
                    while (shorts < shortArray.size) {
                        // Short times Short is an Int in Kotlin, so even -32768 squared fits
                        // without overflow before it is turned into a float.
                        squareSum += (shortArray[shorts] * shortArray[shorts]).toFloat()
                        shorts++
                    }
                    val amplitudeAmplitude = squareSum / shortArray.size
                    val energy = meanEnergy(MeanEnergyFunction(amplitudeAmplitude))
                    // RMS in decibels: an RMS of 1000 gives 60, and silence gives 0.
                    val amplitude = if (energy == 0f) 0f else 20 * log10(sqrt(energy))
                    // The last partial chunk would push index past the array, so its value is read
                    // but dropped.
                    if (index <= numberOfSamples - 1) energies[index++] = amplitude
                } while (remainingBytes > 0)
                // Dividing by 80 maps the decibel range onto roughly 0 to 1; a full-scale sample
                // of 32767 gives about 90 dB, which comes out near 1.13.
                val waveFromFloat = energies.map { abs(it) / 80f }.toFloatArray()
                CacheFile.writeFloats(
                        File(filesDirectory),
                        uuid,
                        waveFromFloat
                )
            } finally {
                mixStream.close()
            }
        }
    } catch (e: Exception) {
        LoggerDelegate.emitter?.invoke(e)
    }
}
