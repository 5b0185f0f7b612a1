/*
 * Declares the contract between the approval list view and its presenter. The view gets callbacks
 * for loaded tasks, an empty list, a missing user and errors. The presenter offers lifecycle
 * calls, live task results by position and approval updates.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import io.realm.RealmResults

interface ApprovalPresenter {

    interface ApprovalView: View {
        fun onTasksLoaded()
        fun onTasksEmpty()
        fun showNoUser(show: Boolean)
        fun showError(error: ErrorMessage)
    }

    fun attachView(view: ApprovalView)
    fun resume()
    fun pause()
    fun destroy()
    fun getTasks(): RealmResults<Task>?
    fun getTask(position: Int): Task?
    fun updateTaskApproval(position: Int, approved: Boolean)
}
