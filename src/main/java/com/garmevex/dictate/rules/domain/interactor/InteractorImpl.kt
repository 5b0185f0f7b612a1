/*
 * Base for interactors: holds the runner for background work, the dispatcher for results, an
 * optional HTTP client manager and the current callback.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

open class InteractorImpl<T>(
    val interactorExecutor: InteractorRunner,
    val mainThread: Dispatcher,
    val okHttpClientManager: OkHttpClientManager?
) {

    constructor(interactorExecutor: InteractorRunner, mainThread: Dispatcher) :
            this(interactorExecutor, mainThread, null)

    var callback: T? = null

    /**
     * Rejects null with IllegalStateException; a non-null argument replaces any earlier callback.
     */
    fun configCallback(callback: T?) {
        callback?.apply {
            this@InteractorImpl.callback = callback
        } ?: kotlin.run {
            throw IllegalStateException("View parameter can't be null")
        }
    }
}
