package com.garmevex.dictate.certificate

/**
 * Shared callback for places that require one but should do nothing.
 */
object NoOpCallback : () -> Unit {
    override fun invoke() {
        // Intentionally empty - no operation
    }
}
