/*
 * Builds and draws the timeline scene with one shared flat-colour shader program, and keeps the
 * amplitude bars, time labels and ruler at the same centre index. applyAttributes must run before
 * initialize, which reads the stored colours while creating the renderers. A state passed to
 * setState is applied once, inside initialize. Most other methods dereference the renderers with
 * !!, so they need initialize to have succeeded, which isReady reports. Centre changes and
 * recording queries from the bar renderer go straight to the listener.
 */
package io.tpro.timelineview

import android.content.res.AssetManager
import android.opengl.GLES20

class TimelineView(private val callback: TimelineViewListener, private val amplitudeRequester: Refreshable) : AmplitudeBarCallback, TimelineCallback {
    override fun onCenterIndexChanged(centerIndex: Int) { callback.onCenterIndexChanged(centerIndex) }
    override fun onRecordingRequested() = callback.onRecordingRequested()

    private var programHandle: Int = 0
    private var positionAttribLocation: Int = 0
    
    private var gridRenderer: BarMesh? = null
    private var timelineRuler: TimelineRuler? = null
    private var bandRenderer: SplitQuadShape? = null
    private var lineRenderer: QuadShape? = null
    private var centerRenderer: GradientRect? = null
    
    /**
     * Created eagerly, unlike the other renderers, so applyAttributes can set its text size before
     * initialize.
     */
    private val timeLabelRenderer: TimeLabelRenderer = TimeLabelRenderer(this)

    private var vertexShader = 0
    private var fragmentShader = 0

    private var amplitudeBarRenderer: AmplitudeBarRenderer? = null
    private var timeCursorRenderer: TimeCursorRenderer? = null
    private var timeCursorHeadRenderer: TimeCursorHeadRenderer? = null

    private var gridColor = 0
    private var timePickerColor = 0
    private var amplitudeColor = 0
    private var timerTextColor = 0
    private var rulerColor = 0
    
    /**
     * Waits for initialize, which applies it to the bars and labels and then clears it.
     */
    private var state: TimelineViewGLSurfaceView.SavedState? = null
    
    /**
     * Returns 0 until initialize has created the bar renderer.
     */
    fun getAmplitudeCount(): Int = amplitudeBarRenderer?.amplitudes?.size ?: 0
    fun hasAmplitudes(): Boolean = getAmplitudeCount() > 0
    fun recordAmplitude(recordingType: EditMode, value: Float) { amplitudeBarRenderer!!.recordAmplitude(recordingType, value) }
    fun getCenterIndex(): Int = amplitudeBarRenderer?.centerIndex ?: 0
    fun reset() { amplitudeBarRenderer!!.reset(); timeLabelRenderer.updateLabels() }
    override fun isRecording(): Boolean = callback.isRecording()
    /**
     * Every renderer except timeCursorHeadRenderer and timeLabelRenderer draws with this program and attribute,
     * in this order.
     */
    fun draw(matrix: FloatArray, matrixText: FloatArray) {
        GLES20.glUseProgram(programHandle)
        // Looked up on every frame and handed to each renderer that draws with this program.
        positionAttribLocation = GLES20.glGetAttribLocation(programHandle, "vPosition")

        GLES20.glEnableVertexAttribArray(positionAttribLocation)

        gridRenderer!!.draw(matrix, positionAttribLocation, programHandle)
        lineRenderer!!.draw(matrix, positionAttribLocation, programHandle)
        amplitudeBarRenderer!!.draw(matrix, positionAttribLocation, programHandle)
        bandRenderer!!.draw(matrix, positionAttribLocation, programHandle)
        timelineRuler!!.draw(matrix, positionAttribLocation, programHandle)
        timeCursorRenderer!!.draw(matrix, positionAttribLocation, programHandle)
        timeCursorHeadRenderer!!.draw(matrix)
        timeLabelRenderer.draw(matrixText)

        GLES20.glDisableVertexAttribArray(positionAttribLocation)
    }
    
