/*
 * Presents one task and its detail to an attached view. loadTask reads the user's settings and the
 * task from a Realm, then listens for changes to that task; the other requests go through the
 * detail, update and send-back interactors. Every interactor callback becomes a view call through
 * a notify helper, which drops the event when no view is attached or the view is not ready.
 * requestTaskDetailIfNeeded, sendBackTask and updateTaskStatus each do nothing while task is null,
 * so loadTask must run first, and stop removes the listener that loadTask added.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskDetail
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.request.helper.UpdateTaskType
import io.realm.Realm
import io.realm.RealmChangeListener

open class TaskDetailPresenterImpl(private val taskDetailInteractor: TaskDetailInteractor,
                              val updateTaskInteractor: UpdateTaskInteractor,
                              private val sendBackTaskInteractor: SendBackTaskInteractor)
    : TaskDetailPresenter {

    /**
     * Copied from the user's settings in loadTask; stays false when no valid user or no settings
     * are found.
     */
    private var _editApprovalEnabled: Boolean = false
    private var _task: Task? = null
    private var _taskApproved: Boolean = false
    private var _taskDetail: TaskDetail? = null
    var view: TaskDetailPresenter.TaskDetailView? = null
    /**
     * Opened when the presenter is built; loadTask opens a fresh instance if this one has been
     * closed.
     */
    internal var realm = Realm.getDefaultInstance()

    private fun notifyError(message: ErrorMessage) {
        // Events are dropped, not queued, when no view is attached or it is not ready; every
        // notify helper below uses the same check.
        if (view != null && view!!.ready()) {
            view!!.showTaskDetailError(message)
        }
    }

    private fun notifyInvalidToken() {
        if (view != null && view!!.ready()) {
            view!!.showInvalidToken()
        }
    }

    private fun notifySendBackError(message: ErrorMessage, reason: String) {
        if (view != null && view!!.ready()) {
            view!!.showSendBackError(message, reason)
        }
    }

    private fun notifySendBackSuccessful() {
        if (view != null && view!!.ready()) {
            view!!.showSendBackSuccessful()
        }
    }

    /**
     * The detail is stored before the ready check, so taskDetail still returns it if the view
     * could not be shown it.
     */
    private fun notifyTaskDetailLoaded(taskDetailValue: TaskDetail, editable: Boolean) {
        taskDetail = taskDetailValue
        if (view != null && view!!.ready()) {
            view!!.showTaskDetail(taskDetailValue, editable)
        }
    }

    private fun notifyTaskUpdateError(message: ErrorMessage) {
        if (view != null && view!!.ready()) {
            view!!.showTaskUpdateError(message)
        }
    }

    private fun notifyTaskUpdated() {
        if (view != null && view!!.ready()) {
            view!!.showTaskUpdated()
        }
    }

    private fun notifyTaskValueUpdated(approvalValue: Boolean) {
        if (view != null && view!!.ready()) {
            view!!.showTaskValueUpdated(approvalValue)
        }
    }

    private fun updateEditDocument(isEnabled: Boolean) {
        if (view != null && view!!.ready()) {
            view!!.updateEditDocument(isEnabled)
        }
    }

    override fun attachView(view: TaskDetailPresenter.TaskDetailView) {
        this.view = view
    }

    override val editApprovalEnabled: Boolean
        get() = _editApprovalEnabled

    /**
     * The reason lives in the send-back interactor itself, so a later sendBackTask with refresh
     * false sends the value set here.
     */
    override var reason: String
        get() = sendBackTaskInteractor.reason
        set(value) {
            sendBackTaskInteractor.reason = value
        }

    override var task: Task?
        get() = _task
        set(taskValue) {
            _task = taskValue
        }

    /**
     * Read from the loaded task, so it is false while no task is loaded.
     */
    override var taskApproved: Boolean
        get() = task?.approved ?: false
        set(status) {
            _taskApproved = status
        }

    override var taskDetail: TaskDetail?
        get() = _taskDetail
        set(taskDetail) {
            _taskDetail = taskDetail
        }

    /**
     * isValid is checked first because reading fields of a Realm object that is no longer valid
     * throws; only the WFA and WFSA statuses allow editing.
     */
    override fun isTaskEditable() : Boolean {
        val localCurrentTask = task
        if (localCurrentTask != null) {
            if (!localCurrentTask.isValid) return false
            val validStatus = arrayOf(TaskStatus.WFA.value, TaskStatus.WFSA.value)
            return localCurrentTask.status in validStatus
        }
        return false
    }

    override fun loadTask(taskId: Int) {
        // A closed instance cannot be queried, so a new default instance replaces it before the
        // user and task are read.
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        // Settings are applied only when a valid user and its settings both exist; otherwise edit
        // approval keeps its previous value and the view is not told.
        loadValidUser(realm)?.let {
            it.userSettings?.let {
                _editApprovalEnabled = it.editApprovalEnabled
                updateEditDocument(_editApprovalEnabled)
            }
        }

        // Null when no task has this id; then no listener is added and the view hears nothing.
        _task = queryTaskOfId(realm, taskId)
        task?.let { localValue ->
            notifyTaskUpdated()
            // From now on every change to this task calls notifyTaskUpdated through the listener,
            // until stop removes it.
            localValue.addChangeListener(listener)
        }
    }

    /**
     * Requests the detail for the loaded task's id; the result reaches the view together with
     * whether the task is editable.
     */
    override fun requestTaskDetailIfNeeded() {
        task?.let{
            taskDetailInteractor.buildRequest(it.id)

            taskDetailInteractor.execute(object : TaskDetailInteractor.Callback {
                override fun onError(errorMessage: ErrorMessage) {
                    notifyError(errorMessage)
                }

                override fun onInvalidToken() {
                    notifyInvalidToken()
                }

                override fun onTaskDetailLoaded(taskDetail: TaskDetail) {
                    // Editability is computed when the response arrives, so a status change made
                    // during the request is reflected.
                    notifyTaskDetailLoaded(taskDetail, isTaskEditable())
                }
            })
        }
    }

    override fun sendBackTask(reason: String, refresh: Boolean) {
        task?.let {
            // The id is set on every call because the interactor keeps its fields between calls.
            sendBackTaskInteractor.taskId = it.id
            // Without refresh, the interactor keeps whatever reason was last given through
            // the reason property.
            if (refresh) {
                sendBackTaskInteractor.reason = reason
            }
            sendBackTaskInteractor.execute(object : SendBackTaskInteractor.Callback {
                override fun onInvalidToken() {
                    notifyInvalidToken()
                }

                override fun onSendBackError(errorMessage: ErrorMessage, reason: String) {
                    notifySendBackError(errorMessage, reason)
                }

                override fun onTaskSendBack() {
                    notifySendBackSuccessful()
                }
            })
        }
    }

    /**
     * Only removes the change listener and leaves the Realm open; removal is skipped for a task
     * that is no longer valid.
     */
    override fun stop() {
        val localCurrentTask = task
        if (localCurrentTask != null && localCurrentTask.isValid) {
            localCurrentTask.removeChangeListener(listener)
        }
    }

    /**
     * Sends an approval update of type UpdateTaskType.APPROVAL, with approve true sent as 1 and
     * false as 0.
     */
    override fun updateTaskStatus(approve: Boolean) {
        task?.let { localTask ->
            if (!localTask.isValid) return@let

            updateTaskInteractor.taskId = localTask.id
            updateTaskInteractor.updateTaskType = UpdateTaskType.APPROVAL.value
            updateTaskInteractor.value = if (approve) 1 else 0
            updateTaskInteractor.execute(object : UpdateTaskInteractor.Callback {
                override fun onInvalidToken() {
                    notifyInvalidToken()
                }

                override fun onTaskApproval(approvalValue: Boolean) {
                    notifyTaskValueUpdated(approvalValue)
                }

                override fun onTaskApprovalError(errorMessage: ErrorMessage) {
                    notifyTaskUpdateError(errorMessage)
                }

                // Reset results are ignored here; a reset error is still shown, through the same
                // view call as an approval error.
                override fun onTaskReset(uuid: String, exam: Int) {}

                override fun onTaskResetError(errorMessage: ErrorMessage) {
                    notifyTaskUpdateError(errorMessage)
                }
            })
        }
    }

    /**
     * Held in one field so stop removes the same instance that loadTask added; the validity check
     * skips notifications once the task has been deleted.
     */
    internal var listener: RealmChangeListener<Task> = RealmChangeListener {
        if (_task != null && _task!!.isValid) {
            notifyTaskUpdated()
        }
    }
}
