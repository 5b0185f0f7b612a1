/*
 * TextView that draws a pill-shaped background behind its text, sized to whatever the view
 * measures. Each onMeasure rebuilds a rectangle path between two circle centres placed one radius
 * in from each side. onDraw fills the path and the two end circles with the styled colour, then
 * lets TextView draw the text on top. The radius is recalculated as half the height, so the styled
 * radius matters only until the first measure with a positive height.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

import com.garmevex.dictate.StyleableAttrs

class IncludeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : TextView(context, attrs) {

    private var pillColor: Int = 0
    private var pillRadius: Float = 0f
    private var pillPath: Path? = null
    private var centerY = 0f

    private val pillPaintLazy: Lazy<Paint> = lazy(PillPaintFactory)
    private var leftCenterX = 0f
    private var rightCenterX = 0f

    private var lastHeight: Float = 0f
    private var defaultHeight = 0

    init {
        readAttributes(attrs)
    }

    /**
     * For width 120 and height 40: radius 20, circle centres at x 20 and 100, rectangle from 20 to
     * 100, centerY 20.
     */
    private fun updatePillPath(width: Float, height: Float) {
        // A zero or negative height keeps the previous path and radius.
        if(height <= 0) return

        pillRadius = height / 2f
        leftCenterX = pillRadius
        rightCenterX = width - pillRadius

        // One path object is reused across measures and only reset, so no new path is allocated on
        // each pass.
        if (pillPath == null) {
            pillPath = Path()
        } else {
            pillPath?.reset()
        }

        pillPath?.addRect(leftCenterX, 0f, rightCenterX, height, Path.Direction.CW)
        centerY = pillRadius

    }

    private fun readAttributes(attrs: AttributeSet) {
        val styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.IncludeTextView)
        pillColor = styledAttributes.getColor(0, 0)
        pillRadius = styledAttributes.getDimension(1, 0f)
        styledAttributes.recycle()

        val heightAttributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.layout_height))
        // Serves as the fallback height only when measuredHeight is not positive.
        defaultHeight = heightAttributes.getDimensionPixelSize(0, ViewGroup.LayoutParams.WRAP_CONTENT)
        heightAttributes.recycle()

        pillPaint.color = pillColor
        pillPaint.isAntiAlias = true

    }

    override fun onDraw(canvas: Canvas) {
        pillPath?.let {
            canvas?.drawPath(it, pillPaint)
        }

        canvas?.drawCircle(leftCenterX, centerY, pillRadius, pillPaint)
        canvas?.drawCircle(rightCenterX, centerY, pillRadius, pillPaint)
        // The parent draws last, so the text paints over the pill.
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val currentWidth = measuredWidth.toFloat()
        val currentHeight = measuredHeight.toFloat()

        if(currentHeight <= 0) {
            val fallbackHeight = defaultHeight.toFloat()
            if(fallbackHeight != currentHeight) {
                lastHeight = fallbackHeight
                updatePillPath(currentWidth, fallbackHeight)
            }
        } else {
            if (currentHeight != lastHeight) {
                lastHeight = currentHeight
                updatePillPath(currentWidth, currentHeight)
            }
        }

        // Runs again on every measure; a non-positive height makes it return without changes.
        updatePillPath(currentWidth, currentHeight)
    }

    private val pillPaint: Paint
        get() = pillPaintLazy.value

    private object PillPaintFactory : () -> Paint {
        override fun invoke(): Paint {
            return Paint()
        }
    }
}
