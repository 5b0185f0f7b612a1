/*
 * Keeps one mutable, process-wide device status, starting as UNKNOWN.
 */
package com.garmevex.dictate.rules.domain.request

object DeviceStatusSingleton {
    var deviceStatus: DeviceStatus = DeviceStatus.UNKNOWN
}
