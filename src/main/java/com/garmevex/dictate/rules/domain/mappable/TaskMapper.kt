/*
 * Maps task responses in two shapes: mapListTask reads a top-level array, and mapListTaskHistory
 * reads a {count, rows} object. Both send each object element through mapTaskNoteJsonObject and
 * skip non-objects.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.Task

import java.io.IOException

import okio.BufferedSource

@Throws(IOException::class)
fun mapListTask( bufferedSource : BufferedSource) : List<Task> {

    // An empty source returns an empty list without parsing.
    if (bufferedSource.exhausted()) {
        // Exhausted.
        return listOf()
    } else {
        bufferedSource.parse()?.let{
            return (it as? JsonArray<*>)?.mapNotNull {
                    type -> (type as? JsonObject)?.let { mapTaskNoteJsonObject(it) }
            }   ?: listOf()
        }
    }

    return listOf()
}

@Throws(IOException::class)
fun mapListTaskHistory( bufferedSource : BufferedSource) : TaskHistoryResult? {
    // An empty source gives an empty result with count 0, not null. Null comes only from a body
    // that fails to parse or is not an object.
    if (bufferedSource.exhausted()) {
        // Exhausted.
        return TaskHistoryResult(listOf(), 0)
    } else {
        bufferedSource.parse()?.let{
            val tasksJson = ((it as? JsonObject))
            tasksJson?.let { tasks ->
                return TaskHistoryResult(
                    tasks.array<Any>("rows")?.mapNotNull { type ->
                            (type as? JsonObject)?.let { mapTaskNoteJsonObject(it) }
                    } ?: listOf(),
                    tasksJson.int("count") ?: 0
                )
            }
            // Reached when the parsed top-level value is not an object.
            return null
        }

    }

    return null
}

private fun mapTaskNoteJsonObject( jsonObject: JsonObject): Task {
    // A missing id becomes -1, and that same id is passed to the audio, audio-meta and
    // transcription mappers.
    val taskId = jsonObject.int("id") ?: -1

    // hasNotes is true only when latestComment has non-empty text, so text "" or a missing comment
    // gives false. hasAttachments applies the same rule to latestAttachment's name.
    return Task(
        id = taskId,
        createdAt = jsonObject.date("created_at"),
        updatedAt = jsonObject.date("updated_at"),
        status = jsonObject.string("status") ?: "",
        priority = jsonObject.int("priority") ?: 0,
        approved = jsonObject.boolean("approved") ?: false,
        hasNotes = (jsonObject.obj("latestComment")?.string("text")?.length ?: 0) > 0,
        hasAttachments = (jsonObject.obj("latestAttachment")?.string("name")?.length ?: 0) > 0,
        documentPrinted = jsonObject.boolean("printed") ?: false,
        audio = mapAudio(taskId, jsonObject.obj("audio_url")),
        audioMeta = mapAudioMeta(taskId, jsonObject.obj("audio_meta")),
        latestTranscription = mapLatestTranscription(taskId, jsonObject.obj("latestTranscription"))
    )
}
