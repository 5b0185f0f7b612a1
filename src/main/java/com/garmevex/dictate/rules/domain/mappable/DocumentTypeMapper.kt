/*
 * Maps a JSON array read from an Okio source into DocumentType objects, passing each element
 * through mapDocumentType.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DocumentType
import okio.BufferedSource
import java.io.IOException

fun mapDocumentType(jsonObject: JsonObject): DocumentType {
    return DocumentType(
        id = jsonObject.int("id") ?: 0,
        title = jsonObject.string("title") ?: "",
        old = jsonObject.boolean("old") ?: false
    )
}

@Throws(IOException::class)
fun mapListDocumentType(bufferedSource: BufferedSource): List<DocumentType> {
    // An exhausted source returns an empty list before parse is called; exhausted() itself may
    // throw IOException.
    if (bufferedSource.exhausted()) return emptyList()
    val array = parse(bufferedSource) as? JsonArray<*> ?: return emptyList()
    // Non-object elements are dropped: [{"id":3},"x"] gives one DocumentType(3, "", false).
    return array.mapNotNull { mapDocumentType(it as? JsonObject ?: return@mapNotNull null) }
}

@JvmName("mapListDocumentTypeOnSource")
fun BufferedSource.mapListDocumentType(): List<DocumentType> = mapListDocumentType(this)
