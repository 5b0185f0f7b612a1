package com.garmevex.dictate.rules.domain.model.event

/**
 * The priority a task is sent with; NORMAL is what a new recording starts at.
 */
enum class Priority(val value: Int) {
    NORMAL(1),
    HIGH(2),
    URGENT(3),
}
