/*
 * Klaxon helpers: parse turns a source or a string into whatever JSON value it holds, and gives an
 * empty object for empty input. date reads a string field through Iso8601Utils.parse.
 */
package com.garmevex.dictate.rules.domain.mappable.helper

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import okio.BufferedSource
import java.util.Date

fun JsonObject.date(fieldName: String): Date? {
    // A missing or non-string field yields null.
    return (get(fieldName) as? String)?.let {
        Iso8601Utils.parse(it)
    }
}

fun parse(bufferedSource: BufferedSource): Any? {
    if (bufferedSource.exhausted()) return JsonObject()

    val parser = Parser.default()
    return parser.parse(bufferedSource.inputStream())
}

@JvmName("parseOnBufferedSource")
fun BufferedSource.parse(): Any? = parse(this)

fun parse(string: String): Any? {
    if (string.isEmpty()) return JsonObject()

    val parser = Parser.default()
    return parser.parse(StringBuilder(string))
}
