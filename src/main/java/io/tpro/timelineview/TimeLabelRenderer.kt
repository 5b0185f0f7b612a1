/*
 * Lays out ten time labels at evenly spaced slots across a span of twice the preview width and
 * scrolls them as a repeating strip. Each slot keeps an offset, a label index counted in seconds,
 * its text and half its measured width. Scrolling shifts every offset, and a slot that crosses one
 * edge wraps to the other end with its index moved by ten. Text is formatted as MM:SS or HH:MM:SS,
 * cached as ASCII bytes, and drawn through TextRenderer from copies of the slot arrays.
 * setTextSize must come before initialize, and initialize before scrolling or drawing.
 */
package io.tpro.timelineview

import android.content.res.AssetManager
import io.tpro.timelineview.TextRenderer
import java.util.Locale

class TimeLabelRenderer(callback: TimelineCallback) {

    private var textSize = 0
    /**
     * Distance between neighbouring slots: 2 * previewWidth / 10, so 108 for a preview width of
     * 540.
     */
    private var stepWidth = 0f
    private var startX = 0f
    private var startY = 0f
    /**
     * Length of the whole strip; it equals scrollThreshold, so a slot moved by one cycle lands
     * back inside the span.
     */
    private var cycleLength = 0f
    private var scrollThreshold = 0f
    /**
     * Set to previewWidth and subtracted in scrollTo, which places index 0 midway across the span.
     */
    private var originOffset = 0f
    private var labelOffset = 0f
    private var renderer: TextRenderer? = null
    /**
     * Set to endIndex / 10 at the end of every scrollTo; shiftOffsets moves it by one per wrapped
     * slot, and applyState overwrites it.
     */
    var index = 0
        private set
    private var textPadding = 20

    /**
     * Slot positions measured from the start of the span; after a shift of at most one cycle they
     * lie in (0, cycleLength].
     */
    val offsets = FloatArray(MAX_LABELS)
    private val prevOffsets = FloatArray(MAX_LABELS)
    val labels = arrayOfNulls<String>(MAX_LABELS)
    private val prevLabels = arrayOfNulls<String>(MAX_LABELS)

    /**
     * Half of each label's measured width minus 4, used by draw to centre the text on its slot.
     */
    val labelOffsets = FloatArray(MAX_LABELS)
    private val prevLabelOffsets = FloatArray(MAX_LABELS)

    /**
     * Seconds value shown by each slot; a negative value yields an empty label.
     */
    val indices = IntArray(MAX_LABELS)
    private var color = floatArrayOf(1f,1f,1f,1f)


    /**
     * Every character that encodeDigits accepts; any other character fails the !! lookup with a
     * NullPointerException.
     */
    private val digitCodes: HashMap<Char, Byte> = hashMapOf('0' to 0x30.toByte(), '1' to 0x31.toByte(), '2' to 0x32.toByte(), '3' to 0x33.toByte(), '4' to 0x34.toByte(), '5' to 0x35.toByte(), '6' to 0x36.toByte(), '7' to 0x37.toByte(), '8' to 0x38.toByte(), '9' to 0x39.toByte(), ':' to 0x3A.toByte())
    // Label index -> ASCII bytes of its formatted time string
    private val encodedLabels: HashMap<Int, ByteArray> = HashMap()


    private fun decodeBytes(bytes: ByteArray): String = bytes.toString(Charsets.UTF_8)

    /**
     * Example: 3725 gives hours 1, minutes 2, seconds 5, so "01:02:05"; 75 gives "01:15". Negative
     * input yields an empty string.
     */
    private fun formatTime(durationInSeconds: Int): String {
        if (durationInSeconds < 0) {
            return ""
        }
        val hours = durationInSeconds / 3600
        val minutes = (durationInSeconds % 3600) / 60
        val seconds = (durationInSeconds % 60)
        return if (hours > 0) {
            String.format(Locale.ROOT, HOURS_TIME_FORMAT, hours, minutes, seconds)
        } else {
            String.format(Locale.ROOT, MINUTES_TIME_FORMAT, minutes, seconds)
        }
    }

    @Throws(IllegalStateException::class)
    private fun encodeDigits(s: String): ByteArray {
        val len = s.length
        return if (len == 8 || len == 5) {
            val bytes = ByteArray(len)
            for (i in (0 until len)) {
                bytes[i] = digitCodes[s[i]]!!
            }
            bytes
        } else {
            throw IllegalStateException()
        }
    }

    /**
     * Pre-encodes 0 to 1999 seconds, all under an hour and so all 5-character MM:SS; larger
     * indices are encoded on first use by the lookups below.
     */
    private fun buildCache() {
        encodedLabels.clear()
        for (i in 0 until 2000) {
            encodedLabels[i] = encodeDigits(formatTime(i))
        }
    }

