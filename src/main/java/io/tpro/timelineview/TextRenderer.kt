package io.tpro.timelineview

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.ceil

/**
 * Draws printable ASCII text from a texture atlas of one font. drawText queues a quad per
 * character and flush draws the queue in one call, with its own program. Units are those of the
 * matrix, one per font pixel, and (x, y) is the bottom left corner of the text. loadFont, drawText
 * and flush must run on the GL thread.
 */
class TextRenderer(private val assetManager: AssetManager) {

    /**
     * Advance of each atlas character, indexed by code - FIRST_CHAR. All 0 until loadFont.
     */
    private val charWidths = FloatArray(CHAR_COUNT)

    private var cellWidth = 0
    private var cellHeight = 0
    private var padX = 0
    private var padY = 0
    private var columns = 1
    private var textureSize = 1

    private var textureHandle = 0
    private var programHandle = 0

    private var color = floatArrayOf(1f, 1f, 1f, 1f)
    private var mvpMatrix = FloatArray(16)

    /**
     * x, y, u, v for each of the 4 corners of each queued character.
     */
    private val vertices = FloatArray(MAX_BATCH * 4 * FLOATS_PER_VERTEX)
    private var queued = 0

    private val vertexStride = FLOATS_PER_VERTEX * 4 // 4 bytes per float

    private val vertexBuffer: FloatBuffer =
        ByteBuffer.allocateDirect(vertices.size * 4).run {
            order(ByteOrder.nativeOrder())
            asFloatBuffer()
        }

    /**
     * Two triangles per character over its corners 0-1-2 and 0-2-3.
     */
    private val indexBuffer: ShortBuffer =
        ByteBuffer.allocateDirect(MAX_BATCH * 6 * 2).run {
            order(ByteOrder.nativeOrder())
            asShortBuffer().apply {
                for (i in 0 until MAX_BATCH) {
                    val first = (i * 4).toShort()
                    put(first)
                    put((first + 1).toShort())
                    put((first + 2).toShort())
                    put(first)
                    put((first + 2).toShort())
                    put((first + 3).toShort())
                }
                position(0)
            }
        }

