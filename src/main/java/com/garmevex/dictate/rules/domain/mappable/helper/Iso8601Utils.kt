package com.garmevex.dictate.rules.domain.mappable.helper

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeParseException
import java.util.Date

object Iso8601Utils {

    /**
     * Reads an ISO-8601 date-time with an offset or 'Z'; anything else gives null.
     */
    fun parse(text: String): Date? = try {
        DateTimeUtils.toDate(OffsetDateTime.parse(text).toInstant())
    } catch (e: DateTimeParseException) {
        null
    }
}
