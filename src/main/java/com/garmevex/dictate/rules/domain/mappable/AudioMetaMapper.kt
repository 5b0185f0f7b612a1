/*
 * Maps an integer "duration" to a Double, 0.0 when missing, under the caller's id.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.model.AudioMeta

fun mapAudioMeta(i: Int, json: JsonObject?): AudioMeta {
    return AudioMeta(i, (json?.int("duration") ?: 0).toDouble())
}
