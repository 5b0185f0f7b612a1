package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class NoScrollRecyclerView constructor(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {

    // Move events are consumed here so the list cannot be scrolled by touch
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only move events are swallowed, so down and up still reach items and taps work. A null
        // event is reported as consumed.
        return ev?.let {
            if (it.action == MotionEvent.ACTION_MOVE) {
                true
            } else super.dispatchTouchEvent(ev)
        } ?: true
    }
}