    /**
     * Returns null until the bar renderer exists; the centre comes from it and the visible count
     * from timeLabelRenderer's index.
     */
    fun getSnapshot(): TimelineSnapshot? {
        return amplitudeBarRenderer?.let {
            TimelineSnapshot(centerIndex = it.centerIndex, visibleCount = timeLabelRenderer.index, translateX = timeLabelRenderer.offsets, textCenterOffset = timeLabelRenderer.labelOffsets, textSeconds = timeLabelRenderer.indices, texts = timeLabelRenderer.labels)
        }
    }
    
    /**
     * A positive deltaIndex also counts the last deltaIndex positions as the end.
     */
    fun isAtEnd(deltaIndex: Int = 0): Boolean {
        // With 100 amplitudes and deltaIndex 5, this is true once the centre is 95 or more.
        return amplitudeBarRenderer!!.centerIndex >= amplitudeBarRenderer!!.amplitudes.size - deltaIndex
    }
    
    fun isAtStart(): Boolean = amplitudeBarRenderer!!.centerIndex == 0
    
    /**
     * Out-of-range targets go to the ends, which do nothing while recording, whereas an in-range
     * target still moves; bars, labels and ruler all receive the same target.
     */
    fun scrollBy(deltaIndex: Int) {
        val arraySize = amplitudeBarRenderer!!.amplitudes.size
        val targetIndex = amplitudeBarRenderer!!.centerIndex + deltaIndex

        when {
            targetIndex >= arraySize -> scrollToEnd()
            targetIndex <= 0 -> scrollToStart()
            else -> {
                amplitudeBarRenderer!!.moveToIndex(targetIndex)
                timeLabelRenderer.scrollTo(targetIndex)
                timelineRuler!!.setProgress(targetIndex)
            }
        }
    }
    
    fun isReady(): Boolean = amplitudeBarRenderer != null && timeCursorRenderer != null && timeCursorHeadRenderer != null && bandRenderer != null && lineRenderer != null && gridRenderer != null && centerRenderer != null && timelineRuler != null

    /**
     * Without keepCenterIndex the target is lastCenterIndex; with it, APPEND and NONE go to the
     * end, while INSERT and OVERWRITE shift by deltaOffset, so centre 40 with deltaOffset 3
     * becomes 43. Targets at or beyond either end use scrollToStart or scrollToEnd.
     */
    fun setAmplitudes(amplitudes: List<Float>, keepCenterIndex: Boolean, deltaOffset: Int, lastCenterIndex: Int, recordingType: EditMode) {
        val targetCenterIndex = if (!keepCenterIndex) lastCenterIndex else when (recordingType) {
            EditMode.APPEND, EditMode.NONE -> amplitudes.size
            EditMode.INSERT, EditMode.OVERWRITE -> lastCenterIndex + deltaOffset
        }

        amplitudeBarRenderer!!.setAmplitudes(amplitudes)

        when {
            targetCenterIndex <= 0 -> scrollToStart()
            targetCenterIndex >= amplitudes.size -> scrollToEnd()
            else -> {
                amplitudeBarRenderer!!.moveToIndex(targetCenterIndex)
                timeLabelRenderer.scrollTo(targetCenterIndex)
                timelineRuler!!.setProgress(targetCenterIndex)
            }
        }
    }

    fun setState(state: TimelineViewGLSurfaceView.SavedState) {
        this.state = state
    }

