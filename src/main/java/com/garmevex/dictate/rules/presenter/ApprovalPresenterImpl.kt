/*
 * Shows the current user's approval tasks from Realm and sends approve or reject decisions through
 * UpdateTaskInteractor. resume loads the valid user, queries their approval tasks and tells the
 * view whether the list is loaded or empty. It also registers a change listener that repeats this
 * on later database changes. pause removes that listener, and destroy closes the Realm. The view
 * is only called once attached and ready, so attachView must come before resume for the first
 * notification to arrive.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryApprovalTasks
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class ApprovalPresenterImpl(private val updateTaskInteractor: UpdateTaskInteractor) : ApprovalPresenter {
    /**
     * Stays null until resume finds a valid user.
     */
    private var _tasks: RealmResults<Task>? = null
    private var view: ApprovalPresenter.ApprovalView? = null

    /**
     * Opened on construction; getRealm reopens it after destroy has closed it.
     */
    private var realm: Realm = Realm.getDefaultInstance()
    /**
     * Fires on each change to the queried results and sends the same loaded or empty signal that
     * resume sends.
     */
    private val realmChangeListener = RealmChangeListener<RealmResults<Task>> { t ->
        if (t.isNotEmpty()) {
            notifyTasksLoaded()
        } else {
            notifyTasksEmpty()
        }
    }

    private fun getRealm(): Realm {
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }

        return realm
    }

    private fun notifyTasksEmpty() {
        notifyView { it.onTasksEmpty() }
    }

    private fun notifyTasksLoaded() {
        notifyView { it.onTasksLoaded() }
    }

    private fun notifyView(action: (ApprovalPresenter.ApprovalView) -> Unit) {
        view?.run {
            // Callbacks are dropped, not queued, while the view is not ready.
            if (this.ready()) {
                action.invoke(this)
            }
        }
    }

    override fun pause() {
        _tasks?.run {
            // The listener is removed only from results that are valid and loaded; otherwise
            // nothing happens.
            if (this.isValid && this.isLoaded) {
                this.removeChangeListener(realmChangeListener)
            }
        }
    }

    override fun resume() {
        if (getRealm().isClosed) {
            realm = Realm.getDefaultInstance()
        }

        val validUser = getRealm().loadValidUser()

        // With no valid user, _tasks keeps its previous value and the view gets no callback.
        validUser?.run {
            _tasks = queryApprovalTasks(getRealm(), validUser.id)

            if (_tasks?.isNotEmpty() == true) {
                notifyTasksLoaded()
            } else {
                notifyTasksEmpty()
            }

            // A fresh result set is queried on each resume, and the listener is attached to that
            // set.
            _tasks?.addChangeListener(realmChangeListener)
        }
    }

    override fun attachView(view: ApprovalPresenter.ApprovalView) {
        this.view = view
    }

    override fun destroy() {
        getRealm().closeIfNeeded()
    }

    override fun getTasks(): RealmResults<Task>? {
        return _tasks
    }

    override fun getTask(position: Int): Task? {
        // If the results are missing or not yet loaded, a reload starts and null is returned, so
        // the caller gets the task on a later call.
        if (_tasks == null || !_tasks!!.isLoaded) {
            resume()
            return null
        }

        // A position outside the results gives null instead of throwing.
        return _tasks?.getOrNull(position)
    }

    /**
     * Approves or rejects the task on the server, as the task detail does; the interactor then
     * reloads the tasks, and the list follows the database.
     */
    override fun updateTaskApproval(position: Int, approved: Boolean) {
        // If no task is at the position, no request is sent.
        val task = getTask(position) ?: return
        updateTaskInteractor.taskId = task.id
        updateTaskInteractor.updateTaskType = UpdateTaskType.APPROVAL.value
        // The decision is sent as 1 for approve and 0 for reject.
        updateTaskInteractor.value = if (approved) 1 else 0
        updateTaskInteractor.execute(object : UpdateTaskInteractor.Callback {
            // An invalid token switches the view to its no-user state.
            override fun onInvalidToken() = notifyView { it.showNoUser(true) }
            override fun onTaskApproval(approved: Boolean) {}
            override fun onTaskApprovalError(error: ErrorMessage) = notifyView { it.showError(error) }
            override fun onTaskReset(taskId: String, taskIdAtServer: Int) {}
            override fun onTaskResetError(error: ErrorMessage) {}
        })
    }
}
