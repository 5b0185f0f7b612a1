/*
 * Keeps a live Realm query of the stored user's draft tasks and tells the attached view whether
 * that list is loaded or empty. resume builds the query and registers a change listener, pause
 * removes the listener, and destroy closes the cached Realm. Priority changes and mixing look a
 * task up by its position in the current results, and deletion takes a Task directly. Each passes
 * the task's uuid, or its task queue's uuid, to an interactor, and mix and delete results go to
 * the view. The view must be attached before deletion or mixing start, and resume must have run
 * before index-based lookups find anything.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.queryDraftTasks
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.closeIfNeeded
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class DraftPresenterImpl(
    private val updateTaskPriorityInteractor: UpdateTaskPriorityInteractor,
    private val recordingMixerInteractorBuilder: RecordingMixerInteractorBuilder,
    private val deleteTaskQueueInteractor: DeleteTaskQueueInteractor
) : DraftPresenter {
    /**
     * While this is null, or the view reports it is not ready, notifications are dropped rather
     * than queued.
     */
    private var view: DraftPresenter.DraftView? = null

    // Reopens the default instance whenever the cached one has been closed
    private var realm: Realm = Realm.getDefaultInstance()
        get() {
            if (field.isClosed) {
                field = Realm.getDefaultInstance()
            }
            return field
        }
    private var _tasks: RealmResults<Task>? = null

    override val tasks: RealmResults<Task>? get() = _tasks

    /**
     * If any row has become invalid, for example after being deleted, resume rebuilds the query
     * and notifies the view itself, instead of reporting stale results.
     */
    private val realmChangeListener = object : RealmChangeListener<RealmResults<Task>> {
        override fun onChange(element: RealmResults<Task>) {

            val anyTaskInvalid = element.any { !it.isValid() }
            if (anyTaskInvalid) {
                resume()
                return
            }

            when {
                element.isNotEmpty() -> notifyAudiosLoaded()
                else -> notifyCheckData()
            }
        }
    }

    private fun notifyAudiosLoaded() {
        view?.let { view ->
            if (!view.ready())
                return

            view.onTasksLoaded()
        }
    }

    private fun notifyCheckData() {
        view?.let { view ->
            if (!view.ready())
                return

            view.onTasksEmpty()
        }
    }

    override fun attachView(view: DraftPresenter.DraftView) {
        this.view = view
    }

    override fun updateTaskPriority(index: Int, priority: Int) {
        // An index past the end, or results not yet created, ends the call with no effect. A task
        // with a null uuid is skipped as well.
        val task = _tasks?.getOrNull(index) ?: return
        task.uuid?.let { uuid ->
            updateTaskPriorityInteractor.uuid = uuid
            updateTaskPriorityInteractor.priority = priority
            // Every outcome of the priority update is ignored here, and the view is never
            // notified.
            updateTaskPriorityInteractor.execute(object : UpdateTaskPriorityInteractor.Callback {
                override fun onTaskPriorityUpdated(priority: Int) {

                }

                override fun onTaskPriorityUpdateError(errorMessage: ErrorMessage, priority: Int) {}
                override fun onInvalidToken() {

                }

                override fun notifyException(e: Exception) {
                }
            })
        }
    }

    override fun deleteTask(task: Task) {
        // Realm objects that are no longer valid cannot be read, so this check must come before
        // uuid is read.
        if (!task.isValid())
            return

        val uuid = task.uuid
        if (uuid.isNullOrEmpty())
            return

        // The queue is found by the task's uuid. The interactor then receives the queue's own uuid
        // together with the view's file directory.
        val taskQueue = realm.getTaskQueue(uuid)
        taskQueue?.let { taskQueue1 ->
            val view = this.view ?: return

            deleteTaskQueueInteractor.uuid = taskQueue1.uuid
            deleteTaskQueueInteractor.directory = view.fileDir

            deleteTaskQueueInteractor.execute(object :
                DeleteTaskQueueInteractor.Callback {
                override fun taskQueueDeleted() {
                    view.onTaskQueueDeleted()
                }
            })
        }
    }

    override fun mixAudioToUpload(index: Int, vorbisEncoderEnabled: Boolean, opusEncoderEnabled: Boolean) {
        val task = _tasks?.getOrNull(index) ?: return
        task.uuid?.takeIf { it.isNotEmpty() }?.let { uuid ->
            val taskQueue = realm.getTaskQueue(uuid)
            taskQueue?.let { taskQueue1 ->
                val view = this.view ?: return
                val uuid1 = taskQueue1.uuid
                // The builder may return null, in which case both mixRecording and execute are
                // skipped.
                val recordingMixerInteractor =
                    recordingMixerInteractorBuilder.buildRecordingMixerInteractor(uuid1)
                // The mixing settings are set here and must be in place before execute starts the
                // interactor.
                recordingMixerInteractor?.mixRecording(
                    uuid1,
                    view.fileDir,
                    vorbisEncoderEnabled,
                    opusEncoderEnabled,
                    true,
                    view.opusComplexity()
                )
                recordingMixerInteractor?.execute(object : RecordingMixerInteractor.Callback {
                    override fun onRecordingMixStarted(uuid: String) {
                        view.onRecordingMixStarted(uuid)
                    }

                    override fun onRecordingMixed(uuid: String) {
                        // mixCompleted is reported to the builder on both success and error,
                        // before the view is told.
                        recordingMixerInteractorBuilder.mixCompleted(uuid)
                        view.onRecordingMixedToUpload(uuid)
                    }

                    override fun onRecordingMixError(index: Int, uuid: String) {
                        recordingMixerInteractorBuilder.mixCompleted(uuid)
                        view.onRecordingMixError(index)
                    }

                    override fun notifyException(e: Exception) {
                        // Exceptions go only to the logging hook, and only if one is set. The view
                        // is not informed.
                        LoggerDelegate.emitter?.invoke(e)
                    }
                })
            }
        }
    }

    override fun pause() {
        _tasks?.let {
            // Results that are invalid or not yet loaded keep their listener untouched.
            if (!it.isValid() || !it.isLoaded)
                return

            it.removeChangeListener(realmChangeListener)
        }
    }

    override fun resume() {
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
        // Without a valid stored user, nothing is queried and the view receives no callback.
        val user: User = realm.loadValidUser() ?: return
        // The old results lose the listener before being replaced, so only the new query reports
        // changes.
        _tasks?.takeIf { it.isValid() }?.removeChangeListener(realmChangeListener)
        _tasks = queryDraftTasks(realm, user.id)
        // The view hears the current state at once, and the listener then reports every later
        // change.
        if (_tasks != null && _tasks!!.isNotEmpty()) {
            notifyAudiosLoaded()
        } else notifyCheckData()
        _tasks?.addChangeListener(realmChangeListener)
    }

    override fun taskQueueHasLayers(index: Int): Boolean {
        // Opens a separate Realm and closes it after reading. Unlike the uuid-based lookups
        // elsewhere, the queue is found by index. A missing queue or an empty layer list gives
        // false.
        val realm = Realm.getDefaultInstance()
        val taskQueue = realm.getTaskQueue(index)
        return (taskQueue?.layers?.isNotEmpty() ?: false).also {
            realm.close()
        }
    }

    override fun getTask(index: Int): Task? {
        // Results that are missing or not loaded start a resume and return null, so the caller
        // gets a task only on a later call.
        return if (_tasks == null || !_tasks!!.isLoaded) {
            resume()
            null
        } else _tasks?.getOrNull(index)
    }

    override fun destroy() {
        // The realm getter reopens the default instance on its next access, so resume can still be
        // used afterwards.
        realm.closeIfNeeded()
    }
}
