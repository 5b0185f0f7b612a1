/*
 * Audio sample rates in hertz. SAMPLE_RATE_HIGH is defined as the medium value, 48000.
 */
package com.garmevex.dictate.rules.domain.helper

const val SAMPLE_RATE_LOW: Int = 8000
const val SAMPLE_RATE_MEDIUM: Int = 48000
const val SAMPLE_RATE_HIGH: Int = SAMPLE_RATE_MEDIUM
