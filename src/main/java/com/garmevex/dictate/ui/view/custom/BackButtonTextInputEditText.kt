/*
 * Edit text that intercepts the back key before the input method receives it. It re-dispatches the
 * key to itself and notifies an optional listener.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent

import com.google.android.material.textfield.TextInputEditText

class BackButtonTextInputEditText(context: Context, attributeSet: AttributeSet?) : TextInputEditText(context, attributeSet) {
    private var backListener: DoneListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // The key action is not checked, so both down and up back events take this path.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            dispatchKeyEvent(event)
            backListener?.onDone()
        }
        return super.onKeyPreIme(keyCode, event)
    }

}
