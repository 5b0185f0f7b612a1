/*
 * Keeps the in-memory list of attachments for one task and passes results from four interactors on
 * to an attached view. Requests go out through the interactors, with this object set as their
 * callback. Each callback then edits _taskAttachments in place and tells the view which index
 * changed and how. Every view call goes through notifyView, so the list still changes while the
 * view is detached or not ready. loadData must run first to set the task id, and pause empties the
 * list so that the next load counts as fresh.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.DownloadTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentsInteractor
import com.garmevex.dictate.rules.domain.interactor.ToggleIncludeTaskAttachmentInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import com.garmevex.dictate.rules.helper.TaskAttachmentChange
import java.io.File
import java.util.Locale

class TaskAttachmentsPresenterImpl(
    private val taskAttachmentsInteractor: TaskAttachmentsInteractor,
    private val toggleIncludeTaskAttachmentInteractor: ToggleIncludeTaskAttachmentInteractor,
    private val deleteTaskAttachmentInteractor: DeleteTaskAttachmentInteractor,
    private val downloadTaskAttachmentInteractor: DownloadTaskAttachmentInteractor
) : TaskAttachmentsPresenter,
    TaskAttachmentsInteractor.Callback,
    ToggleIncludeTaskAttachmentInteractor.Callback,
    DeleteTaskAttachmentInteractor.Callback,
    DownloadTaskAttachmentInteractor.Callback {

    private var view : TaskAttachmentsPresenter.TaskAttachmentsView? = null
    /**
     * -1 means no task; loadData reports an error instead of loading when it gets this value.
     */
    private var _taskId = -1
    internal val _taskAttachments = mutableListOf<TaskAttachment>()

    override val taskId: Int
        get() = _taskId
    override val taskAttachments: List<TaskAttachment>
        get() = _taskAttachments

    override fun attachView(view: TaskAttachmentsPresenter.TaskAttachmentsView) {
        this.view = view
    }

    override fun canTaskAttachmentBeIncluded(taskAttachment: TaskAttachment): Boolean {
        // Only a format that reads pdf after trimming and lowercasing can be included, so " PDF "
        // passes and "docx" does not.
        taskAttachment.format.trim().lowercase(Locale.getDefault()).run {
            if (this == "pdf") {
                return true
            }
        }
        return false
    }

    override fun cancelDownload() {
        downloadTaskAttachmentInteractor.cancel()
    }

    override fun deleteTaskAttachment(taskAttachment: TaskAttachment) {
        deleteTaskAttachmentInteractor.callback = this
        deleteTaskAttachmentInteractor.delete(taskAttachment)
    }

    override fun download(directory: File, id: Int) {
        val taskAttachment = getTaskAttachment(id)
        taskAttachment?.let {
            // Attachments not yet marked uploaded are skipped silently; an unknown id also returns
            // without any view call.
            if (it.uploadStatus != TaskAttachmentUploadStatus.UPLOADED.value) {
                return
            }

            // The interactor takes its inputs through properties, so both must be set before
            // execute.
            downloadTaskAttachmentInteractor.taskAttachment = it
            downloadTaskAttachmentInteractor.directory = directory
            downloadTaskAttachmentInteractor.execute(this)
        } ?: return
    }

    override fun getTaskAttachment(id: Int): TaskAttachment? {
        val taskAttachment = _taskAttachments.firstOrNull { it.id == id }
        return taskAttachment
    }

    override fun includeTaskAttachment(taskAttachment: TaskAttachment) {
        toggleIncludeTaskAttachmentInteractor.callback = this
        toggleIncludeTaskAttachmentInteractor.toggleInclude(taskAttachment)
    }

    override fun loadData(id: Int) {
        _taskId = id
        if (_taskId == -1) {
            onError(ErrorMessage.DEFAULT)
            return
        }

        taskAttachmentsInteractor.callback = this
        taskAttachmentsInteractor.loadData(_taskId)
    }

    override fun notifyInvalidToken() {
        notifyView { notifyInvalidToken() }
    }

    override fun onDeleteTaskAttachmentError(errorMessage: ErrorMessage) {
        notifyView { onDeleteTaskAttachmentError(errorMessage) }
    }

    override fun onDownloadProgress(progress: Int) {
        notifyView { onDownloadTaskAttachmentProgress(progress) }
    }

    override fun onDownloadStarted() {
        notifyView { onDownloadTaskAttachmentStarted() }
    }

    override fun onDownloadTaskAttachmentCompleted(taskAttachment: TaskAttachment) {
        notifyView { onDownloadTaskAttachmentCompleted(taskAttachment) }
    }

    override fun onDownloadTaskAttachmentError(errorMessage: ErrorMessage) {
        notifyView { onDownloadTaskAttachmentError(errorMessage) }
    }

    override fun onError(errorMessage: ErrorMessage) {
        // The second argument tells the view whether any items are already shown to fall back on.
        notifyView { onError(errorMessage, _taskAttachments.isEmpty()) }
    }

    override fun onInvalidToken() {
        notifyView { notifyInvalidToken() }
    }

    override fun onTaskAttachmentDeleted(taskAttachment: TaskAttachment) {
        // Matches by id rather than equality, and sends the removed index so the view can drop
        // just that row.
        val index = _taskAttachments.indexOfFirst { it.id == taskAttachment.id }
        if (index != -1) {
            _taskAttachments.removeAt(index)
            notifyView {
                onTaskAttachmentInsertedOrUpdated(
                    index,
                    TaskAttachmentChange.REMOVED
                )
            }
        }
    }

    override fun onTaskAttachmentUpdated(taskAttachment: TaskAttachment) {
        val index = _taskAttachments.indexOfFirst { it.id == taskAttachment.id }
        if (index != -1) {
            _taskAttachments[index] = taskAttachment
            notifyView {
                onTaskAttachmentInsertedOrUpdated(
                    index,
                    TaskAttachmentChange.UPDATED
                )
            }
        }
    }

    override fun onTaskAttachmentsLoaded(taskAttachments: List<TaskAttachment>) {
        // Newest first by createdAt.
        val attachments = taskAttachments.sortedByDescending { it.createdAt }
        // An empty list is filled directly. Otherwise each entry with a known id replaces its
        // slot, new ids are appended, and the whole list is sorted again. For a list [B(id 2),
        // A(id 1)] and a load of [C(id 3), A'(id 1)], A' replaces index 1 and C is appended,
        // giving [B, A', C] before sorting.
        if (_taskAttachments.isEmpty()) {
            _taskAttachments.addAll(attachments)
            // Passes true when the loaded result was empty.
            notifyView { onTaskAttachmentsLoaded(_taskAttachments.isEmpty()) }
        } else {
            val ids = _taskAttachments.mapIndexed { index, o -> o.id to index }.toMap()
            attachments.forEach {
                val index = ids[it.id]
                if (index != null) {
                    _taskAttachments[index] = it
                } else {
                    _taskAttachments.add(it)
                }
            }
            if (_taskAttachments.size > 1) {
                _taskAttachments.sortByDescending { it.createdAt }
            }
            // The merge path always reports non-empty, since the list held items before.
            notifyView { onTaskAttachmentsLoaded(false) }
        }
    }

    override fun onToggleIncludeTaskAttachmentError(errorMessage: ErrorMessage, taskAttachment: TaskAttachment) {
        notifyView { onIncludeTaskAttachmentError(errorMessage, taskAttachment) }
    }

    /**
     * Clearing here makes the next onTaskAttachmentsLoaded take the fresh-fill branch instead of
     * merging.
     */
    override fun pause() {
        _taskAttachments.clear()
    }

    override fun updateTaskAttachment(taskAttachment: TaskAttachment) {
        var index = 0

        if (_taskAttachments.isEmpty()) {
            _taskAttachments.add(index, taskAttachment)
            notifyView { onTaskAttachmentInsertedOrUpdated(index, TaskAttachmentChange.INSERTED) }
            return
        }

        // Unlike the callbacks, this lookup uses TaskAttachment equality, not id. A miss inserts
        // at the top, and a hit replaces the item in place.
        index = _taskAttachments.indexOf(taskAttachment)
        if (index == -1) {
            _taskAttachments.add(0, taskAttachment)
            notifyView { onTaskAttachmentInsertedOrUpdated(0, TaskAttachmentChange.INSERTED) }
        } else {
            _taskAttachments[index] = taskAttachment
            notifyView { onTaskAttachmentInsertedOrUpdated(index, TaskAttachmentChange.UPDATED) }
        }
    }

    // Runs the given action on the attached view only when it is ready.
    private inline fun notifyView(l: TaskAttachmentsPresenter.TaskAttachmentsView.() -> Unit) {
        // ready() is checked on every call, so events that arrive while the view is not ready are
        // dropped, not queued.
        with(view) {
            if (this != null && ready()) {
                l()
            }
        }
    }
}
