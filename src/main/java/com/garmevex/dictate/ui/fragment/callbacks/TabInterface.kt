/*
 * Tells the receiver whether recording is on and how many tasks it has.
 */
package com.garmevex.dictate.ui.fragment.callbacks

interface TabInterface {
    fun setRecording(isRecording: Boolean)
    fun setTaskCount(count: Int)
}
