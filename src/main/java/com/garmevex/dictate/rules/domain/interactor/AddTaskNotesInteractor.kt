/*
 * Declares how task notes are sent. Callers queue a note for a task id, either as plain text or as
 * an existing TaskNote. Callback reports each stage: sending, sent, error or invalid token.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote

interface AddTaskNotesInteractor : Interactor<AddTaskNotesInteractor.Callback> {

    interface Callback {

        fun onTaskNoteSending(taskNote: TaskNote)

        /**
         * draftId is the id of the local draft that the upload replaced.
         */
        fun onTaskNoteSent(taskNote: TaskNote?, draftId: Int)

        fun onSendTaskNoteError(message: ErrorMessage, taskNote: TaskNote)

        fun notifyInvalidToken()
    }

    var callback: Callback?

    fun sendTaskNote(taskId: Int, content: String)

    fun sendTaskNote(taskId: Int, taskNote: TaskNote)

    fun isTaskNoteUploading(id: Int) : Boolean
}
