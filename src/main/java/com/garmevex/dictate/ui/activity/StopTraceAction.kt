/*
 * Callable that stops the given Firebase Performance trace when invoked.
 */
package com.garmevex.dictate.ui.activity

import com.google.firebase.perf.metrics.Trace

internal class StopTraceAction(private val trace: Trace) : (() -> Unit) {

    override fun invoke() {
        trace.stop()
    }
}
