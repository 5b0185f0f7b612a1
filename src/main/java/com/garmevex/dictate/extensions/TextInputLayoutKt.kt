/*
 * Helpers for views and text fields. getCornerDistance measures how far a point lies from a view's
 * nearest corner. The TextInputLayout extensions read and write the inner EditText and do nothing
 * when it is absent.
 */
package com.garmevex.dictate.extensions

import android.view.View
import com.google.android.material.textfield.TextInputLayout

fun getCornerDistance(view: View?, x: Int, y: Int): Int {
            return if (view == null) {
            0
            }
            else {
            // x and y are relative to the view: adding left and top and then subtracting them
            // gives back x and y, and right minus cappedX is the width minus x. Example: a 100x50
            // view with x 10 and y 10 gives corner distances of 14, 90, 41 and 98, so 14 is
            // returned.
            val cappedX = x + view.left
            val cappedY = y + view.top
            val xName = cappedX - view.left
            val yFromTop = cappedY - view.top
            val topLeftDistance = Math.hypot(xName.toDouble(), yFromTop.toDouble()).toInt()
            val xFromRight = view.right - cappedX
            val topRightDistance =
            Math.hypot(xFromRight.toDouble(), yFromTop.toDouble()).toInt()
            val yFromBottom = view.bottom - cappedY
            val bottomLeftDistance =
            Math.hypot(xName.toDouble(), yFromBottom.toDouble()).toInt()
            val bottomRightDistance =
            Math.hypot(xFromRight.toDouble(), yFromBottom.toDouble()).toInt()
            val list = listOf<Int>(
            topLeftDistance,
            topRightDistance,
            bottomLeftDistance,
            bottomRightDistance
            )
            list.minOrNull() ?: 0
            }
            }

fun TextInputLayout.getText() : String? = this.editText?.text?.toString()
fun TextInputLayout.setText(text: String?) {
    this.editText?.setText(text)
}
fun TextInputLayout.setSelection(index: Int) {
    this.editText?.setSelection(index)
}
