/*
 * Contract between the task-notes screen and its presenter: the presenter loads the notes of a
 * task id, sends or resends notes, and reports results back through TaskNotesView.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote

interface TaskNotesPresenter {

    fun attachView(view: TaskNotesView)
    fun loadData(id: Int)
    fun pause()
    fun resendTaskNote(draftId: Int)
    fun sendTaskNote(content: String)

    fun getTaskNotes(): List<TaskNote>

    interface TaskNotesView : View {
        fun notifyInvalidToken()
        fun onError(errorMessage: ErrorMessage, isListEmpty: Boolean)
        fun onSendTaskNoteError(errorMessage: ErrorMessage)
        fun onTaskNoteSent()
        // isTaskNoteSent is true when a newly sent note was appended to the list.
        fun onTaskNotesLoaded(isTaskNoteSent: Boolean, empty: Boolean)
    }
}
