/*
 * Contract for loading a task's notes by id. Besides results, errors and invalid-token signals,
 * the callback answers whether a given task's note is uploading.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote

interface TaskNotesInteractor : Interactor<TaskNotesInteractor.Callback> {

    var callback: TaskNotesInteractor.Callback?

    fun loadData(taskId: Int)

    interface Callback {
        fun isTaskNoteUploading(taskId: Int): Boolean
        fun notifyInvalidToken()
        fun onError(error: ErrorMessage)
        fun onTaskNotesLoaded(notes: List<TaskNote>)
    }
}
