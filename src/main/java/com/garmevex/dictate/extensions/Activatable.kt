/*
 * Declares a single check for whether something is activated.
 */
package com.garmevex.dictate.extensions

interface Activatable {
    fun isActivated(): Boolean
}
