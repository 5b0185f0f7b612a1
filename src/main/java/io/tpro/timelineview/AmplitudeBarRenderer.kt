/*
 * Shows a strip of 100 bar quads that scrolls over a longer list of amplitudes, wrapping quads
 * that leave one edge around to the other. Each quad has a fixed base x, a running x offset and
 * the amplitude index it shows; scroll updates all three, and moveToIndex resets them before
 * scrolling so that index j sits at x = 0. setScale must run before scroll, moveToIndex or draw,
 * since it sets the spacing, the limits and the quads. Every centre change goes through
 * setCenterIndex, which reports it to the callback.
 */
package io.tpro.timelineview

import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class AmplitudeBarRenderer(
    private val callback: AmplitudeBarCallback, private val requester: Refreshable, baseY: Float
) {
    val amplitudes: MutableList<Float> = mutableListOf()
    private var vertexBuffers: Array<FloatBuffer> = emptyArray()

    private val drawOrder = shortArrayOf(
        0, 1, 2, 0, 2, 3
    )

    private val indexBuffer: ShortBuffer = ByteBuffer
        .allocateDirect(drawOrder.size * 2)
        .order(ByteOrder.nativeOrder())
        .asShortBuffer()
        .apply {
            put(drawOrder)
            position(0)
        }
    /**
     * Right-edge x of each quad before its offset; scroll tests baseX + offsets against upperLimit
     * and lowerLimit.
     */
    private val baseX = FloatArray(100)

    private val vertexStride = 3 * 4 // 3 floats of 4 bytes per vertex

    private var spacing: Float = 0.0f

    private var upperLimit: Float = 0.0f
    private var lowerLimit: Float = 0.0f
    private var amplitudeScale: Float = 0.0f

    var centerIndex: Int = 0
        private set
    /**
     * Equals 2 * scaleX, the width of all 100 quads; it converts scroll deltas into x, and through
     * wrapOffset it moves a wrapped quad across the strip.
     */
    private var wrapDistance = 0.0f
    private var wrapOffset = 0.0f
    private var overwritePending = false

    private var colorUniformLocation: Int = 0

    private var mvpUniformLocation: Int = 0

    private val matrix = FloatArray(16)
    private val modelMatrix = FloatArray(16)

    private var amplitudeColor: FloatArray = floatArrayOf(1.0f, 1.0f, 1.0f, 0.65f)

    private var verticalOffset: Float = -0.105f

    private val offsets = FloatArray(100)
    /**
     * Amplitude index each quad shows, starting at i and moving by 100 per wrap, so it can go
     * negative or past the list.
     */
    private val barIndices = IntArray(100)

    private var offsetsCopy = FloatArray(100)
    private var drawIndices = IntArray(100)

    private val sampleOffsets = floatArrayOf(0.0f, 0.0f)

    private var sampleOffsetsCopy = floatArrayOf(0.0f, 0.0f)

    private val defaultScale: Float
        get() = 0.01f

    private fun resetCenter() {
        setCenterIndex(50)
    }

    private fun resetOffsets() {
        resetCenter()
        val startX = amplitudeScale * 1.0f
        for (i in barIndices.indices) {
            offsets[i] = 0f
            baseX[i] = startX - i * spacing
            barIndices[i] = i
        }
    }

    /**
     * INSERT and OVERWRITE act on index centerIndex - 1, clamped to 0, and append once the centre
     * is at or past the end; APPEND always appends, other modes do nothing, and centerIndex is not
     * changed here.
     */
    fun recordAmplitude(recordingType: EditMode, value: Float) {
        when (recordingType) {
            EditMode.INSERT -> {
                if (centerIndex < amplitudes.size) {
                    amplitudes.add(max(centerIndex - 1, 0), value)
                } else {
                    amplitudes.add(value)
                }
            }

            EditMode.OVERWRITE -> {
                if (centerIndex < amplitudes.size) {
                    val replaceIndex = max(centerIndex - 1, 0)
                    amplitudes.removeAt(replaceIndex)
                    amplitudes.add(replaceIndex, value)

                    // Replacing the second-to-last element arms the flag: with 10 values and
                    // centre 9, index 8 is replaced; once the centre reaches 10, the next
                    // overwrite removes index 9 and appends, so it replaces it.
                    if (amplitudes.size == centerIndex + 1) {
                        overwritePending = true
                    }
                } else {
                    if (overwritePending) {
                        overwritePending = false
                        amplitudes.removeAt(amplitudes.size - 1)
                    }
                    amplitudes.add(value)
                }
            }

            EditMode.APPEND -> {
                amplitudes.add(value)
            }

            else -> {}
        }
    }

    /**
     * Centre 0 is set while the old list is still there, so the range check passes, and it makes
     * initBuffers move to the start.
     */
    fun reset() {
        setCenterIndex(0)
        amplitudes.clear()
        initBuffers(defaultScale, amplitudeScale)
    }

    /**
     * With width 0.01 and radius 1, spacing is 0.02: quad 0 spans x 1 to 0.98 and quad 99 spans
     * -0.98 to -1, each inset 0.005 per side, and the limits are 1.01 and -0.99.
     */
    private fun initBuffers(width: Float, radius: Float) {
        val temporary = kotlin.arrayOfNulls<FloatBuffer>(100)
        val right = radius * 1.0f
        spacing = radius * 2.0f * width
        upperLimit = right + spacing / 2.0f
        lowerLimit = -right + spacing / 2.0f
        for (i in 0 until 100) {
            val x1 = right - (i * spacing)
            val x2 = right - (i * spacing) - spacing

            val vertices = floatArrayOf(
                x1 - 0.005f, 1.0f, 0.0f, x1 - 0.005f, -1.0f, 0.0f, x2 + 0.005f, -1.0f, 0.0f, x2 + 0.005f, 1.0f, 0.0f
            )

            val vb = ByteBuffer.allocateDirect(vertices.size * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer()
            vb.put(vertices)
            vb.position(0)
            temporary[i] = vb
            offsets[i] = 0.0f
            baseX[i] = x1
            barIndices[i] = i
        }
        vertexBuffers = temporary.requireNoNulls()

        // A non-zero centre is restored by moving to it, and the callback is told when recording
        // is active.
        if (centerIndex == 0) {
            resetCenter()
            moveToStart()
        } else {
            moveToIndex(centerIndex)
            if (callback.isRecording()) {
                callback.onRecordingRequested()
            }
        }
    }

    /**
     * Each quad is translated by its offset and verticalOffset and scaled in y by its amplitude,
     * capped at 0.9, so the bar spans 2 * amplitude around that offset.
     */
    fun draw(mvpMatrix: FloatArray, positionHandle: Int, programId: Int) {
        System.arraycopy(offsets, 0, offsetsCopy, 0, 100)
        barIndices.copyInto(drawIndices, 0, 0, 100)
        sampleOffsets.copyInto(sampleOffsetsCopy, 0, 0, 2)

        // get handle to fragment shader's vColor member
        colorUniformLocation = GLES20.glGetUniformLocation(programId, "vColor")

        // get handle to transformation matrix
        mvpUniformLocation = GLES20.glGetUniformLocation(programId, "uMVPMatrix")

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(positionHandle)

        // Set color for drawing the triangle
        GLES20.glUniform4fv(colorUniformLocation, 1, amplitudeColor, 0)

        for (k in 0 until 100) {
            Matrix.setIdentityM(modelMatrix, 0)
            // update model matrix translation
            Matrix.translateM(modelMatrix, 0, offsetsCopy[k], verticalOffset, 0f)
            // update model matrix scale
            val idx = drawIndices[k]
            // Wrapped indices outside the list draw with zero height.
            val barAmp = if (idx in amplitudes.indices) min(amplitudes[idx], 0.9f) else 0f
            Matrix.scaleM(modelMatrix, 0, 1.0f, barAmp, 1f)

            // compute mvp matrix
            Matrix.multiplyMM(matrix, 0, mvpMatrix, 0, modelMatrix, 0)

            // Prepare the triangle coordinate data
            // vertex stride is the offset, in bytes, between consecutive vertices.
            GLES20.glVertexAttribPointer(
                positionHandle, 3, GLES20.GL_FLOAT, false, vertexStride, vertexBuffers[k]
            )

            // Apply the projection and view transformation
            GLES20.glUniformMatrix4fv(mvpUniformLocation, 1, false, matrix, 0)

            // Draw the bar as two triangles
            GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, drawOrder.size, GLES20.GL_UNSIGNED_SHORT, indexBuffer
            )
        }

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    /**
     * The callback hears of a change before any check; below 50 values any index is stored, and
     * from 50 up it must be in 0..size or check throws IllegalStateException.
     */
    fun setCenterIndex(i: Int) {
        if (centerIndex != i) {
            callback.onCenterIndexChanged(i)
        }
        if (amplitudes.size < 50) {
            centerIndex = i
            return
        }
        check(i >= 0) { "centerAmplitudeIndex must not be negative" }
        check(i <= amplitudes.size) {
            "centerAmplitudeIndex must not be bigger than the array size, value $i, array size ${amplitudes.size}"
        }
        centerIndex = i
    }

    fun setScale(scaleX: Float, amplitudeColor: FloatArray) {
        amplitudeScale = scaleX
        this.amplitudeColor = amplitudeColor
        wrapDistance = scaleX * 2
        wrapOffset = scaleX * -2.0f
        initBuffers(defaultScale, scaleX)
    }

    fun setAmplitudes(amplitudes: List<Float>) {
        this.amplitudes.clear()
        this.amplitudes.addAll(amplitudes)
    }

    fun moveToEnd() = moveToIndex(amplitudes.size)
    fun moveToStart() = moveToIndex(0)
    /**
     * Resets to centre 50, shifts indices by whole rings of 100 for large j, scrolls by startX,
     * then sets the centre to j. With scale 1 and j = 0, startX is -1, quads 50 to 99 wrap right
     * with indices -50 to -1, and quad 0's right edge lands at 0.
     */
    fun moveToIndex(j: Int) {
        resetOffsets()
        val delta = 100 - j
        val remainder = abs(delta)
        val startX: Float
        if (delta < 0) {
            var wrapCount = 0
            var t = j
            // j = 250 gives t = 50 after two rings, so indices shift by 200 and startX is 0,
            // leaving quad 50 (index 250) at x = 0.
            while (true) {
                t -= 100
                wrapCount += 1
                if (t <= 100) break
            }

            val baseShift = 100 * wrapCount
            for (idx in barIndices.indices) barIndices[idx] += baseShift

            val restOffset = (50 - t) * spacing
            startX = -restOffset

            // Interim centre taken from the list size and still range-checked; setCenterIndex(j)
            // below replaces it.
            if ((50 - t) < 0) {
                setCenterIndex(amplitudes.size + (50 - t))
            } else {
                setCenterIndex(amplitudes.size - (50 - t))
            }
        } else {
            val rest = remainder * spacing
            startX = (amplitudeScale * 1.0f) - rest
        }

        // scroll multiplies by wrapDistance again, so the strip moves by exactly startX.
        val distance = startX / wrapDistance
        scroll(distance)
        setCenterIndex(j)
    }

    // Shifts all bars and wraps the ones that leave the visible range around to the other side
    fun scroll(delta: Float) {
        val distance = delta * wrapDistance

        if (distance > 0) {
            var advanced = 0
            for (i in 0 until 100) {
                offsets[i] += distance
                // With scale 1, a delta of 0.01 moves 0.02; quad 0 reaches 1.02, passes upperLimit
                // 1.01 and jumps to -0.98, left of quad 99, now showing index 100.
                val shouldResetColumn = baseX[i] + offsets[i] >= upperLimit
                if (shouldResetColumn) offsets[i] += wrapOffset
                barIndices[i] += if (shouldResetColumn) 100 else 0
                advanced += if (shouldResetColumn) 1 else 0
            }

            // The centre rises by the number of wrapped quads, capped at the list size, and
            // refresh is requested once per wrapped quad.
            setCenterIndex(min(amplitudes.size, centerIndex + advanced))

            for (i in 0 until advanced) {
                requester.refresh()
            }
        } else {
            // Zero and negative deltas land here; quads reaching lowerLimit jump right, their
            // index drops by 100, and the centre drops by the same count, floored at 0.
            var advanced = 0
            for (i in 0 until 100) {
                offsets[i] += distance
                val shouldResetColumn = baseX[i] + offsets[i] <= lowerLimit
                if (shouldResetColumn) offsets[i] -= wrapOffset
                barIndices[i] -= if (shouldResetColumn) 100 else 0
                advanced += if (shouldResetColumn) 1 else 0
            }

            setCenterIndex(max(centerIndex - advanced, 0))
        }
    }
}
