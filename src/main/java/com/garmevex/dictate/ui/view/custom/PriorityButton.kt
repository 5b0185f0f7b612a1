/*
 * Draws three stacked dots over an image button to show a priority level, with the number and
 * colour of lit dots chosen per level. Dot radius, spacing and the four colours come from styled
 * attributes. These must be read before the paints are built, because each paint copies its
 * colour, and the per-level paint sets are then built lazily from those paints. Layout records the
 * centre, drawing picks a paint set from priority, and setting priority redraws. Geometry and
 * colours are also carried through instance state in SavedState.
 */
package com.garmevex.dictate.ui.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import com.garmevex.dictate.StyleableAttrs

class PriorityButton(context: Context, attributeSet: AttributeSet?) :
    AppCompatImageButton(context, attributeSet) {

    /**
     * Vertical distance between dot centres; it defaults to the radius when the attribute is
     * absent.
     */
    private var ballSpacing: Float = 0f
    private var centerY: Float = 0f
    private var centerX: Float = 0f

    /**
     * Changing the level calls invalidate, so onDraw repaints the dots with the new paint set.
     */
    var priority: ButtonPriority = ButtonPriority.NORMAL
        set(value) {
            field = value
            invalidate()
        }

    private var ballRadius = 10f
    private var disableColor = Color.GRAY
    private var normalColor = Color.BLACK
    private var highColor = Color.BLACK
    private var urgentColor = Color.BLACK

    init {
        readAttributes(attributeSet)
        initPaints()
    }

    private lateinit var disableBallPaint: Paint
    private lateinit var normalBallPaint: Paint
    private lateinit var highBallPaint: Paint
    private lateinit var urgentBallPaint: Paint

    private fun initPaints() {
        disableBallPaint = Paint().apply {
            isAntiAlias = true
            color = disableColor
        }
        normalBallPaint = Paint().apply {
            isAntiAlias = true
            color = normalColor
        }
        highBallPaint = Paint().apply {
            isAntiAlias = true
            color = highColor
        }
        urgentBallPaint = Paint().apply {
            isAntiAlias = true
            color = urgentColor
        }
    }

    @SuppressLint("Recycle")
    private fun readAttributes(attributeSet: AttributeSet?) {
        attributeSet?.let {
            context.obtainStyledAttributes(it, StyleableAttrs.PriorityButton)?.let {
                ballRadius = it.getDimension(4, ballRadius)
                // Read after ballRadius so a missing spacing attribute falls back to the radius
                // just read, not the default 10.
                ballSpacing = it.getDimension(0, ballRadius)

                disableColor = it.getColor(1, disableColor)
                normalColor =
                    it.getColor(3, normalColor)
                highColor = it.getColor(2, highColor)
                urgentColor =
                    it.getColor(5, urgentColor)

                it.recycle()
            }
        }
    }

    /**
     * Index order matches the when in onDraw: NONE uses only the disabled paint, NORMAL lights the
     * bottom dot, HIGH the lower two and URGENT all three. It is lazy so the paints exist by the
     * first draw.
     */
    private val priorityColors: Array<Colors> by lazy {
        arrayOf(
            Colors(
                disableBallPaint,
                disableBallPaint,
                disableBallPaint,
            ),
            Colors(
                disableBallPaint,
                disableBallPaint,
                normalBallPaint,
            ),
            Colors(
                disableBallPaint,
                highBallPaint,
                highBallPaint,
            ),
            Colors(
                urgentBallPaint,
                urgentBallPaint,
                urgentBallPaint,
            ),
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas?.apply {
            val colors = when (priority) {
                ButtonPriority.NONE -> priorityColors[0]
                ButtonPriority.NORMAL -> priorityColors[1]
                ButtonPriority.HIGH -> priorityColors[2]
                ButtonPriority.URGENT -> priorityColors[3]
            }

            // Example: height 60 and spacing 15 put the dot centres at y 15, 30 and 45.
            drawCircle(centerX, centerY - ballSpacing, ballRadius, colors.firstColor)
            drawCircle(centerX, centerY, ballRadius, colors.secondColor)
            drawCircle(centerX, centerY + ballSpacing, ballRadius, colors.thirdColor)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The centre is updated on every layout, so the dots stay centred when the view is
        // resized.
        centerX = width / 2f
        centerY = height / 2f
    }

    /**
     * Hands the superclass its own part of the state first, then copies back the dot geometry and
     * colours.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        val savedState = state as SavedState

        super.onRestoreInstanceState(savedState.superState)

        disableColor = savedState.disableColor
        normalColor = savedState.normalColor
        highColor = savedState.highColor
        urgentColor = savedState.urgentColor
        ballRadius = savedState.radius
        centerX = savedState.centerX
        centerY = savedState.centerY
        ballSpacing = savedState.ballSpacing
    }

    override fun onSaveInstanceState(): Parcelable? {
        val parcelable = super.onSaveInstanceState()

        // When the superclass saves nothing, nothing is saved here either and null is returned.
        return parcelable?.let { superState ->
            val savedState = SavedState(superState)
            savedState.apply {
                disableColor = this@PriorityButton.disableColor
                normalColor = this@PriorityButton.normalColor
                highColor = this@PriorityButton.highColor
                urgentColor = this@PriorityButton.urgentColor
                radius = this@PriorityButton.ballRadius
                centerX = this@PriorityButton.centerX
                centerY = this@PriorityButton.centerY
                ballSpacing = this@PriorityButton.ballSpacing
            }
        }
    }

    /**
     * Parcel state for the dot geometry and colours, wrapping the superclass state.
     */
    class SavedState : View.BaseSavedState {

        var disableColor = Color.GRAY
        var normalColor = Color.BLACK
        var highColor = Color.BLACK
        var urgentColor = Color.BLACK

        var radius = 0f
        var centerX = 0f
        var centerY = 0f
        var ballSpacing = 0f

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one order without
         * the other would shift every later value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            disableColor = parcel.readInt()
            normalColor = parcel.readInt()
            highColor = parcel.readInt()
            urgentColor = parcel.readInt()
            radius = parcel.readFloat()
            centerX = parcel.readFloat()
            centerY = parcel.readFloat()
            ballSpacing = parcel.readFloat()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel?.apply {
                writeInt(disableColor)
                writeInt(normalColor)
                writeInt(highColor)
                writeInt(urgentColor)
                writeFloat(radius)
                writeFloat(centerX)
                writeFloat(centerY)
                writeFloat(ballSpacing)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup
             * requires.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(source: Parcel): SavedState = SavedState(source)

                override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
            }
        }
    }
}
