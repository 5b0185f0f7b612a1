/*
 * Turns a duration into an HH:MM:SS string. Negative input gives an empty string, and the result
 * is capped at "99:59:59+" once hours pass 99. Both functions split the value with the same 3600
 * and 60 divisors.
 */
package com.garmevex.dictate.extensions

fun formatDuration(duration: Double): String {

    // The upper bound catches positive infinity. For example, 3725.0 gives hours 1, minutes 2 and
    // seconds 5, so "01:02:05".
    return if (duration < 0 || duration > Double.MAX_VALUE) {
        ""
    } else {
        val secondsPerHour = 3600.0
        val secondsPerMinute = 60.0
        val hours = (duration / secondsPerHour).toInt()
        if (hours > 99) {
            "99:59:59+"
        } else {
            "%02d:%02d:%02d".format(
                    hours,
                    ((duration % secondsPerHour) / secondsPerMinute).toInt(),
                    (duration % secondsPerMinute).toInt())
        }
    }
}

/**
 * Takes a Long and divides it exactly as formatDuration does, so 360000 gives 100 hours and the
 * capped string.
 */
fun formatDurationMillis(duration: Long): String {

    return if (duration < 0) {
        ""
    } else {
        val secondsPerHour = 3600L
        val secondsPerMinute = 60L
        val hours = (duration / secondsPerHour).toInt()
        if (hours > 99) {
            "99:59:59+"
        } else {
            "%02d:%02d:%02d".format(
                    hours,
                    (duration % secondsPerHour / secondsPerMinute).toInt(),
                    (duration % secondsPerMinute).toInt())
        }
    }
}
