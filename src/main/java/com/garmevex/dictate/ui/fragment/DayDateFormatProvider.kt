/*
 * Each call builds a new day-month-year formatter whose month abbreviation follows the default
 * locale.
 */
package com.garmevex.dictate.ui.fragment

import java.text.SimpleDateFormat
import java.util.Locale

internal object DayDateFormatProvider : () -> SimpleDateFormat {
    override fun invoke(): SimpleDateFormat {
        return SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
    }
}
