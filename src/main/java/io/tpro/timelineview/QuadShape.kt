package io.tpro.timelineview

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

/**
 * Draws a thin horizontal band from x -size to x size, between y -0.11 and -0.1, in a translucent
 * grey. The caller supplies the linked program and its position attribute.
 */
class QuadShape(
        private val size: Float
) {
    // This array must be direct byte buffer as it's going to be passed to OpenGL ES
    private val vertexBuffer: FloatBuffer
    private var drawListBuffer: ShortBuffer

    /**
     * Two triangles, (0,1,2) and (0,2,3), share the diagonal 0-2 and together cover all four
     * corners in quadCoords order.
     */
    private val drawOrder = shortArrayOf(0, 1, 2, 0, 2, 3)

    // Used to access and set the view transformation
    private var mvpMatrixHandle: Int = 0

    /**
     * Byte distance from one vertex to the next: 3 floats times 4 bytes is 12.
     */
    private val vertexStride = COORDS_PER_VERTEX * 4 // 4 bytes per float

    // Set color with red, green, blue and alpha (opacity) values
    private val color = floatArrayOf(0.8f, 0.8f, 0.8f, 0.4f)
    private var colorHandle: Int = 0

    init {
        // With size 2, the corners labelled left sit at x 2 and those labelled right at x -2. The
        // labels follow vertex order, not screen side.
        val coordsXLeft = 1.0f * size
        val coordsXRight = -1.0f * size
        // The order of vertexes
        // is counter-clock direction
        val quadCoords = floatArrayOf(
                coordsXLeft, -0.1f, 0.0f,   // top left
                coordsXLeft, -0.11f, 0.0f,   // bottom left
                coordsXRight, -0.11f, 0.0f,   // bottom right
                coordsXRight, -0.10f, 0.0f)    // top right

        // initialize vertex byte buffer for shape coordinates
        vertexBuffer =
                ByteBuffer.allocateDirect(quadCoords.size * 4).let { bb ->
                    bb.order(ByteOrder.nativeOrder())

                    bb.asFloatBuffer().also {
                        it.put(quadCoords)
                        // put moves the position to the end, so rewinding to 0 makes GL read from
                        // the first coordinate.
                        it.position(0)
                    }
                }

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

    /**
     * Uniform locations are looked up on each call. The program must declare vColor and
     * uMVPMatrix.
     */
    fun draw(mvpMatrix: FloatArray, mPositionHandle: Int, mProgram: Int) {
        // get handle to fragment shader's vColor member
        colorHandle = GLES20.glGetUniformLocation(mProgram, "vColor")

        // Get handle to shape's transformation matrix
        mvpMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix")

        // Enable a handle to the quad vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle)

        // Prepare the quad coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer)

        // Set color for drawing the quad
        GLES20.glUniform4fv(colorHandle, 1, color, 0)

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0)

        // Draw the quad
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.size, GLES20.GL_UNSIGNED_SHORT, drawListBuffer)

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle)
    }

    companion object {
        private const val COORDS_PER_VERTEX = 3
    }
}
