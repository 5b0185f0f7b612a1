package com.garmevex.dictate.ui.fragment

/**
 * Wraps a callback function into a no-argument lambda function.
 *
 * @param f The function to be wrapped.
 */
internal class CallbackWrapper(private val f: () -> Unit): () -> Unit {
    /**
     * Each call runs f again. Nothing is cached, and exceptions from f propagate to the caller.
     */
    override fun invoke(): Unit = f()
}
