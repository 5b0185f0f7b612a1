/*
 * Each call builds a new timestamp formatter; UTC is set so that the literal trailing Z is
 * accurate.
 */
package com.garmevex.dictate.ui.fragment

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

internal object IsoDateFormatProvider : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
