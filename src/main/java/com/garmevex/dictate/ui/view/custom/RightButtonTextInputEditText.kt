/*
 * Adds a listener that treats touches in the right-hand padding strip, which includes any end
 * drawable, as a button press.
 */
package com.garmevex.dictate.ui.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.google.android.material.textfield.MaterialAutoCompleteTextView

open class RightButtonTextInputEditText(context: Context, attrs: AttributeSet?) : InstantAutoCompleteTextView(context,
	attrs) {

	@SuppressLint("ClickableViewAccessibility")
	fun setOnRightButtonClickListener(onClicked: (MaterialAutoCompleteTextView) -> Unit) {
		setOnTouchListener { v, event ->
			if (v is RightButtonTextInputEditText && event.x
				>= v.width - v.totalPaddingRight) {
				// Every touch in that strip is consumed, but onClicked fires only on ACTION_UP.
				// Touches elsewhere return false and reach normal editing.
				if (event.action == MotionEvent.ACTION_UP) {
					onClicked(this)
				}

				return@setOnTouchListener true
			}

			return@setOnTouchListener false
		}
	}
}
