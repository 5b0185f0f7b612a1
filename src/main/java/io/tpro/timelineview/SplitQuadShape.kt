package io.tpro.timelineview

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * Draws opaque white bands at y 0.69-0.7 and y -1 to -0.99, then a translucent dark band over y
 * 0.7-1. All span x -size to size.
 */
class SplitQuadShape(
        private val size: Float
) {
    // This array must be direct byte buffer as it's going to be passed to OpenGL ES
    private val vertexBuffers: Array<FloatBuffer>
    private val vertexBuffer: FloatBuffer
    private var drawListBuffer: ShortBuffer

    private val drawOrder = shortArrayOf(0, 1, 2, 0, 2, 3)

    // Used to access and set the view transformation
    private var mvpMatrixHandle = 0

    private val vertexStride = COORDS_PER_VERTEX * 4 // 4 bytes per float

    // Set color with red, green, blue and alpha (opacity) values
    private val color = floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
    private val altColor = floatArrayOf(0.0f, 0.0f, 0.0f, 0.2f)
    private var colorHandle = 0

    /**
     * Builds one quad as a direct, native-order buffer. top and bottom set the y of its edges, and
     * x comes from size.
     */
    private fun prepareBuffer(top: Float, bottom: Float): FloatBuffer {
        val coordsXLeft = 1.0f * size
        val coordsXRight = -1.0f * size
        // The order of vertexes
        // is counter-clock direction
        val quadCoords = floatArrayOf(
                coordsXLeft, top, 0.0f,   // top left
                coordsXLeft, bottom, 0.0f,   // bottom left
                coordsXRight, bottom, 0.0f,   // bottom right
                coordsXRight, top, 0.0f)    // top right

        // initialize vertex byte buffer for shape coordinates
        return ByteBuffer.allocateDirect(quadCoords.size * 4)
                .run {
                    order(ByteOrder.nativeOrder())
                    asFloatBuffer().also {
                        it.put(quadCoords)
                        it.position(0)
                    }
                }
    }

    init {
        // Destructuring reads indices 0 and 1, so both getters must return at least two values,
        // top first.
        val (top, bottom) = getUpperCoords()
        val (lowerTop, lowerBottom) = getLowerCoords()
        vertexBuffers = arrayOf(prepareBuffer(top, bottom),
                prepareBuffer(lowerTop, lowerBottom))

        // Starts at 0.7, where the upper white band ends, so the dark band sits directly above it.
        vertexBuffer = prepareBuffer(1f, 0.7f)

        // initialize byte buffer for the draw list
        drawListBuffer =
                ByteBuffer.allocateDirect(drawOrder.size * 2) // (# of indices * 2 bytes per short)
                        .run {
                            order(ByteOrder.nativeOrder())

                            asShortBuffer().apply {
                                put(drawOrder)
                                position(0)
                            }
                        }
    }

    fun draw(mvpMatrix: FloatArray, mPositionHandle: Int, mProgram: Int) {
        // get handle to fragment shader's vColor member
        colorHandle = GLES20.glGetUniformLocation(mProgram, "vColor")

        // Get handle to shape's transformation matrix
        mvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix")

        // Enable a handle to the quad vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle)

        // Prepare the quad coordinate data and draw it
        for (i in 0..1) {
            // The range 0..1 matches the two entries of vertexBuffers. Adding a band means
            // changing both.
            val buf = vertexBuffers[i]
            GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                    false, vertexStride, buf)

            // Set color for drawing the quad
            GLES20.glUniform4fv(colorHandle, 1, color, 0)

            // Apply the projection and view transformation
            GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)

            // Draw the quad
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.size, GLES20.GL_UNSIGNED_SHORT, drawListBuffer)
        }

        // Prepare the quad coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT,
                false, vertexStride, vertexBuffer)

        // Set color for drawing the quad
        GLES20.glUniform4fv(colorHandle, 1, altColor, 0)

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)

        // Draw the quad
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.size, GLES20.GL_UNSIGNED_SHORT, drawListBuffer)

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle)
    }

    fun getSize(): Float {
        return size
    }

    /**
     * Pair of (top, bottom). The bottom edge sits at -1.
     */
    fun getLowerCoords(): FloatArray {
        return floatArrayOf(-0.99f, -1.0f)
    }

    fun getUpperCoords(): FloatArray {
        return floatArrayOf(0.7f, 0.69f)
    }

    companion object {
        private const val COORDS_PER_VERTEX = 3
    }
}
