/*
 * Keeps a live RealmList of the attachments of the task queue named by loadData, and lets the view
 * read, include or delete them by id. A change listener on that list tells a ready view whether
 * the list is empty after every change, and loadData tells it once right away. Include and delete
 * go to TaskQueueAttachmentsInteractor and need a non-empty uuid, so loadData must run first;
 * destroy drops the listener and closes the Realm.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.TaskQueueAttachmentsInteractor
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.presenter.RecorderTaskAttachmentsPresenter.RecorderTaskAttachmentsView
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmList
import java.io.File
import java.util.Locale

class RecorderTaskAttachmentsPresenterImpl(private val taskQueueAttachmentsInteractor: TaskQueueAttachmentsInteractor) : RecorderTaskAttachmentsPresenter {
    /**
     * Opened by loadData and reopened there when closed; destroy closes it but keeps the
     * reference.
     */
    private var realm: Realm? = null
    private var _taskAttachments: RealmList<TaskAttachment>? = null
    private var _uuid: String = ""

    //Callback which is notified every time a change is done to Realm object
    private val taskAttachmentRealmChangeListener: RealmChangeListener<RealmList<TaskAttachment>> = RealmChangeListener { c: RealmList<TaskAttachment> ->
        notifyView(
                action = { view: RecorderTaskAttachmentsView ->
                    view.onTaskAttachmentsLoaded(c.isEmpty())
                }
        )
    }
    private var view: RecorderTaskAttachmentsView? = null

    /**
     * Runs the action only when a view is attached and reports ready; otherwise the notification
     * is dropped, not queued.
     */
    private fun notifyView(action: (view: RecorderTaskAttachmentsView) -> Unit) {
        view?.let { v ->
            if (v.ready()) action(v)
        }
    }

    override fun attachView(view: RecorderTaskAttachmentsView) {
        this.view = view
    }

    override fun taskAttachmentSize(): Int {
        return _taskAttachments?.size ?: 0
    }

    /**
     * An out-of-range position and an unloaded list both give null.
     */
    override fun getTaskAttachment(position: Int): TaskAttachment? {
        return _taskAttachments?.getOrNull(position)
    }

    override fun getTaskAttachmentForId(id: Int): TaskAttachment? {
        // Scans linearly and returns the first attachment with the id; gives null when nothing is
        // loaded or none matches.
        for (t: TaskAttachment in _taskAttachments?.iterator() ?: return null)
            if (t.id == id) return t
        return null
    }

    override fun canTaskAttachmentBeIncluded(taskAttachmentId: Int): Boolean {
        getTaskAttachmentForId(taskAttachmentId)?.run {
            if (!this.isValid) return false

            // Trims and lowercases the format first, so " PDF " qualifies.
            return this.format.trim().lowercase(Locale.getDefault()) == "pdf"
            //Only PDF files can be included
        }

        return false
    }

    override fun includeTaskAttachment(taskAttachmentId: Int, include: Boolean) {
        // check throws IllegalStateException until loadData has stored a uuid; an unknown id is
        // ignored.
        check(_uuid.isNotEmpty())
        getTaskAttachmentForId(taskAttachmentId)?.let { taskAttachment: TaskAttachment ->
            taskQueueAttachmentsInteractor.includeTaskAttachment(_uuid, taskAttachment.id, include)
        }
    }

    override fun deleteTaskAttachment(
            id: Int,
            directory: File
    ) {
        check(_uuid.isNotEmpty())
        getTaskAttachmentForId(id)?.let { taskAttachment: TaskAttachment ->
            taskQueueAttachmentsInteractor.deleteTaskAttachment(_uuid, taskAttachment.id, directory)
        }
    }

    override fun destroy() {
        //Remove listener from previous taskQueue
        _taskAttachments?.removeAllChangeListeners()
        _taskAttachments = null

        //close Realm Connection
        realm?.close()
    }

    override fun loadData(uuid: String) {
        this._uuid = uuid
        // _uuid is stored before the check, so after an empty uuid the later include and delete
        // calls also fail their checks.
        check(uuid.isNotEmpty())

        //Check if Realm was initialized or closed for some reason
        if (realm == null || realm!!.isClosed) realm = Realm.getDefaultInstance()

        //Remove listener from previous taskQueue
        _taskAttachments?.removeAllChangeListeners()

        // A uuid with no stored queue leaves the list null: the view is told it is empty and no
        // listener is added.
        _taskAttachments = realm?.getTaskQueue(uuid)?.taskAttachments

        //Real time updates
        _taskAttachments?.addChangeListener(taskAttachmentRealmChangeListener)

        //Notify View immediately
        notifyView(action = { view: RecorderTaskAttachmentsView -> view.onTaskAttachmentsLoaded(_taskAttachments?.isEmpty() ?: true) })
    }

    override val uuid: String
        get() = _uuid
}
