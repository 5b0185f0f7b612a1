/*
 * Reports lazily built exceptions to LoggerDelegate's emitter only when error is true and an
 * emitter is set. Text logging does nothing.
 */
package com.garmevex.dictate.rules.domain.helper

fun logException(error: Boolean = true ,e: () -> Exception) {
    if(error)
        LoggerDelegate.emitter?.invoke(e.invoke())
}

fun log(text: () -> String) {
    // Does nothing.
}
