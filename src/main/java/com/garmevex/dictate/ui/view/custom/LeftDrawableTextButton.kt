/*
 * Draws a button whose text and a left-hand icon are centred together as one group. The spacing,
 * icon size and icon drawable come from styled attributes at construction, and the drawable is
 * rasterised once into a bitmap. onDraw then shifts the whole canvas right by half the
 * icon-plus-spacing width, lets the button draw its text, and paints the bitmap just left of the
 * text.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.content.res.AppCompatResources
import com.garmevex.dictate.StyleableAttrs
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

class LeftDrawableTextButton(context: Context, attributeSet: AttributeSet) :
    AppCompatButton(context, attributeSet) {

    private var spacing = 0

    private var iconSize = 0

    private var iconBitmap: Bitmap? = null

    private val iconBounds = Rect()

    init {
        loadAttributes(attributeSet)
    }

    private fun loadAttributes(attributeSet: AttributeSet) {
        val typedArray =
            context.obtainStyledAttributes(attributeSet, StyleableAttrs.LeftDrawableTextButton)

        spacing = typedArray.getDimensionPixelSize(
            0,
            0
        )
        iconSize = typedArray.getDimensionPixelSize(
            1, 0
        )
        // With no icon attribute the id is 0, so the lookup below fails inside the try, and
        // iconBitmap stays null so only text is drawn.
        val icon = typedArray.getResourceId(2, 0)

        try {
            val iconDrawable: Drawable = AppCompatResources.getDrawable(context, icon)!!
            iconBitmap = Bitmap.createBitmap(
                iconDrawable.intrinsicWidth,
                iconDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
            )?.also {
                val canvas = Canvas(it)
                iconDrawable.setBounds(0, 0, canvas.width, canvas.height)
                iconDrawable.draw(canvas)
            }
        } catch (ex: Exception) {
            LoggerDelegate.emitter?.invoke(ex)
        }
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // Example: width 200, text 80, iconSize 24 and spacing 8 give an offset of 16 and an icon
        // at 28..52 before translation. After the shift the icon spans 44..68 and the text starts
        // at 76, which centres the 112 px group.
        val offset = (iconSize + spacing) / 2
        canvas.apply {
            save()
            translate(offset.toFloat(), 0f)
            super.onDraw(this)

            iconBitmap?.let {
                val textLength = paint.measureText(text.toString())
                val right = (this@LeftDrawableTextButton.width / 2f - textLength / 2f) - iconSize - spacing
                val left = right
                val top = (this@LeftDrawableTextButton.height / 2) - iconSize / 2
                val bottom = top + iconSize

                val rect = iconBounds.apply {
                    set(left.toInt(), top, right.toInt() + iconSize, bottom)
                }
                drawBitmap(it, null, rect, null)
            }
            restore()
        }
    }
}
