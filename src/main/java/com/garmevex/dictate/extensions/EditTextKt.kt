/*
 * Moves an EditText's cursor to the end of its current text.
 */
package com.garmevex.dictate.extensions

import android.widget.EditText

fun EditText.placeCursorToEnd() = this.setSelection(this.text.length)
