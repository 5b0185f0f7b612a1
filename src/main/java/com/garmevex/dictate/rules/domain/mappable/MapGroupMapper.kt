/*
 * Parses a JSON array from an Okio source into MapGroup objects, mapping each group's document
 * types through mapDocumentType.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.MapGroup
import okio.BufferedSource
import java.io.IOException

/**
 * A missing id or default_template_id becomes 0, and a missing name an empty string.
 */
private fun mapCredentialInfo(json: JsonObject): MapGroup {
    return MapGroup(
        id = json.int("id") ?: 0,
        name = json.string("name") ?: "",
        defaultTemplateId = json.int("default_template_id") ?: 0,
        documentTypes = mapDocumentTypes(json.array<Any>("documentTypes"))
    )
}

private fun mapDocumentTypes(array: JsonArray<*>?): List<DocumentType> {
    // A missing "documentTypes" array gives an empty list, and non-object entries are skipped.
    return array?.mapNotNull { mapDocumentType(it as? JsonObject ?: return@mapNotNull null) } ?: emptyList()
}

@Throws(IOException::class)
fun mapListMapGroup(bufferedSource: BufferedSource): List<MapGroup> {
    // An exhausted source returns an empty list without parsing, and input that is not an array
    // also gives an empty list.
    if (bufferedSource.exhausted()) return emptyList()
    return (parse(bufferedSource) as? JsonArray<*>)?.mapNotNull { mapCredentialInfo(it as? JsonObject ?: return@mapNotNull null) } ?: emptyList()
}

@JvmName("mapListMapGroupOnSource")
fun BufferedSource.mapListMapGroup(): List<MapGroup> = mapListMapGroup(this)
