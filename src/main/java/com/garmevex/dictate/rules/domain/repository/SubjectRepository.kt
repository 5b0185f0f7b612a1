/*
 * Maintains Subject rows: it removes subjects that no task queue points to and keeps the valid
 * user's recently used subjects as a bounded list with the newest first. Both functions silently
 * do nothing unless the caller already has a write transaction open.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import io.realm.Realm
import io.realm.kotlin.where

fun clearInvalidSubjectIfNeeded(realm: Realm) {
    if (!realm.isInTransaction) return
    val allSubjects = realm.where<Subject>().findAll()
    if (allSubjects.isEmpty()) return
    val allQueues = realm.where<TaskQueue>().findAll()

    val subjects = mutableListOf<Subject>()
    allQueues.mapNotNullTo(subjects) { it.subject }
    // Any Subject not referenced by some TaskQueue is deleted from the Realm, not only unlinked.
    allSubjects.forEach { subject -> if (!subjects.contains(subject)) subject.deleteFromRealm() }
}

fun saveNewSubject(realm: Realm, newSubject: Subject) {
    if (!realm.isInTransaction) return
    val user = realm.loadValidUser() ?: return
    val userSettings = user.userSettings
    val subjects = user.lastUsedSubjects

    val sameSubjects = subjects.filter {
        (it.name == newSubject.name) && (it.middleName == newSubject.middleName)
                && (it.lastName == newSubject.lastName) && (it.visitorId == newSubject.visitorId)
    }
    if (sameSubjects.isNotEmpty()) return

    // A missing setting means 5. The list is trimmed to one below the limit so the new subject
    // fits, capped at 19, with negative values falling back to 4. Example: a limit of 5 and 6
    // stored subjects give finalLimit 4 and difference 2, so two are deleted and the list holds 5
    // after the insert.
    val limit = (userSettings?.rememberSubjectsLimit ?: 5) - 1
    val finalLimit = if (limit < 0) 4 else if (limit < 20) limit else 19
    val difference = user.lastUsedSubjects.size - finalLimit

    if (difference > 0) {
        // This branch is taken only when finalLimit is 0, that is a limit of 1, and then every
        // stored subject is deleted.
        if ((user.lastUsedSubjects.size - 1) < difference) {
            user.lastUsedSubjects.deleteAllFromRealm()
        } else {
            // The oldest subjects are at the end of the list
            repeat(difference) { user.lastUsedSubjects.lastOrNull()?.deleteFromRealm() }
        }
    }

    user.lastUsedSubjects.add(0, newSubject)
}
