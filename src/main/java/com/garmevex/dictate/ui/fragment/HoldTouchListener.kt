/*
 * Drives press-and-hold seeking on the timeline buttons: a down event seeks once and starts a
 * Handler loop that repeats the seek every delayMillis, and an up or cancel event stops that loop.
 * The Ref holders carry the handler, runnable, released flag and repeat count, so HoldSeekAction
 * and HoldRepeatRunnable can read them and this listener can reset them.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Handler
import android.view.MotionEvent
import android.view.View
import com.garmevex.dictate.ViewIds
import io.tpro.timelineview.TimelineViewGLSurfaceView
import kotlin.jvm.internal.Ref

internal class HoldTouchListener(
    val fragment: RecorderFragment,
    val downHandler: Ref.ObjectRef<Handler?>,
    val repeatRunnable: Ref.ObjectRef<Runnable?>,
    val released: Ref.BooleanRef,
    val repeatCount: Ref.IntRef,
    val threshold: Int,
    val baseStep: Int,
    val acceleratedStep: Int,
    val delayMillis: Long
) {
    fun onHoldTouch(view: View, event: MotionEvent): Boolean {
        val timelineView = fragment.requireView().findViewById<TimelineViewGLSurfaceView>(ViewIds.timelineView)!!
        // While recording or blocked, events are consumed without seeking or touching the hold
        // state.
        if (timelineView.isRecording || fragment.isHoldBlocked) return true
        fragment.isHolding = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                released.element = false
                val action = HoldSeekAction(this, view)
                action.seek()
                downHandler.element = Handler()
                repeatRunnable.element = HoldRepeatRunnable(this, action)
                downHandler.element?.postDelayed(repeatRunnable.element!!, delayMillis)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                downHandler.element?.removeCallbacks(repeatRunnable.element!!)
                downHandler.element = null
                repeatRunnable.element = null
                released.element = true
                // Resetting the count makes the next hold start at the base step again.
                repeatCount.element = 0
            }
        }
        return true
    }
}
