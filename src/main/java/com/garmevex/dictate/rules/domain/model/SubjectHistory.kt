/*
 * Realm-stored record of a subject's admission, built from a Subject plus a uuid and user id.
 * Equality and hashing ignore uuid and createdAt, so records match when admitDate, vid and userId
 * agree.
 */
package com.garmevex.dictate.rules.domain.model

import io.realm.RealmObject

import java.util.Date

open class SubjectHistory(
    var uuid: String = "",
    var createdAt: Date? = Date(),
    var admitDate: Date? = Date(),
    var vid: String = "",
    var userId: Int = 0
) : RealmObject() {

    /**
     * Sets createdAt to now and copies admitDate and visitorId from the subject.
     */
    constructor(uuid: String, userId: Int, subject: Subject) : this(uuid, Date(), subject.admitDate, subject.visitorId, userId)

    override fun equals(other: Any?): Boolean {
        return if (other is SubjectHistory) {
            other.admitDate == admitDate && other.vid == vid && other.userId == userId
        } else {
            super.equals(other)
        }
    }

    /**
     * Hashes the same three fields that equals compares, so equal records give equal hashes.
     */
    override fun hashCode(): Int {
        var result = admitDate?.hashCode() ?: 0
        result = 31 * result + vid.hashCode()
        result = 31 * result + userId
        return result
    }
}