    @Throws(IllegalStateException::class)
    private fun setColor(providedColor: FloatArray) =
        when {
            providedColor.size < 4 -> throw IllegalStateException("Color should have 4 values")
            else -> {
                this.color = providedColor
            }
        }


    /**
     * Puts slot i back at index i and offset i * stepWidth; index is set to 5 here, but scrollTo
     * replaces it afterwards.
     */
    private fun resetIndices() {
        index = 5
        for (i in 0 until MAX_LABELS) {
            indices[i] = i
            offsets[i] = stepWidth * i
        }
    }

    /**
     * Rebuilds every slot from its default index and offset, refreshing text and half-width;
     * reset() then scrolls back to index 0.
     */
    fun updateLabels() {
        for (i in 0 until MAX_LABELS){
            indices[i] = i
            offsets[i] = stepWidth * i
            val labelIndex = indices[i]
            // Decodes cached bytes when present; otherwise formats the text and stores its bytes,
            // so measureWidth below finds an entry for any non-negative index.
            labels[i] =
                if (labelIndex < 0) {
                    ""
                } else {
                    encodedLabels[labelIndex]?.let {
                        decodeBytes(it)
                    } ?: run {
                        val labelString = formatTime(labelIndex)
                        encodedLabels[labelIndex] = encodeDigits(labelString)
                        labelString
                    }
                }
            renderer?.measureWidth(encodedLabels[labelIndex])?.let {
                labelOffsets[i] = it.toFloat() / 2 - 4
            }
        }
        reset()
    }

    /**
     * Snapshots the live arrays first and draws only from the copies.
     */
    fun draw(orthMatrix: FloatArray) {
        System.arraycopy(labels, 0, prevLabels, 0, prevLabels.size)
        System.arraycopy(offsets, 0, prevOffsets, 0, prevOffsets.size)
        System.arraycopy(labelOffsets, 0, prevLabelOffsets, 0, prevLabelOffsets.size)
        renderer?.setColorAndMatrix(color, orthMatrix)
        for (i in 0 until MAX_LABELS) {
            // The text centre falls at -previewWidth + offset: startX adds stepWidth, labelOffset
            // removes stepWidth + 4, and the label's offset adds back 4 after removing half the
            // width.
            renderer?.drawText(
                prevLabels[i],
                startX + prevOffsets[i] - prevLabelOffsets[i] - labelOffset,
                startY
            )
        }
        renderer?.flush()
    }


    /**
     * Only sets index; slot offsets, indices and labels stay as they are until the next scroll or
     * update.
     */
    fun applyState(state: TimelineViewGLSurfaceView.SavedState) {
        index = state.getEndIndex()
    }

    fun setTextSize(textSize: Int) {
        this.textSize = textSize
    }

    /**
     * Example: previewWidth 540 and previewHeight 270 give stepWidth 108, cycleLength and
     * scrollThreshold 1080, textPadding 29 and startX -432.
     */
    fun initialize(
        assetManager: AssetManager,
        previewWidth: Float,
        previewHeight: Float,
        providedColor: FloatArray
    ) {
        // Runs before reset() below, so the label lookups there hit the cache for small indices.
        buildCache()
        val textRenderer = TextRenderer(assetManager)
        this.renderer = textRenderer
        textRenderer.loadFont(
            FONT_NAME,
            textSize,
            2,
            2
        )
        originOffset = previewWidth
        setColor(providedColor)
        scrollThreshold = 2 * previewWidth
        stepWidth = (2 * previewWidth) / MAX_LABELS
        cycleLength = stepWidth * MAX_LABELS
        textPadding = (29f * previewHeight / 270f).toInt()
        startX = -previewWidth + stepWidth
        // Reads textSize, so setTextSize must come first; otherwise 0 is used.
        startY = previewHeight - textSize - textPadding
        labelOffset = stepWidth + 4
        reset()
    }

