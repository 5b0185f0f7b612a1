/*
 * Tests subject search, schedule lookup and remembered subjects through SubjectPresenterImpl,
 * using the executor, main thread and client from TaskJobsTestBase. Each test first inserts a
 * TaskQueue row for a recording, points a presenter at that uuid and picks a subject. It then runs
 * the subject history interactor, as the recorder would once the recording is saved. That history
 * decides the later results: subjects already in use move to the end of schedule results, and
 * RememberSubjectsPresenterImpl lists recent subjects newest first, up to the user's limit. View
 * callbacks append to one shared events list that the tests await on.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SubjectInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SubjectsTest : TaskJobsTestBase() {

    /**
     * Shared by every presenter built in a test; each callback adds a line that await checks for.
     */
    private val events = mutableListOf<String>()
    private val history = SubjectHistorySettings(86400, false)

    private fun subjectPresenter(uuid: String) = SubjectPresenterImpl(
        SubjectInteractorImpl(executor, mainThread, clientManager),
        SubjectInteractorImpl(executor, mainThread, clientManager),
        UpdateSubjectInteractorImpl(executor, mainThread)
    ).apply {
        // The presenter works on this recording, so newRecording must have inserted its TaskQueue
        // first.
        this.uuid = uuid
        attachView(object : SubjectPresenter.SubjectsView {
            override fun ready() = true
            override fun showLoading(loading: Boolean) {}
            override fun showError(errorMessage: ErrorMessage, search: Boolean) { events += "error ${errorMessage.message}" }
            override fun notifySubjectUpdated(subject: Subject?) { events += "subject ${subject?.lastName}" }
            override fun showSubjectResults(search: Boolean) { events += if (search) "search results" else "schedule results" }
            override fun notifyEmptyResults(search: Boolean) { events += "empty" }
            override fun notifyInvalidToken() { events += "invalid token" }
        })
    }

    /** A recording in progress, as the recorder keeps it. */
    private fun newRecording(uuid: String) = Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { it.insertOrUpdate(TaskQueue(uuid, userId, 1, null, null)) }
    }

    /** What the recorder does once a recording with a subject is saved. */
    private fun recordingSaved(uuid: String) {
        // The await here makes the history entry exist before the next search or lookup reads it.
        var done = false
        SubjectHistoryInteractorImpl(executor, mainThread, clientManager).apply {
            addSubjectHistory(uuid, true)
            execute(object : SubjectHistoryInteractor.Callback { override fun completed() { done = true } })
        }
        await("subject history") { done }
    }

    @Test
    fun subjectsAreSearchedOnTheServerAndThoseInUseComeLast() {
        newRecording("q-1")
        val subjects = subjectPresenter("q-1")
        // Both calls run, but only the search callback is awaited; "car" is expected to match
        // Carter alone.
        subjects.searchSubject("car", true, history)
        subjects.findAllSubjects(true, history)
        await("search") { "search results" in events }
        assertEquals(listOf("Carter"), subjects.searchSubjects.map { it.lastName })

        val filters = ScheduleSubjectFilters(Date(java.time.Instant.parse("2024-05-06T12:00:00Z").toEpochMilli()), "inpatient")
        // Before any recording is saved, the schedule lists Carter before Gomez.
        subjects.findScheduleSubjects(true, history, filters)
        await("schedule") { "schedule results" in events }
        assertEquals(listOf("Carter", "Gomez"), subjects.scheduleSubjects.map { it.lastName })

        // updateSubject picks the subject by its hashCode, here the first schedule entry, Carter.
        subjects.updateSubject(subjects.scheduleSubjects.first().hashCode())
        await("update") { "subject Carter" in events }
        assertEquals("Carter", subjects.currentSubject()?.lastName)
        // Saving the recording puts Carter in the subject history, which the second lookup below
        // uses.
        recordingSaved("q-1")

        events.clear()
        subjects.findScheduleSubjects(true, history, filters)
        await("schedule again") { "schedule results" in events }
        // The same lookup now lists Carter last and marks it alreadyInUse.
        assertEquals(listOf("Gomez", "Carter"), subjects.scheduleSubjects.map { it.lastName })
        assertTrue(subjects.scheduleSubjects.last().alreadyInUse)
    }

    @Test
    fun recentlyTypedSubjectsAreRememberedNewestFirstWithinTheLimit() {
        // The limit is set on the server, then the stored user's settings are rebuilt from the
        // server's settings JSON so the local presenter reads a limit of 2.
        server.state.user(userId).settings.put("rememberPatientsLimit", 2)
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { realm.where(User::class.java).findFirst()!!.userSettings =
                mapUserSettings(userId, server.state.settingsJson(server.state.user(userId)).toString()) }
        }
        // Each subject gets its own recording r-0, r-1 and r-2 and is saved in that order, so
        // Clark is the newest.
        listOf("Adams", "Baker", "Clark").forEachIndexed { i, lastName ->
            newRecording("r-$i")
            subjectPresenter("r-$i").updateSubject(Subject("Sam", "", lastName, "V-$i", "1970-01-0${i + 1}", "", "", null, "", "", true, ""))
            await("update") { "subject $lastName" in events }
            recordingSaved("r-$i")
        }
        val remembered = RememberSubjectsPresenterImpl()
        assertTrue(remembered.rememberSubjectsEnabled())
        // Newest first, capped at 2: Clark and Baker remain and Adams falls outside the limit.
        assertEquals(listOf("Clark", "Baker"), remembered.findLastSubjects().map { it.lastName })
    }
}
