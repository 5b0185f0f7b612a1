package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.model.MergeFields

/**
 * Every field falls back to an empty string; subject_id is stored as visitorId.
 */
fun mapMergeFields(i: Int, json: JsonObject?): MergeFields {
    return MergeFields(
        id = i,
        firstName = json?.string("subject_first_name") ?: "",
        middleName = json?.string("subject_middle_name") ?: "",
        lastName = json?.string("subject_last_name") ?: "",
        visitorId = json?.string("subject_id") ?: "",
        dob = json?.string("subject_dob") ?: "",
        prefix = json?.string("subject_prefix") ?: ""
    )
}
