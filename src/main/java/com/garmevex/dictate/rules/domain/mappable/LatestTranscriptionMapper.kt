/*
 * The same id goes to LatestTranscription and its MergeFields; an absent "mergeFields" object
 * gives all-empty fields.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.model.LatestTranscription

fun mapLatestTranscription(i: Int, json: JsonObject?): LatestTranscription {
    return LatestTranscription(i, mapMergeFields(i, json?.obj("mergeFields")))
}
