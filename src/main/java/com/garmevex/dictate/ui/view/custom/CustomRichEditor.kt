package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

class CustomRichEditor(
    context: Context?,
    attr: AttributeSet?

) : k.a.a.a(context, attr) {

    var customRichEditorCallback: EditorListener? = null

    /**
     * Notifies the callback on every intercept check, before the superclass decides whether to
     * intercept.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        customRichEditorCallback?.onEditorEvent(this)
        return super.onInterceptTouchEvent(event)
    }
}
