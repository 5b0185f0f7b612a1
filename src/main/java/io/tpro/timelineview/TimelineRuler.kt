/*
 * Builds a strip of 120 tick marks once as vertex and index buffers and draws it with GLES20,
 * shifted sideways by a stored offset. setProgress and scroll move that offset, and scroll pulls
 * it back by one cycleLength once progress passes 50. reset parks it six cycles to the left. draw
 * combines the caller's matrix with a translation built from the offset, so callers update
 * progress first and then draw with the program bound.
 */
package io.tpro.timelineview

import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.abs

class TimelineRuler(private val halfWidth: Float, private val color: FloatArray, private val baseHeight: Float) {

    private val fullWidth = 2 * halfWidth
    private val mvpResult = FloatArray(16)
    private var colorLocation: Int = 0
    private var mvpLocation: Int = 0
    /**
     * With halfWidth 1, tickSpacing is about 0.0067, majorSpacing (the gap between drawn ticks) is
     * 0.02, and cycleLength is 0.2, the width of ten ticks, after which the height pattern
     * repeats.
     */
    private val tickSpacing = (2 * halfWidth) / 300
    private val majorSpacing = tickSpacing * 3
    private val cycleLength = majorSpacing * 10
    /**
     * Horizontal shift used by draw; it stays 0 until reset or setProgress sets it.
     */
    private var offset = 0.0f

    // Number of coordinates per vertex
    private val coordsPerVertex = 3

    // Translation matrix that shifts the ruler by the current offset
    private val translation = FloatArray(16)

    /**
     * No glUseProgram is issued here, so programHandle must already be the current program and
     * positionHandle one of its attributes.
     */
    fun draw(mvpMatrix: FloatArray, positionHandle: Int, programHandle: Int) {
        colorLocation = GLES20.glGetUniformLocation(programHandle, "vColor")
        mvpLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix")

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(positionHandle)

        Matrix.setIdentityM(translation, 0)
        Matrix.translateM(translation, 0, offset, 0.0f, 0.0f)
        // mvpMatrix × translation applies the shift in model space before the caller's transform,
        // and mvpResult is reused so no array is allocated per call.
        Matrix.multiplyMM(mvpResult, 0, mvpMatrix, 0, translation, 0)

        GLES20.glVertexAttribPointer(
            positionHandle, coordsPerVertex,
            GLES20.GL_FLOAT, false,
            vertexStride, vertexBuffer
        )

        // Set color for drawing the triangle
        GLES20.glUniform4fv(colorLocation, 1, color, 0)

        // Apply the projection, model view and translation transformations
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpResult, 0)

