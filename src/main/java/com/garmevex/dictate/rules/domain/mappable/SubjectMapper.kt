/*
 * Parses a paged subject response of the form {count, rows}. Each row that is a JSON object is
 * mapped to a Subject, and other rows are dropped. The count is taken from the body as sent, not
 * from the number of mapped rows.
 */
package com.garmevex.dictate.rules.domain.mappable

import com.beust.klaxon.JsonObject
import com.garmevex.dictate.rules.domain.interactor.ListCount
import com.garmevex.dictate.rules.domain.mappable.helper.date
import com.garmevex.dictate.rules.domain.mappable.helper.parse
import com.garmevex.dictate.rules.domain.model.Subject

import java.io.IOException

import okio.BufferedSource

@Throws(IOException::class)
fun mapListSubject(bufferedSource: BufferedSource) : ListCount {

    // An empty source gives a zero count and an empty list without attempting to parse.
    if (bufferedSource.exhausted()) {
        // Exhausted.
        return ListCount( 0 , listOf())
    } else {
        bufferedSource.parse()?.let{

            val subjectList = (it as? JsonObject)

            return ListCount(
                subjectList?.int("count") ?: 0, subjectList?.array<Any>("rows")?.mapNotNull { type -> (type as? JsonObject)?.let { mapSubjectJsonObject(it) } } ?: listOf()
            )

        }

        // Reached when the body parses to null; the result is the same as for an empty source.
        return ListCount( 0 , listOf())
    }
}

/**
 * Every missing string field becomes an empty string, and custom always starts false.
 */
fun mapSubjectJsonObject(jsonObject: JsonObject): Subject {
    // The "subject_id" key fills visitorId, and admitDate goes through the date helper with no
    // fallback value here.
    return Subject(
        visitorId = jsonObject.string("subject_id") ?: "",
        alternativeId = jsonObject.string("subject_alternative_id") ?: "",
        orderId =  jsonObject.string("order_id") ?: "",
        name = jsonObject.string("subject_first_name") ?: "",
        middleName = jsonObject.string("subject_middle_name") ?: "",
        lastName = jsonObject.string("subject_last_name") ?: "",
        birth = jsonObject.string("subject_dob") ?: "",
        prefix = jsonObject.string("subject_prefix") ?: "",
        subjectSex = jsonObject.string("subject_sex") ?: "",
        admitDate = jsonObject.date("admit_date"),
        patientStatus = jsonObject.string("patient_status") ?: "",
        custom = false


    )
}
