/*
 * Holds upload timeouts, retry limits and delays. DEFAULT_CREDENTIAL_DURATION computes to
 * 1,800,000, which is thirty minutes if read as milliseconds.
 */
@file:JvmName("UploadConstantsKt")

package com.garmevex.dictate.rules.helper

const val PART_UPLOAD_TIMEOUT = 600_000
const val RETRY_LIMIT = 60
const val RETRY_LIMIT_TRANSCODING = 15
const val RETRY_DELAY = 5_000L
const val DEFAULT_CREDENTIAL_DURATION = 30 * 60 * 1000L
