package io.tpro.timelineview

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the round head of the time cursor: a filled ellipse centred on loc with radii size[0] and
 * size[1], built as a fan of count segments. It has its own program, so draw needs only the
 * matrix. Must be created and drawn on the GL thread.
 */
class TimeCursorHeadRenderer(private val count: Int, loc: FloatArray, private val color: FloatArray, size: FloatArray) {

    // Number of coordinates per vertex
    private val coordsPerVertex = 3

    // number of bytes per vertex
    private val vertexStride: Int = coordsPerVertex * 4 // 4 bytes per float

    /**
     * The centre, then count + 1 rim points; the last repeats the first so the fan closes.
     */
    private val vertexCount = count + 2

    private val fanCoords = FloatArray(vertexCount * coordsPerVertex).let { array ->
        array[0] = loc[0]
        array[1] = loc[1]
        array[2] = loc[2]
        // The rim runs clockwise in model space. The camera looks along +z, which mirrors x, so
        // on screen it turns counter-clockwise, the front face that culling keeps.
        for (i in 0..count) {
            val angle = -2.0 * Math.PI * i / count
            array[(i + 1) * 3] = loc[0] + size[0] * cos(angle).toFloat()
            array[(i + 1) * 3 + 1] = loc[1] + size[1] * sin(angle).toFloat()
            array[(i + 1) * 3 + 2] = loc[2]
        }
        array
    }

    private val vertexBuffer: FloatBuffer =
        ByteBuffer.allocateDirect(fanCoords.size * 4).run {
            order(ByteOrder.nativeOrder())
            asFloatBuffer().apply {
                put(fanCoords)
                // GL reads from the current position, so the buffer is rewound.
                position(0)
            }
        }

    private val vertexShader = compileShader(
        GLES20.GL_VERTEX_SHADER,
        "uniform mat4 uMVPMatrix;" +
                "attribute vec4 vPosition;" +
                "void main() {" +
                "  gl_Position = uMVPMatrix * vPosition;" +
                "}"
    )

    private val fragmentShader = compileShader(
        GLES20.GL_FRAGMENT_SHADER,
        "precision mediump float;" +
                "uniform vec4 vColor;" +
                "void main() {" +
                "  gl_FragColor = vColor;" +
                "}"
    )

    private val programHandle = GLES20.glCreateProgram().also {
        GLES20.glAttachShader(it, vertexShader)
        GLES20.glAttachShader(it, fragmentShader)
        GLES20.glLinkProgram(it)
    }

    fun draw(mvpMatrix: FloatArray) {
        GLES20.glUseProgram(programHandle)
        val positionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition")
        val colorHandle = GLES20.glGetUniformLocation(programHandle, "vColor")
        val mvpHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix")

        // Enable a handle to the fan vertices
        GLES20.glEnableVertexAttribArray(positionHandle)

        GLES20.glVertexAttribPointer(
            positionHandle, coordsPerVertex,
            GLES20.GL_FLOAT, false,
            vertexStride, vertexBuffer
        )

        // Set color for drawing the fan
        GLES20.glUniform4fv(colorHandle, 1, color, 0)

        // Apply the projection and view transformation
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)

        // Draw the fan
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vertexCount)

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    fun release() {
        GLES20.glDeleteProgram(programHandle)
        GLES20.glDeleteShader(fragmentShader)
        GLES20.glDeleteShader(vertexShader)
    }
}
