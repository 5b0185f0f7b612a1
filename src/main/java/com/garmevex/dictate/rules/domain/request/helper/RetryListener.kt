/*
 * Callbacks that RetryInterceptor fires: waitingNetwork before each delay, notifyRetry after it
 * with the try count.
 */
package com.garmevex.dictate.rules.domain.request.helper

interface RetryListener {
    fun notifyRetry(tryCount: Int)
    fun waitingNetwork()
}
