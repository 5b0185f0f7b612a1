/*
 * Declares queries about the device's current network: whether one is connected, its type and
 * whether it counts as fast.
 */
package com.garmevex.dictate.rules.helper

interface NetworkHelper {

    fun isConnected(): Boolean

    fun isConnectionFast(): Boolean

    fun getType(): Int

    fun getStringType(): String

    fun isMobileConnection(): Boolean

    fun isWifiConnection(): Boolean

}
