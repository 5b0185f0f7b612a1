/*
 * Hosts a timeline renderer on an OpenGL ES 2.0 surface and forwards the public API to it: loading
 * amplitudes, recording, playback, seeking and clearing, each followed by a render request. Calls
 * that change playback refuse to run while isRecording is true and return false. Drawing happens
 * on demand by default. The renderer switches it to continuous through requestRedraw and back
 * through onRecordingFinished. Horizontal touches become scrolls or drags, and saved state carries
 * the renderer's centre index and visible count across view recreation.
 */
package io.tpro.timelineview

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class TimelineViewGLSurfaceView (context: Context, attrSet: AttributeSet?) : GLSurfaceView(context, attrSet), SurfaceRendererCallback {

    /**
     * Assigned first in init, and every delegating member below depends on it.
     */
    private val renderer: TimelineSurfaceRenderer

    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to measure the gesture length in milliseconds.
     */
    private var downTimeNanos = 0L
    /**
     * X of the previous event, used to compute the incremental scroll on each move.
     */
    private var lastTouchX = 0F
    /**
     * X at ACTION_DOWN, used for the total swipe distance when the finger lifts.
     */
    private var downTouchX = 0F

    /**
     * The typed array is recycled in finally, so it is released even if reading a value throws.
     */
    private fun parseAttributes(attrSet: AttributeSet) : Attributes =
        context.obtainStyledAttributes(attrSet,R.styleable.TimelineViewGLSurfaceView).let { typed ->
            try { Attributes(typed) } finally { typed.recycle() }
        }

    val amplitudeCount:Int get() = renderer.amplitudeCount
    val centerIndex:Int get() = renderer.getPosition()

    var callback: RenderMarker?=null

//    if sampling is started or already taking place
    val isRecording:Boolean get() = renderer.isRecording() && recordingType!=EditMode.NONE

//    a sample index is within valid time range
    fun isInRange(txtIndex:Int):Boolean = renderer.isSampleValid(txtIndex)

//    get type of recording
    val recordingType:EditMode get() = renderer.getRecordingMode()

    fun hasData(): Boolean = renderer.isCacheReady()

//    get bitmap of canvas
    fun captureBitmap(result: (Bitmap)->Unit) = renderer.requestScreenshot(result)

//    set playback parameters
//    if should record start recording
    fun setAmplitudes(amplitudes: List<Float>, shouldRecord: Boolean, start: Int, end: Int, recordingType: EditMode)  {
        // Drops back to on-demand drawing before the new data loads. If recording is requested,
        // startRecording then switches continuous drawing back on.
        onRecordingFinished()
        renderer.loadAmplitudes(amplitudes, shouldRecord, start, end, recordingType)
        requestRender()
        if (shouldRecord) startRecording(shouldRecord,recordingType)
    }

//    start sampling in a given mode
    fun startRecording(shouldRecord: Boolean, recordingType: EditMode): Boolean {
        // Continuous drawing is switched on whether or not the renderer accepted the start.
        val ret =renderer.startRecording(shouldRecord,recordingType)
        requestRedraw()
        return ret
    }

    private var attributes:Attributes?=null

    init {
        renderer = TimelineSurfaceRenderer(context, this)
        setSaveEnabled(true)
        setSaveFromParentEnabled(true)
        // The client version and config chooser are set before setRenderer, which GLSurfaceView
        // requires. The theme is applied with null attributes when no attribute set is given.
        setEGLContextClientVersion(2)
        setEGLConfigChooser(EglConfigChooser{ context })
        setRenderer(renderer)
        renderMode = RENDERMODE_WHEN_DIRTY
        attributes= attrSet?.let{parseAttributes(it)}
        renderer.applyTheme(attributes)
    }

    fun play(): Boolean {
        // Returns false without touching the renderer while recording, so callers can tell the
        // request was refused.
        if (isRecording) return false
        renderer.startPlayback()
        requestRender()
        return true
    }

    fun pausePlayback(): Boolean {
        // Guarded and forwarded exactly like play, including the same renderer call.
        if (isRecording) return false
        renderer.startPlayback()
        requestRender()
        return true
    }

//    jump to specific sample
    fun seekTo(sampleIndex: Int): Boolean {
        if (isRecording) return false
        // The index is passed to the renderer as given. isInRange can test it beforehand.
        renderer.seekTo(sampleIndex)
        requestRender()
        return true
    }

//    remove amplitudes
    fun clearAmplitudes():Boolean {
        if (isRecording) return false
        renderer.clearAmplitudes()
        requestRender()
        return true
    }

//    render only on request
    override fun onRecordingFinished() {
        // Returns to on-demand drawing, so further frames appear only after requestRender.
        this.renderMode=RENDERMODE_WHEN_DIRTY
    }

    override fun onPlaybackComplete() {
        // Requests a single frame to show the finished state.
        requestRender()
    }

//    render continuously
    override fun requestRedraw() {
        // Redraws every frame until onRecordingFinished switches back.
        this.renderMode= RENDERMODE_CONTINUOUSLY
    }

    override fun onPause() {
        // The renderer is reset before the GL thread is paused.
        renderer.reset(true)
        super.onPause()
    }

    override fun onSaveInstanceState(): Parcelable? {
        // No SavedState is produced when the superclass returns null.
        val saved =super.onSaveInstanceState() ?.let { SavedState(it)}
        // Stores the snapshot's centerIndex in startIndex and its visibleCount in endIndex. Both
        // become zero when takeTimeline returns null.
        saved?.copyFrom(renderer.takeTimeline())
        return saved
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Other state types go straight to the superclass. Only SavedState is unwrapped and its
        // indices handed to the renderer.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
        } else {
            super.onRestoreInstanceState(state.superState)
            renderer.restoreState(state)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The renderer learns the new pixel size after the superclass has handled the change.
        renderer.setViewSize(w, h)
    }

    /**
     * Scrolls the timeline while dragging; a short, wide swipe is passed on as a drag.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // ignore all touch events while running
        if (!renderer.isStopped()) return true

        // Every branch returns true, so the view consumes the whole gesture. Events reach this
        // point only while the renderer reports stopped.
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (renderer.isActive()) {
                    return true
                }
                // Positive when the finger moves left. For example, moving from x 400 to 380 gives
                // 20.
                val scrollX = lastTouchX - event.x
                // A jump of more than 150 pixels between two move events is passed on as a drag
                // scaled by 100, so 200 pixels becomes 20000. Smaller moves scroll the timeline
                // directly and redraw once.
                if(abs(scrollX)>150f){
                    renderer.onDrag(scrollX*100)
                } else {
                    if (renderer.isActive()) {
                        renderer.finishRecording(true)
                    }
                    renderer.scrollBy(scrollX)
                    requestRender()
                }
                // Updated after each handled move, so the next delta is measured from here.
                lastTouchX = event.x
            }

            MotionEvent.ACTION_DOWN -> {
                downTimeNanos = System.nanoTime()
                downTouchX = event.x
                lastTouchX = event.x
                // Clears renderer state at the start of a gesture when the renderer reports ready.
                if (renderer.isReady()) renderer.resetState()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Converts nanoseconds to milliseconds.
                val touchDuration = (System.nanoTime() - downTimeNanos) / 1000000
                // A touch shorter than 200 ms that travelled more than 25 pixels becomes a drag.
                // For example, down at x 300 and up at x 250 after 120 ms gives onDrag(50). Slower
                // or shorter touches call finishRecording instead.
                if (touchDuration < 200) {
                    val scrollX = downTouchX - event.x
                    if (abs(scrollX)>25f) {
                        renderer.onDrag(scrollX)
                    }else
                        renderer.finishRecording(true)
                }else
                    renderer.finishRecording(true)
            }
        }
        return true
    }

    //    restart shortcut
    fun refresh() {
        // The recording flag is read before resetState runs.
        val refreshPlay = renderer.isRecording()
        renderer.resetState()
        onRecordingFinished()
        if (!refreshPlay) return
        // Playback restarts only if recording was active and the renderer is either in append mode
        // or reports sample 1 as valid.
        if (renderer.isAppendMode() || renderer.isSampleValid(1))
            pausePlayback()
    }

    //push provider for real-time user amplitudes
    fun setAmplitudeCatcher(catcher: AmplitudeCatcher) = renderer.setAmplitudeSource(catcher)

    /**
     * Registers the listener with the renderer, which decides when it is called.
     */
    fun setCenterAmplitudeUpdate(centerAmplitudeUpdate: CenterIndexListener) = renderer.setProgressListener(centerAmplitudeUpdate)

    /**
     * Theme values read from XML and passed to the renderer in init. The fields are private and
     * exposed only through the getters below.
     */
    data class Attributes(
        private val backgroundColor: Int,
        private val gridColor: Int,
        private val timePickerColor: Int,
        private val amplitudeColor:Int,
        private val timerTextColor:Int,
        private val fontSize:Int,
        private val rulerColor: Int
    ){
        fun getBackgroundColor(): Int = backgroundColor

        fun getGridColor(): Int = gridColor

        fun getTimePickerColor(): Int = timePickerColor

        fun getAmplitudeColor(): Int = amplitudeColor

        fun getTimerTextColor(): Int = timerTextColor

        fun getFontSize(): Int = fontSize

        fun getRulerColor(): Int = rulerColor

        // Each missing color defaults to 0, and so does the font size. The font size is read as a
        // pixel offset, which truncates fractional dimensions.
        constructor(attributes: TypedArray) : this(
            attributes.getColor(R.styleable.TimelineViewGLSurfaceView_backgroundColor,0),
            attributes.getColor(R.styleable.TimelineViewGLSurfaceView_gridColor,0),
            attributes.getColor(R.styleable.TimelineViewGLSurfaceView_timePickerColor,0),
            attributes.getColor(R.styleable.TimelineViewGLSurfaceView_amplitudeColor,0),
            attributes.getColor(R.styleable.TimelineViewGLSurfaceView_timerTextColor,0),
            attributes.getDimensionPixelOffset(R.styleable.TimelineViewGLSurfaceView_fontSize,0),
            attributes.getColor(R.styleable.TimelineViewGLSurfaceView_rulerColor,0),
        )
    }

    /**
     * Carries two ints alongside the superclass state. writeToParcel and the Parcel constructor
     * must keep the same order: startIndex, then endIndex.
     */
    class SavedState : View.BaseSavedState {
        fun getStartIndex() : Int = startIndex

        fun getEndIndex() : Int = endIndex

        private var startIndex = 0
        private var endIndex = 0
        /**
         * Constructor called from [CREATOR]
         */
        constructor(source: Parcel) : super(source) {
            // Read in the same order that writeToParcel writes them.
            startIndex = source.readInt()
            endIndex = source.readInt()
        }

        fun copyFrom(timeline: TimelineSnapshot?){
            this.startIndex=timeline?.centerIndex?:0
            this.endIndex=timeline?.visibleCount?:0
        }

        /**
         * Constructor called when saving the view state
         */
        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(startIndex)
            out.writeInt(endIndex)
        }

        companion object {
            /**
             * Exposed as a static field because Android's Parcelable mechanism looks up CREATOR by
             * reflection.
             */
            @JvmField
            val CREATOR : Parcelable.Creator<SavedState> = object: Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }
}
