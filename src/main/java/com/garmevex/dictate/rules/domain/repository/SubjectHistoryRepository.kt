/*
 * Records which subjects each user has picked and prunes that history by age. Inserts happen only
 * inside a transaction the caller has open. The two delete functions open their own transaction on
 * the given Realm, timed by a Firebase trace, and act only for the user returned by loadValidUser.
 * getLimitDate turns the settings' seconds and midnight flag into the cutoff used for pruning.
 */
package com.garmevex.dictate.rules.domain.repository

import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.currentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.SubjectHistory
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where
import java.util.Calendar
import java.util.Date

fun loadAllSubjectHistory(realm: Realm, userId: Int): RealmResults<SubjectHistory> =
    realm.where<SubjectHistory>().equalTo(SubjectHistory::userId.name, userId).findAll()

fun addSubjectHistoryIfPossible(realm: Realm, uuid: String, userId: Int, subject: Subject?) {
    // Outside a write transaction, or with a null subject, nothing is written and nothing is
    // reported.
    if (!realm.isInTransaction) return
    subject?.let {
        val subjectHistoryToInsert = SubjectHistory(uuid, userId, it)
        val allSubjectHistoryList = loadAllSubjectHistory(realm, userId)

        // The insert is skipped when the user's history already holds an entry equal to the new
        // one. A failed insert is passed to the logger emitter, if one is set, instead of being
        // thrown.
        if (!allSubjectHistoryList.contains(subjectHistoryToInsert)) {
            try {
                realm.insertOrUpdate(subjectHistoryToInsert)
            } catch (throwable: Exception) {
                LoggerDelegate.emitter?.invoke(throwable)
            }
        }
    }
}

fun getLimitDate(date: Date, secondsLimit: Int, midnightLimit: Boolean): Date {
    // Zero or negative seconds without the midnight flag leave the date unchanged; with the flag
    // set, negative seconds move the date forward before it is truncated.
    if (secondsLimit <= 0 && !midnightLimit) {
        return date
    }

    val calendar = Calendar.getInstance().apply { time = date }
    calendar.add(Calendar.SECOND, -secondsLimit)

    // Example: 00:30 with 3600 seconds gives 23:30 on the previous day, and the midnight flag
    // truncates that to 00:00 of the previous day, in the default time zone.
    if (midnightLimit) {
        calendar.time = calendar.time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }

    return calendar.time
}

fun deleteAllSubjectHistory(realm: Realm) {
    val trace = FirebasePerformance.getInstance().newTrace(currentClassAndMethodNames)
    trace.start()
    realm.executeTransaction {
        realm.loadValidUser()?.let {
            realm.where<SubjectHistory>()
                .equalTo(SubjectHistory::userId.name, it.id)
                .findAll()
                .deleteAllFromRealm()
        }
    }
    trace.stop()
}

fun deleteAllOldSubjectHistory(realm: Realm, subjectHistorySettings: SubjectHistorySettings) {
    // The cutoff is taken once, before the transaction; entries created strictly before it are
    // deleted.
    val minimumDate =
        getLimitDate(Date(), subjectHistorySettings.seconds, subjectHistorySettings.midnight)
    // Without a valid user, neither the trace nor the transaction runs.
    realm.loadValidUser()?.let { user ->
        val trace = FirebasePerformance.getInstance().newTrace(currentClassAndMethodNames)
        trace.start()
        realm.executeTransaction {
            realm.where<SubjectHistory>()
                .equalTo(SubjectHistory::userId.name, user.id)
                .lessThan(SubjectHistory::createdAt.name, minimumDate)
                .findAll()
                .deleteAllFromRealm()
        }
        trace.stop()
    }
}
