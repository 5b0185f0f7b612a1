/*
 * Declares the contract between a task detail screen and its presenter. The presenter loads a
 * task, decides whether it is editable, and approves it or sends it back with a reason, keeping
 * the current task state in mutable properties. TaskDetailView, which extends View, lists the
 * callbacks for loading, success and error results.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskDetail

interface TaskDetailPresenter {
    fun attachView(view: TaskDetailView)
    fun isTaskEditable(): Boolean
    fun loadTask(id: Int)
    fun requestTaskDetailIfNeeded()
    fun stop()
    fun updateTaskStatus(approved: Boolean)
    fun sendBackTask(reason: String, approved: Boolean)

    var task: Task?
    var taskApproved: Boolean
    var reason: String
    var taskDetail: TaskDetail?
    val editApprovalEnabled: Boolean

    interface TaskDetailView : View {
        fun showInvalidToken()
        fun showLoading()
        fun showTaskDetail(taskDetail: TaskDetail, displayEditApproval: Boolean)
        fun updateEditDocument(enable: Boolean)
        fun showTaskValueUpdated(taskUpdated: Boolean)
        fun showTaskUpdated()
        fun showTaskDetailError(error: ErrorMessage)
        fun showTaskUpdateError(error: ErrorMessage)
        fun showSendBackError(error: ErrorMessage, message: String)
        fun showSendBackSuccessful()
    }
}
