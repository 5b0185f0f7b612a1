/*
 * Callbacks that NetworkStateReceiver invokes with the current connectivity after each broadcast.
 */
package com.garmevex.dictate.rules.helper

interface NetworkStateReceiverListener {

    fun networkAvailable()

    fun networkUnavailable()

}
