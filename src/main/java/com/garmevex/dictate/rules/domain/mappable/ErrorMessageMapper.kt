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
    // The JSON "code" goes into code, while the caller's i goes into httpCode.
    return ErrorMessage(
        code = json?.int("code") ?: 0,
        httpCode = i,
        message = json?.string("message") ?: ""
    )
}