    /**
     * Maps endIndex to a distance along the strip: endIndex / 10 slots of stepWidth, minus
     * originOffset. Example with stepWidth 108 and previewWidth 540: endIndex 0 gives target -540,
     * a shift of -0.5. That shift pushes slots 6 to 9 past the end, so they wrap to indices -4 to
     * -1 and show nothing, while 00:00 to 00:05 run from mid-span to its end.
     */
    fun scrollTo(endIndex: Int) {
        var target = (endIndex / MAX_LABELS.toFloat()) * stepWidth - originOffset

        // Removes whole cycles so the final shift stays within one cycle. Example: endIndex 300
        // gives target 2700; two cycles are removed, leaving 540, and every slot's index is raised
        // by 20.
        var loopsTo = 0
        if (target >= cycleLength) {
            do {
                loopsTo++
                target -= cycleLength
            } while (target > cycleLength)
        }
        resetIndices()
        if (loopsTo > 0) {
            val indexSkip = loopsTo * MAX_LABELS
            for (i in 0 until MAX_LABELS){
                indices[i] = indices[i] + indexSkip
                val labelIndex = indices[i]
                labels[i] =
                    if (labelIndex < 0) {
                        ""
                    } else {
                        encodedLabels[labelIndex]?.let {
                            decodeBytes(it)
                        } ?: run {
                            val labelString = formatTime(labelIndex)
                            encodedLabels[labelIndex] = encodeDigits(labelString)
                            labelString
                        }
                    }
                renderer?.measureWidth(encodedLabels[labelIndex])?.let {
                    labelOffsets[i] = it.toFloat() / 2 - 4
                }
            }
            index += indexSkip
        }
        val difference = if (target > 0f) 1 else if (target == 0f) 0 else -1
        shiftOffsets(target / scrollThreshold)

        // Overrides every change made to index above, including the per-wrap steps of
        // shiftOffsets; integer division drops the remainder, so 305 gives 30.
        index = endIndex / MAX_LABELS
    }

    fun reset() {
        scrollTo(0)
    }

    /**
     * value is a fraction of scrollThreshold. A positive value moves slots toward 0 and wraps
     * those reaching 0 or below to the far end with index + 10. A negative value moves them up and
     * wraps those past scrollThreshold back with index - 10. Each slot wraps at most once per
     * call, and zero returns at once without refreshing labels.
     */
    fun shiftOffsets(value: Float) {
        if (value == 0f) return
        if ((value * scrollThreshold) > 0f) {
            for (i in 0 until MAX_LABELS) {
                val calc = offsets[i] - (value * scrollThreshold)
                if (calc <= 0f) {
                    offsets[i] = calc + cycleLength
                    indices[i] = indices[i] + MAX_LABELS
                    index++
                    val labelIndex = indices[i]
                    labels[i] =
                        if (labelIndex < 0) {
                            ""
                        } else {
                            encodedLabels[labelIndex]?.let {
                                decodeBytes(it)
                            } ?: run {
                                val labelString = formatTime(labelIndex)
                                encodedLabels[labelIndex] = encodeDigits(labelString)
                                labelString
                            }
                        }
                    renderer?.measureWidth(encodedLabels[labelIndex])?.let {
                        labelOffsets[i] = it.toFloat() / 2 - 4
                    }
                } else {
                    offsets[i] = calc
                    // Unwrapped slots still get their text and half-width recomputed, since
                    // resetIndices or the cycle skip may have changed their index before this
                    // call.
                    val labelIndex = indices[i]
                    labels[i] =
                        if (labelIndex < 0) {
                            ""
                        } else {
                            encodedLabels[labelIndex]?.let {
                                decodeBytes(it)
                            } ?: run {
                                val labelString = formatTime(labelIndex)
                                encodedLabels[labelIndex] = encodeDigits(labelString)
                                labelString
                            }
                        }
                    renderer?.measureWidth(encodedLabels[labelIndex])?.let {
                        labelOffsets[i] = it.toFloat() / 2 - 4
                    }
                }
            }
        } else {
            for (i in 0 until MAX_LABELS) {
                val calc = offsets[i] - (value * scrollThreshold)
                if (calc > scrollThreshold) {
                    offsets[i] = calc - cycleLength
                    indices[i] = indices[i] - MAX_LABELS
                    index--
                    val labelIndex = indices[i]
                    labels[i] =
                        if (labelIndex < 0) {
                            ""
                        } else {
                            encodedLabels[labelIndex]?.let {
                                decodeBytes(it)
                            } ?: run {
                                val labelString = formatTime(labelIndex)
                                encodedLabels[labelIndex] = encodeDigits(labelString)
                                labelString
                            }
                        }
                    renderer?.measureWidth(encodedLabels[labelIndex])?.let {
                        labelOffsets[i] = it.toFloat() / 2 - 4
                    }
                } else {
                    offsets[i] = calc
                    val labelIndex = indices[i]
                    labels[i] =
                        if (labelIndex < 0) {
                            ""
                        } else {
                            encodedLabels[labelIndex]?.let {
                                decodeBytes(it)
                            } ?: run {
                                val labelString = formatTime(labelIndex)
                                encodedLabels[labelIndex] = encodeDigits(labelString)
                                labelString
                            }
                        }
                    renderer?.measureWidth(encodedLabels[labelIndex])?.let {
                        labelOffsets[i] = it.toFloat() / 2 - 4
                    }
                }
            }
        }
    }

    companion object {
        private const val MAX_LABELS = 10

        private const val FONT_NAME = "Roboto-Regular.ttf"

        private const val HOURS_TIME_FORMAT = "%02d:%02d:%02d"

        private const val MINUTES_TIME_FORMAT = "%02d:%02d"
    }

}
