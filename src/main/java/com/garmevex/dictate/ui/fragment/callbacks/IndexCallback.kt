/*
 * Reports a single changed position, as an Int, to its listener.
 */
package com.garmevex.dictate.ui.fragment.callbacks

interface IndexCallback {
    fun onIndexChanged(position: Int)
}
