/*
 * Drives a TimelineView from a GLSurfaceView renderer, turning drags into a momentum value that
 * scrolls the timeline frame by frame and fades out. While recording, it advances the timeline by
 * elapsed time and feeds it amplitudes on each refresh. The flags isActive, isReady, isRecording
 * and reversed, plus progress, are shared by the drag, frame and recording paths. Drags raise
 * progress, applyDecay spends it, and finishRecording ends the motion once it reaches 0.
 * setupViewport builds the matrices and loads the timeline's assets on each surface size change.
 */
package io.tpro.timelineview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import java.nio.IntBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.abs
import kotlin.math.roundToInt

class TimelineSurfaceRenderer(
    private val context: Context,
    private val callback: SurfaceRendererCallback
) : GLSurfaceView.Renderer, TimelineViewListener, Refreshable {

    private var isActive = false
    /**
     * When true, applyDecay keeps progress from shrinking. It is set by startRecording and
     * onRecordingRequested, and cleared by addProgress.
     */
    private var isReady = false
    private var isRecording = false
    private var reversed = false
    /**
     * Momentum in the range 0..1: addProgress caps it at 1, and applyDecay floors it at 0.
     */
    private var progress = 0f

    private var startTimeNanos = -1L
    private var previousTimeSeconds = 0f
    /**
     * Stays true until timeline.initialize reports success, so a failed load is retried on the
     * next surface change.
     */
    private var needsAssetLoad = true
    private var stopPending = false
    private var aspectRatio = 0f

    private var orthoHalfSize = 0f
    private var halfWidth = 0f
    private var themeColor = 0

    private var amplitudeSource: AmplitudeCatcher? = null
    private var progressListener: CenterIndexListener? = null
    private var screenshotRequested = false
    private var screenshotCallback: ((Bitmap) -> Unit)? = null
    private var recordingMode = EditMode.APPEND

    private var viewWidth = -1f
    private var viewHeight = -1f

    /**
     * mvpMatrix is frustum times view, rebuilt each frame; finalMatrix is perspective times ortho,
     * built in setupViewport.
     */
    private val mvpMatrix = FloatArray(16)
    private val viewMatrix = FloatArray(16)
    private val frustumMatrix = FloatArray(16)
    private val finalMatrix = FloatArray(16)
    private val orthoMatrix = FloatArray(16)
    private val perspectiveMatrix = FloatArray(16)

    private var timeline = TimelineView(this, this)
    val amplitudeCount get() = timeline.getAmplitudeCount()
    fun takeTimeline() = run {
        finishRecording(true)
        timeline.getSnapshot()
    }

    private fun addProgress(value: Float) {
        isReady = false
        isActive = true
        progress = minOf(progress + value, 1f)
        callback.requestRedraw()
    }

    /**
     * Without force, it ends motion only after progress has decayed to 0. That is how the unforced
     * call in onDrawFrame stops a fling but never a recording, which holds progress at 1.
     * startPlayback and resetPlayback call back in with force, but isActive is already false by
     * then, so they return at once.
     */
    fun finishRecording(force: Boolean = false) {
        if (!isActive) return
        if (!force && progress > 0) return

        if (stopPending) {
            stopPending = false
            resetState()
            return
        }

        resetState()
        callback.onRecordingFinished()

        if (timeline.hasAmplitudes()) {
            startPlayback()
            callback.onPlaybackComplete()
        } else if (timeline.isAtStart()) {
            resetPlayback()
            callback.onPlaybackComplete()
        }
    }

    private fun takeScreenshot(gl: GL10?) {
        if (!screenshotRequested) return
        screenshotRequested = false
        println("[TIMELINEVIEW] Taking screenshot")

        val pixelCount = viewWidth.toInt() * viewHeight.toInt()
        val pixels = IntBuffer.allocate(pixelCount)
        val flipped = IntBuffer.allocate(pixelCount)

        GLES20.glReadPixels(0, 0, viewWidth.toInt(), viewHeight.toInt(),
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels)

        // glReadPixels returns rows bottom to top, so each row is mirrored: with height 100,
        // source row 0 lands in row 99.
        for (y in 0 until viewHeight.toInt()) {
            for (x in 0 until viewWidth.toInt()) {
                flipped.put((viewHeight.toInt() - y - 1) * viewWidth.toInt() + x, pixels.get(y * viewWidth.toInt() + x))
            }
        }

        val bitmap = Bitmap.createBitmap(viewWidth.toInt(), viewHeight.toInt(), Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(flipped)

        screenshotCallback?.invoke(bitmap)
        screenshotCallback = null
        println("[TIMELINEVIEW] Screenshot taken")
    }

    private fun advanceFrame() {
        if (!isRecording) return
        // Seconds since startRecording. Each frame scrolls by a tenth of the time since the
        // previous frame, so a 0.016 s frame scrolls 0.0016.
        val currentTime = (System.nanoTime() - startTimeNanos) / 1_000_000_000f
        val delta = currentTime - previousTimeSeconds
        previousTimeSeconds = currentTime
        advanceTimeline(delta / 10)
    }

    private fun advanceTimeline(delta: Float) {
        val forward = delta > 0f
        // Checked before and after the scroll. An end already reached blocks the move, and an end
        // reached by the move snaps the timeline to that end.
        if (handleEnd(forward)) return
        timeline.onScroll(delta)
        handleEnd(forward)
    }

    private fun applyDecay() {
        if (!isActive || isRecording) return
        // Scroll speed follows the remaining progress: progress 0.5 on a 1000-pixel-wide view
        // scrolls 0.5 / 1000 * 100 = 0.05. Progress then loses 0.005 per frame unless isReady, so
        // a full 1 lasts 200 frames.
        val decay = progress / viewWidth
        advanceTimeline((if (reversed) -decay else decay) * 100)
        progress = maxOf(0f, if (isReady) progress else progress - 0.005f)
    }

    private fun setupViewport(width: Int, height: Int) {
        viewWidth = width.toDouble().roundToInt().toFloat()
        viewHeight = height.toDouble().roundToInt().toFloat()
        GLES20.glViewport(0, 0, width, height)
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        GLES20.glCullFace(GLES20.GL_BACK)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        aspectRatio = viewWidth / viewHeight
        // The camera in onDrawFrame sits at z -3 looking at the origin, so a near plane of 3 puts
        // the origin on it.
        Matrix.frustumM(frustumMatrix, 0, -aspectRatio, aspectRatio, -1f, 1f, 3f, 7f)
        // The long side sets halfWidth and the short side sets the ortho half-size. A 1080 by 1920
        // portrait view gives frustumRatio 1, vertical bounds ±1 / 0.5625, halfWidth 960 and
        // orthoHalfSize 540.
        val isLandscape = width > height
        val frustumRatio = if (isLandscape) aspectRatio else 1f
        val frustumVertical = if (isLandscape) 1f else aspectRatio
        Matrix.frustumM(perspectiveMatrix, 0, -frustumRatio, frustumRatio, -1f / frustumVertical, 1f / frustumVertical, 1f, 10f)
        halfWidth = (if (isLandscape) viewWidth else viewHeight) / 2
        val size = (if (isLandscape) viewHeight else viewWidth) / 2
        orthoHalfSize = size
        Matrix.orthoM(orthoMatrix, 0, -size, size, -size, size, 0.1f, 100f)
        Matrix.multiplyMM(finalMatrix, 0, perspectiveMatrix, 0, orthoMatrix, 0)
        if (needsAssetLoad) {
            val loaded = timeline.initialize(context.assets, frustumRatio, halfWidth, orthoHalfSize)
            needsAssetLoad = !loaded
        }
        // After each resize the timeline snaps to its start when empty, and otherwise to its end.
        if (amplitudeCount <= 0) resetPlayback()
        else startPlayback()
    }

    private fun handleEnd(forward: Boolean): Boolean {
        // Applies only outside recording or in EditMode.NONE. Moving back at index 0 or below
        // snaps to the start, and moving forward past the last amplitude snaps to the end. A
        // return of true tells the caller to skip the scroll.
        if (!isRecording || recordingMode == EditMode.NONE) {
            if (!forward && timeline.getCenterIndex() <= 0) {
                resetPlayback()
                return true
            }
            if (forward && timeline.getCenterIndex() > timeline.getAmplitudeCount() - 1) {
                startPlayback()
                return true
            }
        }
        return false
    }

    fun startPlayback() {
        if (isRecording) return
        finishRecording(true)
        timeline.scrollToEnd()
    }

    fun resetPlayback() {
        finishRecording(true)
        timeline.scrollToStart()
    }

    fun startRecording(isRecording: Boolean, recordingType: EditMode): Boolean {
        // APPEND with no amplitudes is refused and leaves all state untouched. Otherwise, progress
        // 1 and isReady keep applyDecay and the unforced finishRecording from stopping the
        // session.
        if (recordingType == EditMode.APPEND && !timeline.hasAmplitudes()) return false
        this.isRecording = isRecording
        recordingMode = recordingType
        if (isRecording && timeline.hasAmplitudes()) {
            timeline.scrollToStart()
        }
        reversed = false
        progress = 1f
        isReady = true
        isActive = true
        previousTimeSeconds = 0f
        startTimeNanos = System.nanoTime()
        return true
    }

    fun resetState() {
        isReady = false
        isActive = false
        isRecording = false
        progress = 0f
    }

    fun reset(force: Boolean) {
        resetState()
        finishRecording(true)
        needsAssetLoad = true
        timeline.release()
    }

    fun applyTheme(attributes: TimelineViewGLSurfaceView.Attributes?) {
        attributes ?: return
        // themeColor is read only in onSurfaceCreated, so a new theme changes the clear colour
        // only when the surface is recreated.
        themeColor = attributes.getBackgroundColor()
        timeline.applyAttributes(attributes)
    }

    fun setViewSize(width: Int, height: Int) {
        // Sets only the sizes used by the drag and decay math; setupViewport overwrites them on
        // the next surface change.
        viewWidth = width.toFloat()
        viewHeight = height.toFloat()
        aspectRatio = viewWidth / viewHeight
    }

    override fun refresh() {
        if (isRecording && isActive && isReady && recordingMode != EditMode.NONE) {
            amplitudeSource?.let { source ->
                timeline.recordAmplitude(recordingMode, source.getAmplitude())
            }
        }
    }

    override fun onRecordingRequested() {
        reversed = false
        isReady = true
        isActive = true
        callback.requestRedraw()
    }

    override fun onCenterIndexChanged(index: Int) {
        progressListener?.onProgress(index)
    }

    fun onDrag(distance: Float) {
        // Drag distance as a fraction of view width, scaled by aspect ratio; only steps above 0.05
        // count. Negative distance means forward, and a change of direction ends the current
        // motion and restarts progress from 0. Example: width 1080, aspect 0.5625 and distance
        // -200 give about 0.104, a forward step.
        val delta = abs(distance) / viewWidth * aspectRatio
        if (delta > 0.05f) {
            val forward = distance < 0
            if (forward != reversed) {
                finishRecording(true)
                progress = 0f
                reversed = forward
            }
            addProgress(delta)
        }
    }

    fun isStopped() = !isReady || !isActive

    fun getPosition() = timeline.getCenterIndex()

    fun clearAmplitudes() = timeline.reset()

    override fun isRecording() = isRecording

    fun isActive() = isActive

    fun isRecordingStarted() = isRecording

    fun isReady() = isReady

    fun getRecordingMode() = recordingMode

    fun isSampleValid(index: Int) = timeline.isAtEnd(index)

    fun isAppendMode() = recordingMode == EditMode.APPEND

    fun seekTo(index: Int) {
        finishRecording(true)
        timeline.scrollBy(index)
    }

    fun scrollBy(distance: Float) {
        // Unforced, so it ends motion only once progress has run out. The distance is then
        // scrolled as a fraction of view width.
        if (isActive) finishRecording()
        advanceTimeline(distance / viewWidth)
    }

    fun isCacheReady() = timeline.isReady()

    fun requestScreenshot(result: (Bitmap) -> Unit) {
        // A second request while one is pending is ignored; the capture happens at the end of the
        // next onDrawFrame.
        if (screenshotRequested) return
        screenshotCallback = result
        screenshotRequested = true
        this.callback.onPlaybackComplete()
    }

    fun loadAmplitudes(
        amplitudes: List<Float>,
        replace: Boolean,
        start: Int,
        end: Int,
        recordingType: EditMode
    ) = timeline.setAmplitudes(amplitudes, replace, start, end, recordingType)

    fun restoreState(state: TimelineViewGLSurfaceView.SavedState) {
        timeline.setState(state)
    }

    fun setAmplitudeSource(source: AmplitudeCatcher?) {
        amplitudeSource = source
    }

    fun setProgressListener(listener: CenterIndexListener?) {
        progressListener = listener
    }

    override fun onDrawFrame(gl: GL10?) {
        // Motion is applied before drawing and the unforced stop check after it. The screenshot
        // comes last, so it reads the finished frame.
        applyDecay()
        advanceFrame()
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
        Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, -3f, 0f, 0f, 0f, 0f, 1f, 0f)
        Matrix.multiplyMM(mvpMatrix, 0, frustumMatrix, 0, viewMatrix, 0)
        timeline.draw(mvpMatrix, finalMatrix)
        finishRecording()
        takeScreenshot(gl)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        setupViewport(width, height)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(
            Color.red(themeColor) / 255f,
            Color.green(themeColor) / 255f,
            Color.blue(themeColor) / 255f,
            1f
        )
    }
}
