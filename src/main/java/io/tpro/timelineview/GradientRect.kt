/*
 * Builds the geometry for a rectangle that spans x from 0 to width and y from top to bottom, with
 * z always 0. It copies the vertices, the draw indices and the per-vertex colors into native-order
 * direct buffers. Only colors can be read after construction.
 */
package io.tpro.timelineview

import java.nio.ByteBuffer
import java.nio.ByteOrder

class GradientRect(
        private val width: Float,
        color: FloatArray,
        private val top: Float,
        private val bottom: Float
) {

    /**
     * Two triangles, 0-1-2 and 0-2-3, share the diagonal 0-2 and together cover the rectangle.
     */
    private val drawOrder = shortArrayOf(0, 1, 2, 0, 2, 3)

    var colors: FloatArray
        private set

    init {
        val cords: FloatArray
        // The order of vertexes is counter-clock direction
        cords = floatArrayOf(width * 1f, top, 0.0f,   // top left
                width * 1f, bottom, 0.0f,   // bottom left
                width * 0f, bottom, 0.0f,   // bottom right
                width * 0f, top, 0.0f)    // top right
        // 4 bytes per float, so 12 coordinates need 48 bytes.
        ByteBuffer.allocateDirect(cords.size * 4)
                .apply {
                    order(ByteOrder.nativeOrder())
                    asFloatBuffer().apply {
                        put(cords)
                        position(0)
                    }
                }

        // 2 bytes per short, so 6 indices need 12 bytes.
        ByteBuffer.allocateDirect(drawOrder.size * 2)
                .apply {
                    order(ByteOrder.nativeOrder())
                    asShortBuffer().apply {
                        put(drawOrder)
                        position(0)
                    }
                }

        // One RGBA entry per vertex, in vertex order: red, green, blue and magenta, all opaque.
        colors = floatArrayOf(1.0f, 0.0f, 0.0f, 1.0f,
                0.0f, 1.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 1.0f, 1.0f,
                1.0f, 0.0f, 1.0f, 1.0f)

        ByteBuffer.allocateDirect(colors.size * 4)
                .run {
                    order(ByteOrder.nativeOrder())
                    asFloatBuffer()
                }
                .apply {
                    put(colors)
                    // Rewinds to the start so later reads begin at the first float.
                    position(0)
                }
    }
}
