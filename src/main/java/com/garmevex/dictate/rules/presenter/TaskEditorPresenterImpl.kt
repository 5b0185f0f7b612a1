/*
 * Edits the text fields of a task detail and saves them through an interactor. setTaskDetail must
 * come before the first getPossibleOrder or update, because the order is built once, lazily, from
 * whatever detail is set at that moment. update maps a position in that order to a field key and
 * overwrites its text, and saveChanges sends the id and detail, passing the outcome to a ready
 * view.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.TaskEditorInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskDetail

class TaskEditorPresenterImpl(private val taskEditorInteractor: TaskEditorInteractor) : TaskEditorPresenter {
    private var _taskDetail : TaskDetail? = null

    private var _taskId : Int = 0

    // Entries of the detail's order that have a matching field
    private val storedPossibleOrder : List<String> by lazy {
        // Built once: order [a, b, c] with fields {a, c} gives [a, c], and the list stays empty
        // for good if no detail was set on first read.
        val fields = getTaskDetail()?.fields?.keys ?: setOf()
        val order = getTaskDetail()?.order ?: listOf<String>()
        ArrayList<String>().apply {
            order.forEach { key ->
                if (fields.contains(key)) add(key)
            }
        }
    }

    private var _view : TaskEditorPresenter.TaskEditorView? = null

    private fun notifyOnError(message : ErrorMessage) {
        if (_view != null && _view!!.ready()) {
            _view!!.onError(message)
        }
    }

    private fun notifyOnSavedChanges() {
        if (_view != null && _view!!.ready()) {
            _view!!.onChangesSaved()
        }
    }

    /**
     * The cached possible order is not cleared, so a reused presenter keeps the previous detail's
     * order.
     */
    override fun destroy() {
        _view = null
        _taskId = 0
        _taskDetail = null
    }

    override fun getPossibleOrder() : List<String> = storedPossibleOrder

    override fun getTaskDetail() : TaskDetail? = _taskDetail

    override fun getTaskId() : Int = _taskId

    override fun getView() : TaskEditorPresenter.TaskEditorView? = _view

    override fun saveChanges() {
        taskEditorInteractor.update(_taskId, getTaskDetail())

        taskEditorInteractor.execute(object : TaskEditorInteractor.Callback {
            override fun onChangesSaved() {
                notifyOnSavedChanges()
            }

            override fun onError(errorMessage : ErrorMessage) {
                notifyOnError(errorMessage)
            }
        })
    }

    override fun setTaskDetail(taskDetail : TaskDetail?) {
        _taskDetail = taskDetail
    }

    override fun setTaskId(taskId : Int) {
        _taskId = taskId
    }

    override fun setView(value : TaskEditorPresenter.TaskEditorView?) {
        _view = value
    }

    override fun update(index : Int, text : String) {
        val possibleOrder = getPossibleOrder()

        // An index outside the possible order is ignored; with order [a, c], index 1 writes the
        // text into field c of the held detail.
        val section = possibleOrder.getOrNull(index)
        if (section != null) {
            getTaskDetail()?.fields?.put(section, text)
        }
    }
}
