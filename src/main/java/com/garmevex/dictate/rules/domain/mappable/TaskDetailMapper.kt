/*
 * Parses a task-detail body into an editable map of field values, plus the static field names and
 * field order read from "fields_info". mapTaskDetailToString writes only the fields map back out
 * as a {"fields":{...}} JSON string.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.beust.klaxon.json
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.TaskDetail

import java.io.IOException

import okio.BufferedSource

@Throws(IOException::class)
fun mapTaskDetail ( bufferedSource : BufferedSource) : TaskDetail? {

    if (bufferedSource.exhausted()) {
        return null
    }

    bufferedSource.parse()?.let{

        val json = (it as? JsonObject) ?: return@let

        // tsFields may be null; both helpers accept a null receiver and then return empty lists.
        val tsFields = json.obj("fields_info")

        return TaskDetail(
            fields = json.mapTaskDetailFields(),
            staticFields = tsFields.mapTaskDetailStaticFields(),
            order = tsFields.mapTaskDetailOrder()
        )

    }
    return null
}


private fun JsonObject.mapTaskDetailFields(): MutableMap<String, String>  {
    return obj("fields")?.map {
        // Non-string values become empty strings, so {"a":"x","b":3} gives a="x" and b="". A
        // missing "fields" object gives an empty mutable map.
        it.key to ((it.value as? String) ?: "") }?.toMap()?.toMutableMap() ?: LinkedHashMap()
}

private fun JsonObject?.mapTaskDetailOrder () : List<String> {
    // The dollar sign is escaped, so the key read is literally "$order".
    return this?.array<String>("\$order")?.toList() ?: listOf()
}

private fun JsonObject?.mapTaskDetailStaticFields(): List<String> {
    // A name is static only when its entry is an object whose "static" equals Boolean true. For
    // example, {"a":{"static":true},"b":{"static":"true"}} gives ["a"], and the "$order" array
    // entry is never included.
    return this?.entries.let { it?.filter { (it.value as? JsonObject)?.get("static") == true }?.map { it.key} }?.toList() ?: listOf()
}

fun mapTaskDetailToString( taskDetail: TaskDetail) : String {
    return json {
        // Static fields and order are not written, so only the fields survive a round trip.
        obj("fields" to obj(*taskDetail.fields.map { it.key to it.value }.toTypedArray()))

    }.toJsonString()
}
