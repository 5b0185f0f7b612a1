package io.tpro.timelineview

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class TimeCursorRenderer(private val barWidth: Float, private val color: FloatArray, private val barHeight: Float) {

    // Number of coordinates per vertex
    private val coordsPerVertex = 3
    private var colorLocation: Int = 0
    private var mvpLocation: Int = 0

    /**
     * No offset translation is applied, so the bar sits wherever mvpMatrix puts it. Uniform
     * locations are looked up for whichever program is passed in.
     */
    fun draw(mvpMatrix: FloatArray, positionHandle: Int, programHandle: Int) {
        colorLocation = GLES20.glGetUniformLocation(programHandle, "vColor")
        mvpLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix")

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(positionHandle)

        GLES20.glVertexAttribPointer(
            positionHandle, coordsPerVertex,
            GLES20.GL_FLOAT, false,
            vertexStride, vertexBuffer
        )

        // Set color for drawing the triangle
        GLES20.glUniform4fv(colorLocation, 1, color, 0)

        // Apply the projection and model view transformations
        GLES20.glUniformMatrix4fv(mvpLocation, 1, false, mvpMatrix, 0)

        // Draw the triangles
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLES, drawOrder.size,
            GLES20.GL_UNSIGNED_SHORT, drawListBuffer
        )

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    /**
     * One quad of 4 vertices x 3 floats. x spans -barWidth * 0.0025 to barWidth * 0.0025, centred
     * on 0. With barWidth 2 that is -0.005 to 0.005, the same 0.010 width as a ruler tick. y spans
     * 0.7 to barHeight.
     */
    private val cursorCoords = FloatArray((1 * 3) * 4).let { array ->
        val centerLocation = barWidth * 0.0025f
        val initialLeftBounds = centerLocation - (barWidth * 0.0050f)
        var currentPoint = 0
        var step = 0
        array[currentPoint + step++] = centerLocation
        array[currentPoint + step++] = 0.7f
        array[currentPoint + step++] = 0.0f

        array[currentPoint + step++] = centerLocation
        array[currentPoint + step++] = barHeight
        array[currentPoint + step++] = 0.0f

        array[currentPoint + step++] = initialLeftBounds
        array[currentPoint + step++] = barHeight
        array[currentPoint + step++] = 0.0f

        array[currentPoint + step++] = initialLeftBounds
        array[currentPoint + step++] = 0.7f
        array[currentPoint + step++] = 0.0f

        array
    }

    /**
     * This must follow cursorCoords, since initializers run in declaration order.
     */
    private val vertexBuffer: FloatBuffer =
        // initialize vertex byte buffer for shape coordinates
        ByteBuffer.allocateDirect(cursorCoords.size * 4).run {
            // (number of coordinate values * 4 bytes per float)
            order(ByteOrder.nativeOrder())

            // create a floating point buffer from the ByteBuffer
            asFloatBuffer().apply {
                // add the coordinates to the FloatBuffer
                put(cursorCoords)
                // set the buffer to read the first coordinate
                position(0)
            }
        }

    // number of bytes per vertex
    private val vertexStride: Int = coordsPerVertex * 4 // 4 bytes per vertex

    // order to draw vertices
    private val drawOrder = shortArrayOf(0, 1, 2, 0, 2, 3) // order to draw vertices

    // initialize byte buffer for the draw list
    private val drawListBuffer: ShortBuffer =
        // (# of coordinate values * 2 bytes per short)
        ByteBuffer.allocateDirect(drawOrder.size * 2).run {
            // GLES20 reads client-side arrays from direct buffers in native byte order.
            order(ByteOrder.nativeOrder())
            asShortBuffer().apply {
                put(drawOrder)
                // put leaves the position at the end. Rewinding lets GL read from index 0.
                position(0)
            }
        }
}
