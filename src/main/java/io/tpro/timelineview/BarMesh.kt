/*
 * Builds nine thin quads once, at construction: seven vertical strips and two horizontal ones. It
 * draws all of them in one solid colour. Each quad keeps its four corners in its own direct,
 * native-order FloatBuffer. All quads share one six-index buffer that splits a quad into two
 * triangles. draw looks up the vColor and uMVPMatrix uniforms in the given program on each call
 * and issues one glDrawElements per quad, so that program must already be the current one.
 */
package io.tpro.timelineview

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

internal class BarMesh(val width: Float, val height: Float, colorRGB: FloatArray) {

    private val drawOrder = shortArrayOf(0, 1, 2, 0, 2, 3)
    private var mvpHandle: Int = 0

    /**
     * Must stay declared above verticesArr. Properties initialize in order, so this 0 is set first
     * and the verticesArr initializer then raises it to 9. If it were declared below, it would
     * reset to 0 and nothing would draw.
     */
    private var drawCount:Int = 0
    /**
     * Three floats per corner, four bytes each.
     */
    private val vertexStride: Int = 3 * 4

    private var colorHandle = 0
    private val barColor =
        floatArrayOf(colorRGB[0], colorRGB[1], colorRGB[2], 1f)

    private val verticesArr: Array<FloatBuffer?> = run {
        val h = height
        // Vertical strip: x runs from (offsetX + 0.0025) * width back by 0.005, and y runs from
        // height down to -1. For offsetX 0 and width 2 the strip spans x 0.0 to 0.005.
        val f: (Float) -> FloatBuffer = { offsetX: Float ->
            val offsetX = (offsetX + 0.0025f) * width
            val right = offsetX - 0.005f
            val vertices = floatArrayOf(
                offsetX, h, 0.0f, offsetX, -1f, 0.0f, right, -1f, 0.0f, right, h, 0.0f
            )
            val bb: ByteBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
            bb.order(ByteOrder.nativeOrder())
            val vertexBuffer = bb.asFloatBuffer()
            vertexBuffer.put(vertices)
            vertexBuffer.position(0)
            vertexBuffer
        }
        // Horizontal strip spanning x from -width to width, 0.005 thick, with its top edge at
        // offsetY + 0.0025.
        val g = { offsetY: Float ->
            val offsetY = offsetY + 0.0025f
            val bottom = offsetY - 0.005f
            val vertices = floatArrayOf(
                1f * width, offsetY, 0.0f,
                1f * width, bottom, 0.0f,
                -1f * width, bottom, 0.0f,
                -1f * width, offsetY, 0.0f
            )
            val bb: ByteBuffer = ByteBuffer.allocateDirect(vertices.size * 4)
            bb.order(ByteOrder.nativeOrder())
            val vertexBuffer = bb.asFloatBuffer()
            vertexBuffer.put(vertices)
            vertexBuffer.position(0)
            vertexBuffer
        }
        val barArray = arrayOfNulls<FloatBuffer>(9)
        barArray[0] = f(3 * 0.26666668f)
        barArray[1] = f(0.53333336f)
        barArray[2] = f(0.26666668f)
        barArray[3] = f(0.0f)
        barArray[4] = f(-0.26666668f)
        barArray[5] = f(-0.53333336f)
        barArray[6] = f(3 * -0.26666668f)
        barArray[7] = g(2 * 0.26666668f - 0.2f)
        barArray[8] = g(-0.53333336f)
        drawCount = barArray.size
        barArray
    }

    private var drawListBuffer: ShortBuffer =
        ByteBuffer.allocateDirect(drawOrder.size * 2).run {
            order(ByteOrder.nativeOrder())
            asShortBuffer().apply {
                put(drawOrder)
                position(0)
            }
        }

    fun draw(mvpMatrix: FloatArray, attrPos: Int, program: Int) {

        colorHandle = GLES20.glGetUniformLocation(program, "vColor")

        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix")

        for (element in 0 until drawCount) {

            GLES20.glVertexAttribPointer(
                attrPos,
                3,
                GLES20.GL_FLOAT,
                false,
                vertexStride,
                verticesArr[element]
            )

            GLES20.glUniform4fv(colorHandle, 1, barColor, 0)

            GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)

            GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, drawOrder.size, GLES20.GL_UNSIGNED_SHORT, drawListBuffer
            )
        }
    }

}
