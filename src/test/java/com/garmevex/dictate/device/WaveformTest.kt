/*
 * Records audio through the recorder presenter, runs generateWaveform, and reads the .tpamp cache
 * back as big-endian floats to check the levels stored for the timeline.
 */
package com.garmevex.dictate.device

import com.garmevex.dictate.rules.presenter.RecordingTestSupport
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataInputStream
import java.io.File
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class WaveformTest : RecordingTestSupport() {

    /**
     * The samples alternate between +amplitude and -amplitude, so every sample's square, and
     * therefore the mean energy, equals amplitude squared.
     */
    private fun square(count: Int, amplitude: Int) = ShortArray(count) { i -> (if (i % 2 == 0) amplitude else -amplitude).toShort() }

    @Test fun levelsOfTheMixedRecordingAreCachedForTheTimeline() {
        signIn(41)
        val uuid = record(recorderPresenter(), RecorderScreen(), 8000, listOf(square(4000, 1000), square(4000, 4000)))

        generateWaveform(app, uuid)

        // One level per 100 ms (800 samples): the running mean of the energy, in dB, over 80.
        var energy = 0f
        // Example: the first energy is (0 + 1000000) / 2 = 500000, and its square root is about
        // 707.1. So the first level is 20 · log10(707.1) / 80 ≈ 56.99 / 80 ≈ 0.712. Each later
        // step averages the previous energy with the new one.
        val expected = (List(5) { 1000f * 1000f } + List(5) { 4000f * 4000f }).map {
            energy = (energy + it) / 2f
            abs(20 * log10(sqrt(energy))) / 80f
        }
        val cache = File(filesDir, "$uuid.tpamp")
        // Each float takes 4 bytes, so the file length divided by 4 gives the level count. Here
        // that is 8000 samples at 800 per level, which makes 10 levels.
        val levels = DataInputStream(cache.inputStream()).use { input -> FloatArray((cache.length() / 4).toInt()) { input.readFloat() } }
        assertArrayEquals(expected.toFloatArray(), levels, 1e-4f)
    }

    @Test fun aSilentStartOfTheRecordingGivesLevelsOfZero() {
        signIn(41)
        val uuid = record(recorderPresenter(), RecorderScreen(), 8000, listOf(ShortArray(4000), square(4000, 1000)))

        generateWaveform(app, uuid)

        val cache = File(filesDir, "$uuid.tpamp")
        val levels = DataInputStream(cache.inputStream()).use { input -> FloatArray((cache.length() / 4).toInt()) { input.readFloat() } }
        assertEquals(10, levels.size)
        // Silent samples have zero energy, and the log of zero would be infinite. Even so, the
        // first five levels must be exactly 0, and no level may be NaN or infinite.
        assertArrayEquals(FloatArray(5), levels.copyOfRange(0, 5), 0f)
        assertTrue(levels.all { it.isFinite() })
    }
}
