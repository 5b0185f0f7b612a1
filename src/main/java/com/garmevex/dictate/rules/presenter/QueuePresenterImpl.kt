/*
 * Presents the signed-in user's task queue from a Realm database and passes task actions to
 * interactors. `resume` runs the queue query, tells the view whether it is empty and registers a
 * change listener that keeps the view in step. `pause` removes that listener, and `destroy` closes
 * the Realm. The reject, reset and priority actions each pick a task by index from the current
 * results, set fields on a shared interactor and run it. Each interactor callback becomes a view
 * call through `notifyView`, which does nothing until `attachView` has run and the view reports
 * ready.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.RejectTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryQueueTasks
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import com.garmevex.dictate.rules.helper.closeIfNeeded

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class QueuePresenterImpl(
    val updateTaskInteractor: UpdateTaskInteractor,
    private val updateTaskPriorityInteractor: UpdateTaskPriorityInteractor,
    private val rejectTaskInteractor: RejectTaskInteractor
) : QueuePresenter {

    /**
     * Opened when the presenter is built; `getRealm` reopens it if `destroy` or other code has
     * closed it.
     */
    private var realm = Realm.getDefaultInstance()
    private var view: QueuePresenter.QueueView? = null
    /**
     * Stays null until `resume` finds a valid user, so index-based actions before that do nothing.
     */
    private var _tasks: RealmResults<Task>? = null

    /**
     * If any result object is no longer valid, the whole query is rebuilt through `resume` rather
     * than shown. For example, one invalid task among three triggers `resume`, three valid tasks
     * give `onTasksLoaded`, and zero tasks give `onTasksEmpty`.
     */
    private val queueTaskRealmChangeListener = RealmChangeListener<RealmResults<Task>> {
        when {
            it.isNotEmpty() && it.filter { !it.isValid }.isNotEmpty() -> {
                resume()
            }
            it.isNotEmpty() -> {
                notifyView { onTasksLoaded() }
            }
            else -> {
                notifyView { onTasksEmpty() }
            }
        }
    }

    /**
     * Passes each priority outcome straight to the matching view call, with the task id where
     * there is one.
     */
    private val updateTaskPriorityInteractorCallback =
        object : UpdateTaskPriorityInteractor.Callback {
            override fun notifyException(e: Exception) {
                notifyView {
                    notifyException(e)
                }
            }

            override fun onInvalidToken() {
                notifyView {
                    notifyInvalidToken()
                }
            }

            override fun onTaskPriorityUpdateError(errorMessage: ErrorMessage, taskId: Int) {
                notifyView {
                    onUpdatePriorityError(errorMessage, taskId)
                }
            }

            override fun onTaskPriorityUpdated(taskId: Int) {
                notifyView {
                    onPriorityUpdated(taskId)
                }
            }
        }

    private fun getRealm(): Realm {
        if (realm.isClosed)
            realm = Realm.getDefaultInstance()
        return realm
    }

    /**
     * Calls made while no view is attached, or while it is not ready, are dropped, not queued.
     */
    private fun notifyView(actions: QueuePresenter.QueueView.() -> Unit) {
        view?.let {
            if (it.ready())
                actions(it)
        }
    }

    private val updateTaskInteractorCallback = object : UpdateTaskInteractor.Callback {
        override fun onInvalidToken() {
            notifyView {
                notifyInvalidToken()
            }
        }

        // An approved result produces no view call; only a rejection is reported.
        override fun onTaskApproval(approved: Boolean) {
            if (!approved) {
                notifyView {
                    onTaskRejected()
                }
            }
        }

        override fun onTaskApprovalError(errorMessage: ErrorMessage) {
            notifyView {
                onError(errorMessage)
            }
        }

        // A blank uuid counts as a failed reset even though no error was reported.
        override fun onTaskReset(uuid: String, oldTaskId: Int) {
            if (uuid.isNotBlank()) {
                notifyView {
                    onTaskReset(uuid, oldTaskId)
                }
            } else {
                notifyView {
                    onTaskNotReset()
                }
            }
        }

        override fun onTaskResetError(errorMessage: ErrorMessage) {
            notifyView {
                onError(errorMessage)
            }
        }
    }

    override fun attachView(view: QueuePresenter.QueueView) {
        this.view = view
    }

    override fun destroy() {
        getRealm().closeIfNeeded()
    }

    /**
     * Out-of-range indexes give null through `getOrNull`. Results that are not loaded also give
     * null, but first start a fresh query through `resume`.
     */
    override fun getTask(index: Int): Task? {
        return if (_tasks?.isLoaded == true)
            _tasks?.run {
                getOrNull(index)
            }
        else {
            resume()
            null
        }
    }

    override val tasks: RealmResults<Task>?
        get() = _tasks

    /**
     * `_tasks` is kept, so `resume` can later remove the listener safely before it runs the query
     * again.
     */
    override fun pause() {
        _tasks?.run {
            if (isValid && isLoaded) {
                removeChangeListener(queueTaskRealmChangeListener)
            }
        }
    }

    /**
     * A null `_tasks` or an out-of-range index is silently ignored.
     */
    override fun rejectTask(index: Int) {
        _tasks?.run {
            getOrNull(index)?.let {
                rejectTaskInteractor.taskId = it.id
                rejectTaskInteractor.execute(rejectTaskInteractorCallback)
            }
        }
    }

    private val rejectTaskInteractorCallback =
        object : RejectTaskInteractor.Callback {
            // The task id and error message are not passed on; the view gets only `false`.
            override fun onTaskRejectError(taskId: Int, errorMessage: ErrorMessage) {
                notifyView {
                    onTaskDiscarded(false)
                }
            }

            override fun onTaskRejected(taskId: Int) {
                notifyView {
                    onTaskDiscarded(true)
                }
            }
        }

    /**
     * Because this goes through `getTask`, unloaded results start a `resume` and send no reset.
     * The four fields must be set before `execute`, since the interactor is shared between calls.
     */
    override fun resetTask(index: Int) {
        getTask(index)?.let {
            updateTaskInteractor.taskId = it.id
            // A null uuid is sent as an empty string.
            updateTaskInteractor.uuid = it.uuid.orEmpty()
            updateTaskInteractor.updateTaskType = UpdateTaskType.RESET.value
            updateTaskInteractor.value = -1
            updateTaskInteractor.execute(updateTaskInteractorCallback)
        }
    }

    override fun resume() {
        // Every resume reuses the open instance (reopening it if closed) and refreshes it, so the
        // query below sees the latest committed writes.
        getRealm().refresh()

        getRealm().loadValidUser()?.let {
            // Detaches the listener from the old results before they are replaced, so the old
            // query stops calling the view.
            _tasks?.takeIf { tasks -> tasks.isValid }?.removeChangeListener(queueTaskRealmChangeListener)
            // When `loadValidUser` returns null, this whole block is skipped, and the previous
            // results and listener stay as they were.
            _tasks = queryQueueTasks(getRealm(), it.id)

            // Reports the current state at once, so the view does not wait for the first change.
            if (_tasks?.isNotEmpty() == true) {
                notifyView {
                    onTasksLoaded()
                }
            } else {
                notifyView {
                    onTasksEmpty()
                }
            }

            _tasks?.addChangeListener(queueTaskRealmChangeListener)
        }
    }

    /**
     * `updateOnServer` is set to true on every call made from here, before the task id and
     * priority.
     */
    override fun updateTaskPriority(index: Int, priority: Int) {
        _tasks?.run {
            getOrNull(index)?.let {
                updateTaskPriorityInteractor.updateOnServer = true
                updateTaskPriorityInteractor.taskId = it.id
                updateTaskPriorityInteractor.priority = priority
                updateTaskPriorityInteractor.execute(updateTaskPriorityInteractorCallback)
            }
        }
    }
}
