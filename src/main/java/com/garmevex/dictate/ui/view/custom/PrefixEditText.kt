/*
 * Draws a prefix string at the left of the field and widens the left padding so typed text starts
 * after it. Setting prefix measures it, creating the drawing paint on first use, then invalidates.
 * onDraw paints the prefix on the first line's baseline.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

class PrefixEditText protected constructor(context: Context) : RightButtonTextInputEditText(context, null) {

	private var prefixPaint: Paint? = null

	private var prefixWidth = 0f
	private var leftPadding = -1

	var prefix: String = ""
		set(value) {
			field = value

			measurePrefix()
			invalidate()
		}

	private fun measurePrefix() {
		if (prefixPaint == null) {
			prefixPaint = Paint()

			//use current size of EditText
			prefixPaint?.textSize = textSize

			//make it look good
			prefixPaint?.isAntiAlias = true
			prefixPaint?.color = Color.BLACK
			prefixPaint?.alpha = 204
		}

		//measure the prefix only once and move the text behind it
		if (leftPadding == -1) {
			var widths = FloatArray(prefix.length)
			paint.getTextWidths(prefix, widths)

			prefixWidth = widths.sum()
			// leftPadding keeps the original padding, used both as the prefix's x position and as
			// the -1 guard. For example, a width of 40 and a padding of 16 give 40 + 16 * 1.25 =
			// 60.
			leftPadding = compoundPaddingLeft

			//set left padding
			setPadding(
				(prefixWidth + leftPadding * 1.25f).toInt(), paddingTop, paddingRight, paddingBottom
			)
		}
	}

	override fun onDraw(canvas: Canvas) {
		super.onDraw(canvas)

		prefixPaint?.let {
			canvas?.drawText(
				prefix, leftPadding.toFloat(), getLineBounds(0, null)
					.toFloat(), it
			)

		}
	}
}
