/*
 * Pairs each mixer status with an integer code; the three statuses use codes 0 to 2.
 */
package com.garmevex.dictate.rules.domain.mixer

enum class MixerStatus(val value: Int) {
	MIX_NO_LAYERS(0), MIX_CRITICAL_ERROR(1) /* general failure */, MIX_INVALID_TASK_QUEUE(2)
}
