package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * Returns null when the text is not a JSON object.
 */
fun mapErrorMessage(i: Int, string: String): ErrorMessage? {
    return (parse(string) as? JsonObject)?.let { mapErrorMessage(i, it) }
}

private fun mapErrorMessage(i: Int, json: JsonObject?): ErrorMessage {
    // The JSON "code" goes into status, while the caller's i goes into code.
    return ErrorMessage(
        status = json?.int("code") ?: 0,
        code = i,
        message = json?.string("message") ?: ""
    )
}
