/*
 * Contract between a task editor view and its presenter, which holds a task id and detail, edits
 * fields by position and reports saving.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail

interface TaskEditorPresenter {
    fun destroy()
    fun saveChanges()
    fun update(index : Int, text : String)

    fun getPossibleOrder() : List<String>
    fun getTaskDetail() : TaskDetail?
    fun getTaskId() : Int

    fun getView() : TaskEditorView?

    fun setTaskDetail(taskDetail : TaskDetail?)
    fun setTaskId(taskId : Int)
    fun setView(value : TaskEditorView?)

    interface TaskEditorView : View {
        fun onChangesSaved()
        fun onError(message : ErrorMessage)
    }
}
