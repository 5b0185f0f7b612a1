/*
 * Adapts a Kotlin lambda to View.OnTouchListener, passing the view and event straight through and
 * returning the lambda's result as the consumed flag.
 */
package com.garmevex.dictate.ui.fragment

import android.view.MotionEvent
import android.view.View

internal class TouchListenerAdapter(
    private val handler: (View, MotionEvent) -> Boolean,
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return handler(v, event)
    }
}
