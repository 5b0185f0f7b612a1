/*
 * Builds an Audio under the caller's id; a missing mp3 or wav key, or null JSON, becomes an empty
 * string.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.model.Audio

fun mapAudio(i: Int, json: JsonObject?): Audio {
    return Audio(
        id = i,
        mp3 = json?.string("mp3") ?: "",
        wav = json?.string("wav") ?: ""
    )
}
