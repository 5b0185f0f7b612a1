package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

class KeyboardEditText(context: Context, attributeSet: AttributeSet?) : AppCompatEditText(context, attributeSet) {
    var listener: KeyboardEditText.OnKeyboardDismissListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // The listener is notified only on release, so it fires once per back press.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            listener?.onKeyboardDismiss(this)
        }
        // The event then gets default pre-IME handling, whose result decides whether the IME
        // still receives it.
        return super.onKeyPreIme(keyCode, event)
    }

    fun interface OnKeyboardDismissListener {
        fun onKeyboardDismiss(editText: KeyboardEditText)
    }
}
