/*
 * Holds one process-wide exception sink. While emitter is null, exceptions that the helpers pass
 * to it are dropped.
 */
package com.garmevex.dictate.rules.domain.helper

object LoggerDelegate {
    var emitter: ((Exception) -> Unit)? = null
}
