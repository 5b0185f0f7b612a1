/*
 * Carries one authentication outcome: its type, an optional framework code and an optional
 * payload, with value equality over all three fields.
 */
package com.garmevex.dictate.ui.biometric.impl

class AuthenticationEvent<out T>(
    val type: EventType,
    private val messageId: Int? = null,
    val result: T? = null,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AuthenticationEvent<*>) return false
        if (type != other.type) return false
        if (messageId != other.messageId) return false
        if (result != other.result) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier scheme with 0 for nulls, so for example type hash h, null code
     * and null result give 31*31*h, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        var result1 = type.hashCode()
        result1 = 31 * result1 + (messageId?.hashCode() ?: 0)
        result1 = 31 * result1 + (result?.hashCode() ?: 0)
        return result1
    }

    override fun toString() =
        "AuthenticationEvent(type=$type, messageId=$messageId, result=$result)"

    enum class EventType { ERROR, HELP, SUCCESS, FAILED }
}
