/*
 * Rich text editor that reports each intercepted touch event to an optional callback.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import jp.wasabeef.richeditor.RichEditor

class CustomRichEditor(
    context: Context?,
    attr: AttributeSet?

) : RichEditor(context, attr) {

    var customRichEditorCallback: EditorListener? = null

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // The callback runs first and has no effect on the value returned by the parent's
        // interception.
        customRichEditorCallback?.onEditorEvent(this)
        return super.onInterceptTouchEvent(event)
    }
}
