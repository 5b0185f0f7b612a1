package com.garmevex.dictate.model.types

/**
 * Why the recorder was stopped from outside; PhoneCallSwitchMap and showRecorderStoppedNotification
 * switch over it.
 */
enum class CallType {
    PHONE_CALL,
}
