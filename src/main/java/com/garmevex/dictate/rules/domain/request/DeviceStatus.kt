/*
 * Lists the two device states that DeviceStatusSingleton can hold.
 */
package com.garmevex.dictate.rules.domain.request

enum class DeviceStatus {
    INVALID,
    UNKNOWN
}
