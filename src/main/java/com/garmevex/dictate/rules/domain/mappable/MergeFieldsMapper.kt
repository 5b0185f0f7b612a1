package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.model.MergeFields

/**
 * Every field falls back to an empty string; subject_id is stored as patientId.
 */
fun mapMergeFields(i: Int, json: JsonObject?): MergeFields {
    return MergeFields(
        transcriptionId = i,
        subjectFirstName = json?.string("subject_first_name") ?: "",
        subjectMiddleName = json?.string("subject_middle_name") ?: "",
        subjectLastName = json?.string("subject_last_name") ?: "",
        patientId = json?.string("subject_id") ?: "",
        dob = json?.string("subject_dob") ?: "",
        subjectPrefix = json?.string("subject_prefix") ?: ""
    )
}
