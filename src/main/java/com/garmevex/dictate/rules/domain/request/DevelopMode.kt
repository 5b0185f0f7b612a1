/*
 * Holds a single lazily created, process-wide develop mode flag that starts disabled.
 */
package com.garmevex.dictate.rules.domain.request

class DevelopMode private constructor() {
    companion object {
        val instance: DevelopMode by lazy {
            Holder.INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = DevelopMode()
    }

    var enabled = false
}
