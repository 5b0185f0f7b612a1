/*
 * Shared Play services task failure listener that forwards each exception to the optional logger
 * emitter and drops it when no emitter is set.
 */
package com.garmevex.dictate.service.pushNotification

import com.google.android.gms.tasks.OnFailureListener
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate

object FailureLogger : OnFailureListener {
    override fun onFailure(exception: Exception) {
        LoggerDelegate.emitter?.invoke(exception)
    }
}
