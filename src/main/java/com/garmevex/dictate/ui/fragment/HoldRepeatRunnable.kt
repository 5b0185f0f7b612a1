package com.garmevex.dictate.ui.fragment

// Repeats the seek for as long as the button stays held.
internal class HoldRepeatRunnable(
    private val holdTouch: HoldTouchListener,
    private val action: HoldSeekAction
) : Runnable {
    override fun run() {
        action.seek()
        // Reposts itself only while a handler is set; release clears it, so the repeating stops.
        holdTouch.downHandler.element?.postDelayed(this, holdTouch.delayMillis)
    }
}
