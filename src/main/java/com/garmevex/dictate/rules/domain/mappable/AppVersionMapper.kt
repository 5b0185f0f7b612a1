/*
 * Turns a JSON string into an AppVersion whose serverAppVersions come from the "serverAppVersions"
 * array; input that does not parse to an object gives null.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.AppVersion

private fun mapAppVersionJsonObject(json: JsonObject?): AppVersion {
    // A missing array gives an empty array, not null.
    val serverAppVersions = json?.array<JsonObject>("serverAppVersions")
        ?.map { mapServerAppVersion(it) }
        ?.toTypedArray()
        ?: arrayOf()
    return AppVersion(serverAppVersions = serverAppVersions)
}

fun mapAppVersion(string: String): AppVersion? {
    return (parse(string) as? JsonObject)?.let { mapAppVersionJsonObject(it) }
}
