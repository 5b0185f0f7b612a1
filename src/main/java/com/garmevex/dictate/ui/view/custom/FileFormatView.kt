/*
 * Frame layout that paints a rounded, coloured badge behind its children, with an uppercased
 * format label centred on it. setFormatLabel stores the text, sets the fill colour and measures
 * the text bounds once. dispatchDraw then reuses those bounds to centre the label before the
 * children are drawn on top. The text paint's alpha doubles as a visibility switch, toggled by
 * hideText and showText.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout

import com.garmevex.dictate.StyleableAttrs

import java.util.Locale

class FileFormatView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Paints are built on first use through the factory objects; readStyledAttributes runs in init
     * and already creates the text paint.
     */
    private val textPaintLazy = lazy(TextPaintFactory)
    private val containerPaintLazy = lazy(ContainerPaintFactory)

    private var cornerRadius: Float = 0f
    private var text: String? = null
    private val textBounds = Rect()

    init {
        readStyledAttributes(attrs)
    }

    private fun readStyledAttributes(attrs: AttributeSet) {
        val ta = context.obtainStyledAttributes(attrs, StyleableAttrs.FileFormatView)
        // Index 0 of the styleable array is the corner radius and index 1 is the text size; both
        // default to 0 when absent.
        cornerRadius = ta.getDimension(0, 0f)
        val textSize = ta.getDimension(1, 0f)
        textPaint.apply {
            this.textSize = textSize
        }
        ta.recycle()
    }

    fun hideText() {
        if(textPaint.alpha != 0) {
            textPaint.alpha = 0
            invalidate()
        }
    }

    fun showText() {
        if(textPaint.alpha == 0) {
            // 204 of 255 restores the 80% opacity the factory starts with.
            textPaint.alpha = 204
            invalidate()
        }
    }

    fun setFormatLabel(format: String, color: Int) {
        this@FileFormatView.text = format.uppercase(Locale.getDefault())
        containerPaint.color = color
        // Bounds are measured with the new text here, so dispatchDraw can centre it without
        // measuring on every frame.
        textPaint.getTextBounds(text, 0, text!!.length, textBounds)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas?.let {
            it.save()

            it.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), cornerRadius, cornerRadius, containerPaint)
            text?.let { textString ->
                if(textString.isNotEmpty()) {
                    // Centring example: a width of 100 and a text width of 40 put the left edge at
                    // 50 - 20 = 30; the baseline sits half the text height below the middle.
                    it.drawText(textString,
                        (width / 2f) - (textBounds.width() / 2f),
                        height / 2f + textBounds.height() / 2f,
                        textPaint)
                }
            }
            it.restore()
        }

        super.dispatchDraw(canvas)
    }

    private val textPaint: Paint
        get() = textPaintLazy.value

    private val containerPaint: Paint
        get() = containerPaintLazy.value

    private object TextPaintFactory : () -> Paint {
        override fun invoke(): Paint = Paint().apply {
            isAntiAlias = true
            color = Color.WHITE
            alpha = 204
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }
    }

    private object ContainerPaintFactory : () -> Paint {
        override fun invoke(): Paint = Paint().apply {
            isAntiAlias = true
        }
    }
}
