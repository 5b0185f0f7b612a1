/*
 * Declares the queue screen's contract: the presenter exposes tasks as RealmResults, acts on a
 * task by its position (reset, reject, fetch) or by its uuid (priority), and pauses, resumes and
 * destroys with the screen. QueueView receives the outcomes, errors, invalid-token notices and
 * priority results.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import io.realm.RealmResults

interface QueuePresenter {
    val tasks: RealmResults<Task>?
    fun pause()
    fun resume()
    fun resetTask(position: Int)
    fun rejectTask(position: Int)
    fun getTask(position: Int): Task?
    fun updateTaskPriority(uuid: Int, priority: Int)
    fun attachView(view: QueueView)
    fun destroy()

    interface QueueView : View {
        fun tasksMixing(): List<String>?
        fun onTaskReset(idTask: String, idIcon: Int)
        fun onTasksEmpty()
        fun onTasksLoaded()
        fun onTaskRejected()
        fun onTaskNotReset()
        fun onTaskDiscarded(taskRejected: Boolean)
        fun notifyInvalidToken()
        fun onError(message: ErrorMessage?)
        fun notifyException(ex: Exception?)
        fun onPriorityUpdated(priority: Int)
        fun onUpdatePriorityError(message: ErrorMessage?, priority: Int)
    }
}
