package com.garmevex.dictate.extensions

/**
 * Runnable that invokes the given lambda
 */
class ActionRunnable(private val action: () -> Unit): Runnable {

    /**
     * Runs the lambda on the calling thread; its exceptions reach the caller.
     */
    override fun run() {
        action()
    }
}
