/*
 * Checks the notes presenter, the note-sending interactor and the history presenter against the
 * test server. Notes for task 1004 are listed in server order. A sent note then appears in the
 * list, is stored on the server and is cleared from the local drafts. A runner that only holds
 * submitted interactors shows that two queued notes both arrive, in send order. History is paged,
 * then narrowed by a date range and by search text, and every change is counted through
 * onTasksLoaded.
 */
package com.garmevex.dictate.rules.presenter

import async.executor.InteractorRunner
import async.executor.InteractorTask
import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractorImpl
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskNoteDraft
import com.garmevex.dictate.server.Task as ServerTask
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class TaskNotesAndHistoryTest : TaskJobsTestBase() {

    /**
     * Collects note and error callbacks; the history test expects it to stay empty.
     */
    private val events = mutableListOf<String>()

    @Test
    fun notesOfATaskAreListedAndANewOneIsAdded() {
        syncTasks()
        val notes = TaskNotesPresenterImpl(
            TaskNotesInteractorImpl(executor, mainThread, clientManager),
            AddTaskNotesInteractorImpl(executor, mainThread, clientManager)
        )
        notes.attachView(object : TaskNotesPresenter.TaskNotesView {
            override fun ready() = true
            override fun notifyInvalidToken() { events += "invalid token" }
            override fun onError(errorMessage: ErrorMessage, isListEmpty: Boolean) { events += "error ${errorMessage.message}" }
            override fun onSendTaskNoteError(errorMessage: ErrorMessage) { events += "send error ${errorMessage.message}" }
            override fun onTaskNoteSent() { events += "sent" }
            override fun onTaskNotesLoaded(isTaskNoteSent: Boolean, empty: Boolean) { events += "loaded $isTaskNoteSent" }
        })
        notes.loadData(1004)
        // The first load reports isTaskNoteSent as false.
        await("notes") { "loaded false" in events }
        assertEquals(listOf("Ready for your approval.", "Thanks, reviewing today."), notes.getTaskNotes().map { it.content })
        // Each note's author arrives with the list.
        assertEquals("Mia Ortiz", notes.getTaskNotes().first().user?.name)

        notes.sendTaskNote("Approved after the repeat ECG.")
        await("sent") { "sent" in events }
        // The note shows at once as a draft, then the server's note takes its place.
        assertEquals(listOf("loaded false", "loaded true", "sent"), events)
        // After the server's note replaces the draft, the last entry still carries the sent text.
        assertEquals("Approved after the repeat ECG.", notes.getTaskNotes().last().content)
        assertEquals("Approved after the repeat ECG.", server.state.comments.last { it.taskId == 1004 }.text)
        Realm.getDefaultInstance().use { realm ->
            assertEquals(0, realm.where(TaskNoteDraft::class.java).findAll().size)
            assertTrue(realm.where(Task::class.java).equalTo("id", 1004).findFirst()!!.hasNotes)
        }
    }

    @Test
    fun twoNotesSentBeforeTheFirstRunsAreBothSent() {
        val held = mutableListOf<InteractorTask>()
        // Holds each interactor instead of running it, ignoring serial, so both sends are queued
        // before either starts.
        val addNotes = AddTaskNotesInteractorImpl(object : InteractorRunner {
            override fun execute2(serial: Boolean, interactor: InteractorTask) { held += interactor }
        }, mainThread, clientManager)
        addNotes.sendTaskNote(1004, "First note.")
        addNotes.sendTaskNote(1004, "Second note.")
        // Runs the held interactors in submit order on the test thread; the assertion reads the
        // server's state directly, so no await is needed.
        held.forEach { it.run() }
        // takeLast(2) skips the notes that task 1004 already had on the server.
        assertEquals(listOf("First note.", "Second note."), server.state.comments.filter { it.taskId == 1004 }.map { it.text }.takeLast(2))
    }

    @Test
    fun historyPagesAndFiltersByDateRangeAndSearchText() {
        // Twelve older finished tasks, so the history spans two pages of ten.
        repeat(12) { i ->
            server.state.tasks += ServerTask(3000 + i, userId, "completed", 1, Instant.parse("2024-03-%02dT10:00:00Z".format(i + 1)))
        }
        val history = TaskHistoryPresenterImpl(
            TaskHistoryInteractorImpl(executor, mainThread, clientManager),
            UpdateTaskPriorityInteractorImpl(executor, mainThread, clientManager)
        )
        // Counts onTasksLoaded calls; each step waits for the count to rise by one.
        var loads = 0
        history.attachView(object : TaskHistoryPresenter.TaskHistoryView {
            override fun ready() = true
            override fun notifyInvalidToken() { events += "invalid token" }
            override fun onError(message: ErrorMessage, isLocalError: Boolean) { events += "error ${message.message}" }
            override fun onPriorityUpdated(taskId: Int) {}
            override fun onTasksLoaded() { loads++ }
            override fun onUpdatePriorityError(message: ErrorMessage, taskId: Int) {}
            override fun update(task: Task) {}
        })
        history.loadData()
        await("page 1") { loads == 1 }
        // The first page holds ten tasks.
        assertEquals(10, history.getTasks().size)
        history.nextPage()
        await("page 2") { loads == 2 }
        // The second page adds eight, fewer than ten, for 18 in all, and the end is then reported
        // as loaded.
        assertEquals(18, history.getTasks().size)
        assertTrue(history.wasEndLoaded())

        // A closed LocalDate range; three of the author's tasks fall inside it, listed 1004, 1003,
        // 1002.
        history.filter(LocalDate.of(2024, 5, 3)..LocalDate.of(2024, 5, 7))
        await("date filter") { loads == 3 }
        assertEquals(listOf(1004, 1003, 1002), history.getTasks().map { it.id })

        // null clears the date filter and triggers another load, so the search below starts from
        // the unfiltered list.
        history.filter(null)
        await("unfiltered") { loads == 4 }
        history.filter("carter")
        await("search") { loads == 5 }
        // The search matches tasks 1001 and 1006, in that order.
        assertEquals(listOf(1001, 1006), history.getTasks().map { it.id })
        // No callback reported an error or an invalid token at any step.
        assertEquals(listOf<String>(), events)
    }
}
