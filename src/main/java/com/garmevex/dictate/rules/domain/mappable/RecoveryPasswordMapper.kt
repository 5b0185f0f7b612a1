/*
 * Reads a response body and returns its "message" string. It returns null for an empty source, for
 * a body that does not parse, or when the top-level value is not a JSON object.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse

import okio.BufferedSource

fun mapRecoveryPassword ( bufferedSource : BufferedSource) : String? {

    if (bufferedSource.exhausted()) {
        return null
    } else {
        bufferedSource.parse()?.let{
            return (it as? JsonObject)?.string("message")
        }
    }

    return null
}

/**
 * Both functions would compile to the same static signature taking one BufferedSource, so this JVM
 * name keeps the extension apart from the top-level function it delegates to.
 */
@JvmName("mapRecoveryPasswordOnSource")
fun BufferedSource.mapRecoveryPassword(): String? = mapRecoveryPassword(this)
