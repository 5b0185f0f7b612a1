/*
 * Reads low_end and high_end from a JSON string, falling back to OpusComplexity.default.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse

fun parseOpusComplexity(string: String): OpusComplexity {
    return (parse(string) as? JsonObject)?.let { json ->
        arrayOf(json.int("low_end"), json.int("high_end")).filterNotNull().let {
            if (it.size == 2) OpusComplexity(it[0], it[1]) else null
        }
    } ?: OpusComplexity.default
}