    /**
     * Renders the characters of the font asset at size pixels into a texture, each in a cell
     * padded by padX and padY on every side, and builds the program that draws them.
     */
    fun loadFont(file: String, size: Int, padX: Int, padY: Int) {
        this.padX = padX
        this.padY = padY
        val paint = Paint().apply {
            isAntiAlias = true
            textSize = size.toFloat()
            color = Color.WHITE
            typeface = Typeface.createFromAsset(assetManager, file)
        }
        val chars = CharArray(CHAR_COUNT) { (FIRST_CHAR + it).toChar() }
        paint.getTextWidths(chars, 0, CHAR_COUNT, charWidths)
        val metrics = paint.fontMetrics
        // top is negative: the distance from the baseline up to the highest glyph.
        val ascent = ceil(-metrics.top).toInt()
        cellWidth = ceil(charWidths.max()).toInt() + 2 * padX
        cellHeight = ascent + ceil(metrics.bottom).toInt() + 2 * padY

        // The smallest power-of-two square that holds every cell.
        textureSize = 64
        while ((textureSize / cellWidth) * (textureSize / cellHeight) < CHAR_COUNT) {
            textureSize *= 2
        }
        columns = textureSize / cellWidth

        val bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        val canvas = Canvas(bitmap)
        for (i in 0 until CHAR_COUNT) {
            val x = (i % columns) * cellWidth + padX
            val baseline = (i / columns) * cellHeight + padY + ascent
            canvas.drawText(chars, i, 1, x.toFloat(), baseline.toFloat(), paint)
        }

        val handles = IntArray(1)
        GLES20.glGenTextures(1, handles, 0)
        textureHandle = handles[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        // Bitmap row 0 becomes texture row v = 0.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        bitmap.recycle()

        val vertexShader = compileShader(
            GLES20.GL_VERTEX_SHADER,
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec4 vPosition;" +
                    "attribute vec2 aTexCoord;" +
                    "varying vec2 vTexCoord;" +
                    "void main() {" +
                    "  gl_Position = uMVPMatrix * vPosition;" +
                    "  vTexCoord = aTexCoord;" +
                    "}"
        )
        // The glyphs are white, so only the texture's alpha is used, scaled by the colour's.
        val fragmentShader = compileShader(
            GLES20.GL_FRAGMENT_SHADER,
            "precision mediump float;" +
                    "uniform sampler2D uTexture;" +
                    "uniform vec4 vColor;" +
                    "varying vec2 vTexCoord;" +
                    "void main() {" +
                    "  gl_FragColor = vec4(vColor.rgb, vColor.a * texture2D(uTexture, vTexCoord).a);" +
                    "}"
        )
        programHandle = GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertexShader)
            GLES20.glAttachShader(it, fragmentShader)
            GLES20.glLinkProgram(it)
        }
        // The linked program keeps the shaders alive until it is deleted.
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
    }

    /**
     * Sum of the advances of the given ASCII codes, or null for no codes. Codes outside the atlas
     * count 0.
     */
    fun measureWidth(chars: ByteArray?): Float? {
        chars ?: return null
        var width = 0f
        for (code in chars) {
            val index = code - FIRST_CHAR
            if (index in 0 until CHAR_COUNT) width += charWidths[index]
        }
        return width
    }

    /**
     * Both arrays are kept by reference and read at flush.
     */
    fun setColorAndMatrix(color: FloatArray, mvpMatrix: FloatArray) {
        this.color = color
        this.mvpMatrix = mvpMatrix
    }

    /**
     * Queues the characters of text, left to right from x. Characters outside the atlas are
     * skipped. A full queue is flushed first.
     */
    fun drawText(text: String?, x: Float, y: Float) {
        text ?: return
        var penX = x
        for (c in text) {
            val index = c.code - FIRST_CHAR
            if (index !in 0 until CHAR_COUNT) continue
            if (queued == MAX_BATCH) flush()

            // The cell, padding included, is placed so that the glyph starts at penX.
            val left = penX - padX
            val right = left + cellWidth
            val bottom = y - padY
            val top = bottom + cellHeight
            val u0 = (index % columns) * cellWidth / textureSize.toFloat()
            val v0 = (index / columns) * cellHeight / textureSize.toFloat()
            val u1 = u0 + cellWidth / textureSize.toFloat()
            val v1 = v0 + cellHeight / textureSize.toFloat()

            // Top left, bottom left, bottom right, top right: counter-clockwise with y up.
            var i = queued * 4 * FLOATS_PER_VERTEX
            vertices[i++] = left; vertices[i++] = top; vertices[i++] = u0; vertices[i++] = v0
            vertices[i++] = left; vertices[i++] = bottom; vertices[i++] = u0; vertices[i++] = v1
            vertices[i++] = right; vertices[i++] = bottom; vertices[i++] = u1; vertices[i++] = v1
            vertices[i++] = right; vertices[i++] = top; vertices[i++] = u1; vertices[i] = v0
            queued++

            penX += charWidths[index]
        }
    }

    /**
     * Draws every queued character with the colour and matrix last set, then empties the queue.
     */
    fun flush() {
        if (queued == 0) return

        GLES20.glUseProgram(programHandle)
        val positionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition")
        val texCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord")
        val colorHandle = GLES20.glGetUniformLocation(programHandle, "vColor")
        val mvpHandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix")
        val textureUniform = GLES20.glGetUniformLocation(programHandle, "uTexture")

        vertexBuffer.clear()
        vertexBuffer.put(vertices, 0, queued * 4 * FLOATS_PER_VERTEX)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        GLES20.glUniform1i(textureUniform, 0)

        GLES20.glUniform4fv(colorHandle, 1, color, 0)
        GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0)

        // Positions start at float 0 and texture coordinates at float 2 of each vertex; GL takes
        // the buffer's position as the start.
        GLES20.glEnableVertexAttribArray(positionHandle)
        vertexBuffer.position(0)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        vertexBuffer.position(2)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer)

        indexBuffer.position(0)
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, queued * 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer)

        GLES20.glDisableVertexAttribArray(texCoordHandle)
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        queued = 0
    }

    companion object {
        private const val FIRST_CHAR = 32
        private const val CHAR_COUNT = 95 // ' ' through '~'
        private const val MAX_BATCH = 64 // characters per draw call
        private const val FLOATS_PER_VERTEX = 4
    }
}
