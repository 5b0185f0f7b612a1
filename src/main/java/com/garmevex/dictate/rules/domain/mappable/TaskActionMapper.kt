/*
 * Parses a body into a TaskAction made of three integer id arrays plus the transcoded task
 * statuses. Any absent array becomes an empty array. The result is null only when the body does
 * not parse or is not an object.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.event.TaskAction
import com.garmevex.dictate.rules.domain.model.event.TaskTranscoded

import okio.BufferedSource

fun mapTaskAction( bufferedSource : BufferedSource) : TaskAction? {
    bufferedSource.parse()?.let{
        // The inner return@let yields the mapped action, and the outer return leaves the function
        // with it.
        return (it as? JsonObject)?.let { json ->
            return@let mapTaskAction(json)
        }
    }
    return null
}

private fun mapTaskAction( jsonObject: JsonObject) : TaskAction {
    return TaskAction(
        jsonObject.findListOrEmpty("tasksToReset"),
        jsonObject.findListOrEmpty("tasksToDelete"),
        jsonObject.findListOrEmpty("tasksToBackup"),
        jsonObject.mapTasksTranscoded("tasksTranscoded")
    )
}

private fun JsonObject.mapTasksTranscoded(field : String) : Array<TaskTranscoded> {
    // A missing or non-array field gives an empty array.
    val transcoded = this.array<JsonObject>(field) ?: return arrayOf()

    return transcoded.map {
        // This is a hard cast, so an element that is not an object throws instead of being
        // skipped.
        val json = (it as JsonObject)
        // A missing taskId becomes 0 and a missing status becomes an empty string.
        TaskTranscoded(json.int("taskId") ?: 0 , json.string("status") ?: "")
    }.toTypedArray()
}

private fun JsonObject.findListOrEmpty(field : String) : Array<Int> {
    // Each element is taken as an Int; a missing field gives an empty array.
    return this.array<Int>(field)?.toTypedArray() ?: arrayOf()
}