    /**
     * Returns false, after printing the stack trace, if any step throws.
     */
    fun initialize(assetManager: AssetManager, scaleX: Float, fontSize: Float, strokeWidth: Float): Boolean {
        return try {
            vertexShader = compileShader(
                GLES20.GL_VERTEX_SHADER,
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 vPosition;" +
                        "void main() {" +
                        "  gl_Position = uMVPMatrix * vPosition;" +
                        "}"
            )

            fragmentShader = compileShader(
                GLES20.GL_FRAGMENT_SHADER,
                "precision mediump float;" +
                        "uniform vec4 vColor;" +
                        "void main() {" +
                        "  gl_FragColor = vColor;" +
                        "}"
            )

            // Shaders are attached here, but the program is linked only after all renderers are
            // built.
            programHandle = GLES20.glCreateProgram().also {
                GLES20.glAttachShader(it, vertexShader)
                GLES20.glAttachShader(it, fragmentShader)
            }

            bandRenderer = SplitQuadShape(scaleX)
            lineRenderer = QuadShape(scaleX)
            // Index 1 is passed as the base y to the grid, bars and centre gradient, and index 0
            // to the ruler.
            val baseCoords = bandRenderer!!.getUpperCoords()
            
            gridRenderer = BarMesh(scaleX, baseCoords[1], rgbComponents(gridColor))
            
            val fontColor = rgbComponents(timerTextColor).withAlpha(1.0f)
            timeLabelRenderer.initialize(assetManager, fontSize, strokeWidth, fontColor)

            val color = rgbComponents(amplitudeColor).withAlpha(0.65f)
            amplitudeBarRenderer = AmplitudeBarRenderer(this, amplitudeRequester, baseCoords[1])
            // setScale builds the bar quads and positions the strip, so it must run before the
            // saved centre is applied below.
            amplitudeBarRenderer!!.setScale(scaleX, color)

            val lowerCoords = bandRenderer!!.getLowerCoords()
            val cursorColor = rgbComponents(timePickerColor).withAlpha(1.0f)
            timeCursorRenderer = TimeCursorRenderer(scaleX, cursorColor, lowerCoords[0])

            // Simplifies to baseCoords[0] - 0.0025; for example, 0.5 gives 0.4975.
            val heightY = baseCoords[1] + (baseCoords[0] - baseCoords[1]) - 0.015f / 2 + 0.005f
            val size = floatArrayOf(0.015f, 0.015f)
            val loc = floatArrayOf(0.0f, heightY, 0.0f)
            timeCursorHeadRenderer = TimeCursorHeadRenderer(20, loc, cursorColor, size)
            
            val centerColor = rgbComponents(timePickerColor).withAlpha(1.0f)
            centerRenderer = GradientRect(scaleX, centerColor, baseCoords[1], lowerCoords[0])
            
            // Uses the rulerColor field, not the local cursorColor declared above.
            val playColor = rgbComponents(this.rulerColor).withAlpha(0.5f)
            timelineRuler = TimelineRuler(scaleX, playColor, baseCoords[0])

            GLES20.glLinkProgram(programHandle)
            
            // Sets the saved centre without moving the strip, then drops the state so it is not
            // applied again.
            state?.let {
                amplitudeBarRenderer!!.setCenterIndex(it.getStartIndex())
                timeLabelRenderer.applyState(it)
                state = null
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Ignored while recording; otherwise the bars, labels and ruler all move to the amplitude
     * count.
     */
    fun scrollToEnd() {
        if (callback.isRecording()) return
        amplitudeBarRenderer!!.moveToEnd()
        timeLabelRenderer.scrollTo(getAmplitudeCount())
        timelineRuler!!.setProgress(getAmplitudeCount())
    }

    /**
     * Ignored while recording; the labels and ruler are reset rather than scrolled to 0.
     */
    fun scrollToStart() {
        if (callback.isRecording()) return
        amplitudeBarRenderer!!.moveToStart()
        timeLabelRenderer.reset()
        timelineRuler!!.reset()
    }
    
    /**
     * Of the renderers, only timeCursorHeadRenderer is released here.
     */
    fun release() {
        timeCursorHeadRenderer?.release()
        GLES20.glDeleteProgram(programHandle)
        GLES20.glDeleteShader(fragmentShader)
        GLES20.glDeleteShader(vertexShader)
    }

    /**
     * The colours are read only in initialize, so changes made later affect only the label text
     * size until initialize runs again.
     */
    fun applyAttributes(attrs: TimelineViewGLSurfaceView.Attributes) {
        gridColor = attrs.getGridColor()
        timePickerColor = attrs.getTimePickerColor()
        amplitudeColor = attrs.getAmplitudeColor()
        timerTextColor = attrs.getTimerTextColor()
        rulerColor = attrs.getRulerColor()
        timeLabelRenderer.setTextSize(attrs.getFontSize())
    }

    /**
     * amplitudeBarRenderer scrolls first, so timelineRuler receives the updated centerIndex.
     */
    fun onScroll(delta: Float) {
        amplitudeBarRenderer!!.scroll(delta)
        timeLabelRenderer.shiftOffsets(delta)
        timelineRuler!!.scroll(delta, amplitudeBarRenderer!!.centerIndex)
    }
}
