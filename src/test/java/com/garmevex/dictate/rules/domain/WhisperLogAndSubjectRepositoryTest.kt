/*
 * Exercises the whisper-log and subject repository functions on a real, unencrypted Realm. setUp
 * signs in user 3 with a remembered-subjects limit of 3. seedLogs gives user 3 one log 40 days old
 * and one recent log, and gives user 4 one log, so each deletion can be checked to stay within its
 * user. Small helpers read back sorted log descriptions, the signed-in user's remembered subject
 * names and stored subject history.
 */
package com.garmevex.dictate.rules.domain

import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.SubjectHistory
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.model.WhisperLog
import com.garmevex.dictate.rules.domain.repository.addSubjectHistoryIfPossible
import com.garmevex.dictate.rules.domain.repository.appendOldTasks
import com.garmevex.dictate.rules.domain.repository.appendWhisperLog
import com.garmevex.dictate.rules.domain.repository.deleteAllOldSubjectHistory
import com.garmevex.dictate.rules.domain.repository.deleteAllSubjectHistory
import com.garmevex.dictate.rules.domain.repository.deleteLogs
import com.garmevex.dictate.rules.domain.repository.loadAllSubjectHistory
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import com.garmevex.dictate.rules.domain.repository.queryAllWhispersForUser
import com.garmevex.dictate.rules.domain.repository.saveNewSubject
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WhisperLogAndSubjectRepositoryTest {

    private lateinit var realm: Realm

    @Before
    fun setUp() {
        Realm.init(RuntimeEnvironment.getApplication())
        prepareRealmIfNeeded(encrypt = false, keyProvider = null)
        realm = Realm.getDefaultInstance()
        signIn(limit = 3)
    }

    @After
    fun tearDown() = realm.close()

    /**
     * The store is wiped before the user is inserted, so calling this again inside a test leaves
     * only a fresh user 3.
     */
    private fun signIn(limit: Int) = realm.executeTransaction {
        it.deleteAll()
        it.insertOrUpdate(User(id = 3, token = "t", userSettings = UserSettings().apply { rememberSubjectsLimit = limit }))
    }

    /**
     * The Long literal keeps the product in Long. For example, 40 days is 3,456,000,000 ms, which
     * is above Int's maximum of 2,147,483,647.
     */
    private fun daysAgo(days: Int) = Date(System.currentTimeMillis() - days * 86_400_000L)

    /**
     * Sorting makes assertions independent of query order. Uppercase sorts before lowercase, so
     * entries starting "Batch" and "OLD" come ahead of "recent".
     */
    private fun descriptions(userId: Int) = queryAllWhispersForUser(realm, userId).findAll().map { it.description }.sorted()

    private fun seedLogs() {
        appendWhisperLog(WhisperLog(3, -1, "", daysAgo(40), "old"))
        // Inside a transaction the Realm overload joins it instead of opening its own.
        realm.executeTransaction { it.appendWhisperLog(WhisperLog(3, 12, "rec-1", Date(), "recent")) }
        // This log belongs to user 4 and must survive every deletion made for user 3.
        appendWhisperLog(realm, WhisperLog(4, -1, "", daysAgo(40), "other user"))
    }

    /** Remembers a custom subject as SubjectHistoryInteractorImpl does, from the queue's managed subject. */
    private fun remember(name: String) = realm.executeTransaction {
        saveNewSubject(it, it.copyToRealm(Subject().apply { this.name = name; visitorId = "v-$name"; custom = true }))
    }

    private fun remembered() = loadValidUser(realm)!!.lastUsedSubjects.map { it.name }

    @Test
    fun logsAreAppendedAndThoseOlderThanTheGivenDaysAreDeleted() {
        seedLogs()
        var notified = false
        // The 40-day log is past the 30-day limit and goes, while "recent" stays. A single "1
        // whisperLogs deleted" entry takes the old log's place. notified becomes true only if the
        // callback runs.
        deleteLogs(3, 30) { notified = true }
        assertTrue(notified)
        assertEquals(listOf("1 whisperLogs deleted", "recent"), descriptions(3))
        assertEquals(listOf("other user"), descriptions(4))
    }

    @Test
    fun zeroDaysDeletesAllOfTheUsersLogsAndSendingKeepsThoseOlderThanThirtyDaysInOneEntry() {
        seedLogs()
        appendOldTasks(realm, 3)
        // The log older than thirty days is kept in one "OLD LOGS" entry
        val (batch, old, recent) = descriptions(3)
        assertEquals(listOf("Batch of logs deleted, 1 logs deleted, 0 too long log deletes", "recent"), listOf(batch, recent))
        assertTrue(old, old.startsWith("OLD LOGS\nOLD ") && old.endsWith(" - [old]\n"))

        // Zero days removes all three of user 3's entries, including the summary entries, and
        // leaves only the new count of 3.
        deleteLogs(3, 0)
        assertEquals(listOf("3 whisperLogs deleted"), descriptions(3))
        assertEquals(listOf("other user"), descriptions(4))
    }

    @Test
    fun rememberedSubjectsStayWithinTheUsersLimitNewestFirst() {
        // With a limit of 3, A is pushed out once D arrives. The second "C" leaves the order at D,
        // C, B rather than moving C to the front.
        listOf("A", "B", "C", "D", "C").forEach { remember(it) }

        assertEquals(listOf("D", "C", "B"), remembered())
        // The subject pushed out is deleted, not just unlinked.
        assertEquals(0L, realm.where(Subject::class.java).equalTo("name", "A").count())
    }

    @Test
    fun limitOfOneKeepsTheNewestAndAMissingOrLargeLimitGivesFiveOrTwenty() {
        // Each pair gives the limit set on the user and how many subjects remain after 22 are
        // remembered. A limit of 0 keeps 5, and a limit of 50 is held to 20.
        for ((limit, kept) in listOf(1 to 1, 0 to 5, 50 to 20)) {
            signIn(limit)
            (1..22).forEach { remember("S$it") }
            // The expected names run newest first. For example, kept = 5 gives S22 down to S18,
            // since 23 - 5 = 18.
            assertEquals("limit $limit", (22 downTo 23 - kept).map { "S$it" }, remembered())
        }
    }

    @Test
    fun subjectHistoryIsAddedOnceAndEntriesOlderThanTheSecondsLimitExpire() {
        val subject = Subject().apply { visitorId = "v-1"; admitDate = Date(1_000) }
        realm.executeTransaction {
            addSubjectHistoryIfPossible(it, "rec-1", 3, subject)
            // The same subject is offered a second time, yet only "rec-1" is stored, so this call
            // adds nothing.
            addSubjectHistoryIfPossible(it, "rec-2", 3, subject)
            // rec-0 is two hours old (7,200,000 ms), which is beyond the one-hour limit passed
            // below.
            it.insertOrUpdate(SubjectHistory("rec-0", Date(System.currentTimeMillis() - 7_200_000), null, "v-0", 3))
        }
        assertEquals(2, loadAllSubjectHistory(realm, 3).size)
        deleteAllOldSubjectHistory(realm, SubjectHistorySettings(3600, false))
        // rec-1 survives even though its subject's admitDate is one second after the epoch, so
        // expiry is not measured from admitDate.
        assertEquals(listOf("rec-1"), loadAllSubjectHistory(realm, 3).map { it.uuid })
    }

    @Test
    fun midnightResetKeepsTodayAndClearingTouchesOnlyTheSignedInUser() {
        realm.executeTransaction {
            it.insertOrUpdate(SubjectHistory("earlier", daysAgo(2), null, "v-1", 3))
            it.insertOrUpdate(SubjectHistory("today", Date(), null, "v-2", 3))
            it.insertOrUpdate(SubjectHistory("other", daysAgo(2), null, "v-3", 4))
        }
        // With 0 seconds and the second flag set, user 3's two-day-old entry goes and today's
        // entry stays.
        deleteAllOldSubjectHistory(realm, SubjectHistorySettings(0, true))
        assertEquals(listOf("today"), loadAllSubjectHistory(realm, 3).map { it.uuid })

        deleteAllSubjectHistory(realm)
        assertEquals(0, loadAllSubjectHistory(realm, 3).size)
        // User 4's two-day-old entry outlives both the midnight reset and the clear, since only
        // signed-in user 3 is affected.
        assertEquals(listOf("other"), loadAllSubjectHistory(realm, 4).map { it.uuid })
    }
}
