package com.garmevex.dictate.rules.presenter

/**
 * Recording cap in seconds: 5400 s is 90 minutes.
 */
const val RECORDING_LIMIT_SECONDS = 5400
