/*
 * Reads the default group and template ids from a JSON string; input that does not parse to an
 * object falls back to DefaultSettings().
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.DefaultSettings

fun mapDefaultSettings(string: String): DefaultSettings =
    (parse(string) as? JsonObject)?.let { mapDefaultSettingsJsonObject(it) } ?: DefaultSettings()

/**
 * "default_template_id" feeds defaultDocumentTypeId; a missing key, or null JSON, gives -1.
 */
fun mapDefaultSettingsJsonObject(json: JsonObject?): DefaultSettings = DefaultSettings(
    defaultGroupId = json?.int("default_group_id") ?: -1,
    defaultDocumentTypeId = json?.int("default_template_id") ?: -1
)
