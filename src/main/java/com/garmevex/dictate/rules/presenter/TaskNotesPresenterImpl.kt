/*
 * Loads the notes of one task into a local list and keeps that list in step with notes being sent.
 * loadData must run first, because it stores the task id that sendTaskNote and resendTaskNote pass
 * to AddTaskNotesInteractor. Send progress arrives through onTaskNoteSending, onTaskNoteSent and
 * onSendTaskNoteError. These match list entries by draft id to replace them, append new ones or
 * mark them failed. Each change reaches the view only while it reports ready.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.AddTaskNotesInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskNotesInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus

class TaskNotesPresenterImpl(
    private val taskNotesInteractor: TaskNotesInteractor,
    private val addTaskNotesInteractor: AddTaskNotesInteractor

) : TaskNotesPresenter, TaskNotesInteractor.Callback, AddTaskNotesInteractor.Callback {

    private var view: TaskNotesPresenter.TaskNotesView? = null
    private var taskId: Int = -1
    private val _taskNotes = ArrayList<TaskNote>()

    private fun notifyView(l: (view: TaskNotesPresenter.TaskNotesView) -> Unit) {
        view?.takeIf { view -> view.ready() }
            ?.let {
                l(it)
            }
    }

    override fun attachView(view: TaskNotesPresenter.TaskNotesView) {
        this.view = view
    }

    override fun getTaskNotes(): List<TaskNote> {
        return _taskNotes
    }

    override fun loadData(id: Int) {
        taskId = id
        // An id of -1 is stored, but no load is requested.
        if(taskId == -1){
            return
        }

        taskNotesInteractor.callback = this
        taskNotesInteractor.loadData(id)
    }

    override fun notifyInvalidToken() {
        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.notifyInvalidToken()
            }
    }

    override fun onError(errorMessage: ErrorMessage) {
        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.onError(errorMessage, _taskNotes.isEmpty())
            }
    }

    override fun onSendTaskNoteError(errorMessage: ErrorMessage, taskNote: TaskNote) {
        // Matches on draft id; if no entry matches, the list stays unchanged and the ERROR status
        // is not set, but the view still gets the error.
        val index = _taskNotes.indexOfFirst {
            it.draft?.id == taskNote.draft?.id
        }

        if(index >= 0){
            taskNote.draft?.status = TaskNoteDraftStatus.ERROR.value
            _taskNotes[index] = taskNote
        }

        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.onSendTaskNoteError(errorMessage)
            }
    }

    override fun onTaskNoteSending(taskNote: TaskNote) {

        val index = _taskNotes.indexOfFirst {
            it.draft?.id == taskNote.draft?.id
        }
        // Example: the first notice for draft 7 appends the note and reports true; a later notice
        // for draft 7 replaces the entry and reports false.
        val isTaskNoteSent = if(index >= 0){
            _taskNotes[index] = taskNote
            false

        }else{
            _taskNotes.add(taskNote)
            true
        }

        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.onTaskNotesLoaded(isTaskNoteSent, _taskNotes.isEmpty())
            }
    }

    override fun onTaskNoteSent(taskNote: TaskNote?, taskNoteId: Int) {

        taskNote?.let { newTaskNote ->
            val index = _taskNotes.indexOfFirst {
                // taskNoteId is compared with draft ids, so the sent note takes the place of its
                // draft; a null note leaves the list alone, but the view is still told.
                it.draft?.id == taskNoteId
            }

            if(index >= 0){
                _taskNotes[index] = newTaskNote

            }else{
                _taskNotes.add(newTaskNote)
            }
        }

        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.onTaskNoteSent()
            }

    }

    override fun onTaskNotesLoaded(taskNotes: List<TaskNote>) {
        // A full load replaces every entry, including local drafts.
        _taskNotes.clear()
        _taskNotes.addAll(taskNotes)

        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.onTaskNotesLoaded(false, _taskNotes.isEmpty())
            }
    }

    /**
     * Clears only the list; taskId stays set.
     */
    override fun pause() {
        _taskNotes.clear()
    }

    override fun resendTaskNote(draftId: Int) {
        var taskNote = _taskNotes.find { it.draft?.id == draftId }
        taskNote?.let { note ->
            if(note.draft?.status == TaskNoteDraftStatus.ERROR.value){

                addTaskNotesInteractor.callback = this
                addTaskNotesInteractor.sendTaskNote(taskId, note)
            }
        }
    }

    override fun sendTaskNote(content: String) {
        addTaskNotesInteractor.callback = this
        addTaskNotesInteractor.sendTaskNote(taskId, content)
    }

    override fun isTaskNoteUploading(taskNoteId: Int): Boolean {
        return addTaskNotesInteractor.isTaskNoteUploading(taskNoteId)
    }
}
