/*
 * Realm record keyed by id that owns one MergeFields copied from a subject.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LatestTranscription(
    @PrimaryKey
    var id: Int = 0,
    var mergeFields: MergeFields
) : RealmObject() {

    constructor() : this(0, MergeFields())

    /**
     * Gives this record and its new MergeFields the same id, then copies the subject's name parts,
     * visitorId, birth and prefix; with a null subject every field stays an empty string.
     */
    constructor(subject: Subject?, id: Int) : this() {
        this.id = id
        mergeFields.id = id
        if (subject != null) {
            mergeFields.firstName = subject.name
            mergeFields.middleName = subject.middleName
            mergeFields.lastName = subject.lastName
            mergeFields.visitorId = subject.visitorId
            mergeFields.dob = subject.birth
            mergeFields.prefix = subject.prefix
        }
    }
}