        // Draw the triangles
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES, drawOrder.size,
            GLES20.GL_UNSIGNED_SHORT, drawListBuffer
        )

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    fun setProgress(progress: Int) {
        val isEvenSecond = progress % 2 == 0
        // Fraction of progress within its group of ten: progress 23 gives 2.3 % 1 = 0.3, so
        // totalTime is 0.3 cycleLength.
        val time = progress / 10.0f % 1
        val totalTime = time * cycleLength
        val secondMinorTicks = progress % 10
        // Start of the current group of ten in cycle units: progress 23 gives secondMinorTicks 3
        // and 2 × cycleLength.
        val secondStartTime = cycleLength * ((progress - secondMinorTicks) / 10.0f)

        offset =
            if (isEvenSecond) {
                // For progress up to 60, both branches reduce to -6c + secondStartTime +
                // secondMinorTicks × c/2, so 23 gives -6c + 2c + 1.5c = -2.5c. Above 60, even
                // progress snaps to 0 and odd progress to c/2.
                val expectedOffset = -(6 * cycleLength) + secondStartTime + secondMinorTicks * cycleLength / 2
                if (progress <= 60) expectedOffset else 0.0f
            } else {
                val expectedOffset = -(6 * cycleLength) + (cycleLength / 2) + secondStartTime + ((cycleLength / 2) * (secondMinorTicks - 1))
                if (progress <= 60) expectedOffset else cycleLength / 2
            }

        // The fractional part then moves the offset further left, scaled by fullWidth inside
        // scroll.
        scroll(-totalTime, progress)
    }

    fun reset() {
        // Same offset that setProgress(0) ends with.
        offset = -(cycleLength * 6)
    }

    /**
     * The argument is multiplied by fullWidth before it is added to the stored offset.
     */
    fun scroll(offset: Float, progress: Int) {
        val adjustedOffset = offset * fullWidth
        val newPosition = this.offset + adjustedOffset
        val offsetAmount = abs(newPosition) - cycleLength
        // Up to progress 50 the new position is kept. After that, a position more than one
        // cycleLength from zero is pulled one cycle toward zero with its sign kept, so -1.3c
        // becomes -0.3c, and the ten-tick pattern lines up as before.
        val temporaryOffset =
            when {
                progress <= 50 -> newPosition
                offsetAmount >= 0.0f -> if (newPosition > 0.0f) offsetAmount else -offsetAmount
                else -> newPosition
            }
        this.offset = temporaryOffset
    }

    /**
     * 120 ticks × 4 vertices × 3 floats = 1440. This is declared after the spacing fields because
     * initialisers run top to bottom. The first right edge sits at halfWidth + tickSpacing/2 + 10
     * majorSpacing, about 1.2033 for halfWidth 1.
     */
    private val ruler = FloatArray(1440).let { array ->
        var initialX = (1.0f * halfWidth) + (tickSpacing / 2) + ((20 * majorSpacing) / 2)
        val second = 0.050f + baseHeight
        val major = 0.075f + baseHeight
        val minor = 0.030f + baseHeight

        var tickIndex = 0

        var step = 0

        for (currentPoint in array.indices step 12) {
            // Every tenth tick is the tallest, every fifth one is medium sized
            val currentY = if (tickIndex % 10 == 0) {
                // Heights above baseHeight are 0.075 for ticks 0, 10, 20 and so on, 0.050 for
                // ticks 5, 15 and so on, and 0.030 otherwise.
                major
            } else if (tickIndex % 5 == 0) {
                second
            } else {
                minor
            }
            tickIndex++

            // Top right
            array[currentPoint + step++] = initialX
            array[currentPoint + step++] = currentY
            array[currentPoint + step++] = 0.0f

            // Bottom right
            array[currentPoint + step++] = initialX
            array[currentPoint + step++] = baseHeight
            array[currentPoint + step++] = 0.0f

            // Bottom left
            array[currentPoint + step++] = initialX - 0.010f
            array[currentPoint + step++] = baseHeight
            array[currentPoint + step++] = 0.0f

            // Top left
            array[currentPoint + step++] = initialX - 0.010f
            array[currentPoint + step++] = currentY
            array[currentPoint + step++] = 0.0f

            // Each tick is 0.010 wide whatever halfWidth is, and the last one lands near -1.18 for
            // halfWidth 1.
            initialX -= majorSpacing

            // step restarts because currentPoint already advances by 12.
            step = 0
        }

        array
    }

    private val vertexBuffer: FloatBuffer =
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer.allocateDirect(ruler.size * 4).run {
            order(ByteOrder.nativeOrder())

            asFloatBuffer().apply {
                put(ruler)
                position(0)
            }
        }

    // number of bytes per vertex
    private val vertexStride: Int = coordsPerVertex * 4 // 4 bytes per vertex

    // Two triangles for each tick, built from its four vertices
    private val drawOrder = {
        val array = ShortArray(720)
        var vertex = 0

        for (i in array.indices step 6) {
            // The vertices run top-right, bottom-right, bottom-left, top-left, so (0,1,2) and
            // (0,2,3) cover the quad. The 480 vertices fit in a short.
            array[i + 0] = vertex.toShort()
            array[i + 1] = (vertex + 1).toShort()
            array[i + 2] = (vertex + 2).toShort()

            array[i + 3] = vertex.toShort()
            array[i + 4] = (vertex + 2).toShort()
            array[i + 5] = (vertex + 3).toShort()

            vertex += 4
        }

        array
    }()

    // initialize byte buffer for the draw list
    private val drawListBuffer: ShortBuffer =
        ByteBuffer.allocateDirect(drawOrder.size * 2).run {
            order(ByteOrder.nativeOrder())
            asShortBuffer().apply {
                put(drawOrder)
                position(0)
            }
        }

}
