/*
 * Blocks the calling thread for the given milliseconds, then runs the callback on it.
 */
package com.garmevex.dictate.rules.helper

fun delay(millis: Long = 5000, function: () -> Unit) {
    Thread.sleep(millis)
    function()
}
