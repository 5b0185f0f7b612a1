/*
 * Maps a key/value JSON object to a ServerAppVersion, using empty strings for a null object or
 * missing fields.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.model.ServerAppVersion

fun mapServerAppVersion (json : JsonObject?) : ServerAppVersion {
    return ServerAppVersion(
         json?.string("key") ?: "" ,
         json?.string("value") ?: ""
    )
}
