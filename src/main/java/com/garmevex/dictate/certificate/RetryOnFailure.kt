/*
 * Handles a failed attempt by optionally logging it, pausing, counting it, and then either
 * rerunning the shared action or giving up. The counter and the action sit in Ref holders, so
 * several callers can share them.
 */
package com.garmevex.dictate.certificate

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import kotlin.jvm.internal.Ref

class RetryOnFailure(
    private val attemptCounter: Ref.IntRef,
    private val retryAction: Ref.ObjectRef<() -> Unit>,
    private val onGiveUp: () -> Unit
) : (Exception?, Boolean, Boolean) -> Unit {
    override fun invoke(exception: Exception?, retry: Boolean, registerError: Boolean) {
        retry(exception, retry, registerError)
    }

    fun retry(exception: Exception?, retry: Boolean, registerError: Boolean) {
        if(registerError && exception != null) { LoggerDelegate.emitter?.invoke(exception) }
        if (retry) { Thread.sleep(2000) }
        // The count rises before the check: starting from 0, failures one to four rerun the action
        // and the fifth calls onGiveUp.
        attemptCounter.element++
        if(attemptCounter.element < 5) { retryAction.element() } else { onGiveUp() }
    }
}
