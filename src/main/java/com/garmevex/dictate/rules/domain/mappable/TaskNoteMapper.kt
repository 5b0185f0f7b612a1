/*
 * Turns JSON read from an okio source into TaskNote models. Both public functions parse the whole
 * source with the shared parse helper, keep only JSON objects, and pass each one to
 * mapTaskNoteJsonObject. That function reads the id, the text, an optional user with its profile
 * name, and created_at. A list response yields notes for its object elements only, and a single
 * response yields one note or null.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.model.TaskNoteUser
import okio.BufferedSource
import java.io.IOException

@Throws(IOException::class)
fun mapListTaskNotes(bufferedSource: BufferedSource): List<TaskNote> {
    // An empty source returns an empty list without parsing.
    if (bufferedSource.exhausted()) return emptyList()

    val json = parse(bufferedSource)

    return if (json is JsonArray<*>) {
        // Elements that are not objects are dropped, so [{"id":1},5] yields one note.
        json.mapNotNull {
            val jsonObject = it as? JsonObject

            jsonObject?.let { obj ->
                mapTaskNoteJsonObject(obj)
            }
        }
    } else {
        // A top-level object or scalar also yields an empty list.
        emptyList()
    }
}

fun mapTaskNote(bufferedSource: BufferedSource): TaskNote? {
    val json = parse(bufferedSource)
    val jsonObject = json as? JsonObject

    return if (jsonObject != null) {
        mapTaskNoteJsonObject(jsonObject)
    } else null
}

private fun mapTaskNoteJsonObject(obj: JsonObject): TaskNote {
    // A missing or non-int id throws here, and that aborts the whole list.
    val id = obj.int("id")!!
    val text = obj.string("text") ?: ""
    // A missing user gives a null user, and a user without a profile or name gets an empty name.
    val user = obj.obj("user")?.let { userObj ->
        val userId = userObj.int("id")!!
        val profileObj = userObj.obj("profile")
        val name = profileObj?.string("name") ?: ""
        TaskNoteUser(userId, name)
    }
    val createdAt = obj.date("created_at")

    return TaskNote(id, text, user, createdAt)
}
