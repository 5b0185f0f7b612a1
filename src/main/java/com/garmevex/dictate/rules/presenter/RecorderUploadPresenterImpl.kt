/*
 * Runs recording uploads one at a time for an attached view. startUpload has a create-task
 * interactor create the task, and its callback mixes the recording. A finished mix goes to
 * startUploadSerial, which starts the upload or queues it in pendingUploadTasks while another
 * upload runs. _keyTaskUploading holds the uuids that are uploading. A successful upload moves its
 * uuid into tasksTranscoding, and error callbacks drop it from both. attachView must come before
 * any task is created, because creation and upload start throw when view is null.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.CreateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.builder.RecordingUploadInteractorBuilder
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.PendingUpload
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.helper.FieldType
import com.garmevex.dictate.rules.presenter.RecorderUploadPresenter.RecordingUploadView
import io.realm.Realm
import kotlin.properties.Delegates

class RecorderUploadPresenterImpl(
    private val uploaderInteractorBuilder: RecordingUploadInteractorBuilder,
    private val updateTaskQueueInteractor: UpdateTaskQueueInteractor
) : RecorderUploadPresenter {

    /**
     * Most callbacks use safe calls, so their events are dropped while no view is attached. Task
     * creation and startUploadSerial throw IllegalStateException instead.
     */
    internal var view: RecordingUploadView? = null
    /**
     * Counts successful uploads for the presenter's whole life. destroy does not reset it.
     */
    private var countTasksUploaded = 0

    // Uploads queued while another upload is running.
    private var pendingUploadTasks = mutableListOf<PendingUpload>()

    /**
     * Holds the value from the last startUpload call so hasPendingTasks can restart a queued
     * upload. The mixer reads view.opusComplexity() instead.
     */
    private var opusComplexity: OpusComplexity? = null

    // uuid -> notification id (hash of the uuid), or -1 when the upload is silent.
    private var _keyTaskUploading by Delegates.observable(mapOf<String, Int?>())
    { _, old, new ->
        if (old.size != new.size) {
            // The map is immutable, so every change reassigns it and runs this observer. The view
            // hears only of size changes, such as 0 to 1 entry on upload start or 1 to 0 on
            // removal.
            view?.notifyUploadTranscodingChanged()
        }
    }
    /**
     * Holds uuids whose upload succeeded and that wait for transcoding. An entry leaves on
     * notifyUploadTranscodeFinished, on an error callback, on removeInvalidUpload, or when its
     * task queue record reads UPLOADED.
     */
    private val tasksTranscoding = mutableListOf<String>()

    private val createTaskInteractorCallback = object : CreateTaskInteractor.Callback {
        override fun notifyTaskCreated(taskId: Int, uuid: String, oldTaskId: Int, silent: Boolean) {
            // Derives the notification id the same way startUploadSerial does, so both refer to
            // the same notification. Silent tasks get -1 and show no notification.
            val old_task_id = if (!silent) uuid.hashCode() else -1
            val view = view ?: throw IllegalStateException("view is null")
            if (!silent) {
                view.notifyTaskCreated(old_task_id)
            }
            // Builds a new mixer for each created task. Encoder settings are read from the view
            // when the task is created.
            val recordingMixerInteractor = uploaderInteractorBuilder.buildRecordingMixerInteractor()
            recordingMixerInteractor.mixRecording(
                uuid,
                view.getMasterFileDir(),
                view.checkVorbisEncoderEnabled(),
                view.checkOpusEncoderEnabled(),
                true,
                view.opusComplexity()
            )
            recordingMixerInteractor.execute(object : RecordingMixerInteractor.Callback {
                override fun onRecordingMixStarted(uuid: String) {

                }

                override fun onRecordingMixed(uuid: String) {
                    // Carries the oldTaskId given to notifyTaskCreated into the serial upload
                    // queue.
                    val task = PendingUpload(uuid, oldTaskId, silent)
                    startUploadSerial(task)
                }

                override fun onRecordingMixError(oldTaskId: Int, uuid: String) {
                    // Reads the presenter's current view property rather than the local non-null
                    // view captured above.
                    this@RecorderUploadPresenterImpl.view?.notifyMixError(oldTaskId, uuid)
                }

                override fun notifyException(e: Exception) {
                    view.notifyException(e)
                }
            })

        }
    }

    /**
     * One instance serves every upload interactor, so each event is matched to its upload only by
     * uuid.
     */
    private val recorderUploadInteractorCallback = object : RecorderUploadInteractor.Callback {
        override fun notifyCredentialError(uuid: String, errorMessage: ErrorMessage) {
            // If the uuid is still uploading, an error notification is shown only when it has a
            // real id (not -1 for silent). The entry is then removed, which shrinks the map and
            // fires the observer.
            when {
                !_keyTaskUploading.isNullOrEmpty()
                        && _keyTaskUploading.contains(uuid) -> {
                    val task_id = _keyTaskUploading[uuid]
                    if (task_id != null && task_id != -1) {
                        view?.notifyTaskUploadErrorNotification(task_id, uuid)
                    }
                    _keyTaskUploading = _keyTaskUploading.filterNot { item -> item.key == uuid }
                }
            }

            when {
                !tasksTranscoding.isNullOrEmpty() && tasksTranscoding.contains(uuid) -> {
                    // Rebuilds the list in place without every copy of uuid, so the field keeps
                    // the same list instance.
                    tasksTranscoding.filterNot { item -> item == uuid }.apply {
                        tasksTranscoding.clear()
                        tasksTranscoding.addAll(this)
                    }
                }

            }

            // The view is told of the error even when the uuid was tracked by neither collection.
            view?.notifyCredentialError(uuid, errorMessage)
        }

        override fun notifyUploadTaskAttachments(oldTaskId: Int) {
            view?.notifyUploadTaskAttachments(oldTaskId)
        }

        override fun notifyAttempt(uuid: String) {
            view?.notifyAttempt(uuid)
        }

        override fun notifyUploadTranscodeFinished(uuid: String) {
            when {
                !tasksTranscoding.isNullOrEmpty() && tasksTranscoding.contains(uuid) -> {
                    tasksTranscoding.filterNot { item -> item == uuid }.apply {
                        tasksTranscoding.clear()
                        tasksTranscoding.addAll(this)

                        // The view hears of the change only when the uuid was in the transcoding
                        // list.
                        view?.notifyUploadTranscodingChanged()
                    }
                }
            }

            // Reports completion when nothing is queued, transcoding or uploading. This check runs
            // even for an untracked uuid, so the view can be told more than once.
            if (pendingUploadTasks.isNullOrEmpty() && tasksTranscoding.isNullOrEmpty() && _keyTaskUploading.isNullOrEmpty()) {
                view?.notifyUploadsCompleted()
            }

        }

        override fun notifyTaskCreateError(uuid: String, errorMessage: ErrorMessage) {
            when {
                !_keyTaskUploading.isNullOrEmpty()
                        && _keyTaskUploading.contains(uuid) -> {
                    val task_id = _keyTaskUploading[uuid]
                    if (task_id != null && task_id != -1) {
                        view?.notifyTaskUploadErrorNotification(task_id, uuid)
                    }
                    _keyTaskUploading = _keyTaskUploading.filterNot { item -> item.key == uuid }
                }

            }

            when {
                !tasksTranscoding.isNullOrEmpty() && tasksTranscoding.contains(uuid) -> {
                    tasksTranscoding.filterNot { item -> item == uuid }.apply {
                        tasksTranscoding.clear()
                        tasksTranscoding.addAll(this)
                    }
                }
            }

            view?.notifyTaskCreateError(uuid, errorMessage)
        }

        override fun notifyUploadProgress(uuid: String, progress: Int, total: Long) {
            // An empty map gives -1, and a missing uuid in a non-empty map gives null. The elvis
            // below turns null into -1, so the view always gets an Int.
            val old_task_id: Int? =
                if (!_keyTaskUploading.isNullOrEmpty()) _keyTaskUploading[uuid] else -1
            view?.notifyUploadProgress(uuid, progress, total, old_task_id ?: -1)
        }

        override fun notifyUploadSuccess(uuid: String) {
            // Computes the remaining map before reassigning it. The count passed includes this
            // upload: after two earlier successes the notification shows 3.
            val remaining = when {
                !_keyTaskUploading.isNullOrEmpty() && _keyTaskUploading.contains(uuid) -> {
                    val old_task_id = if (!_keyTaskUploading.isNullOrEmpty()) _keyTaskUploading[uuid] else -1
                    // The count includes this upload (it is incremented below).
                    view?.notifySuccessUploadNotification(old_task_id ?: -1, countTasksUploaded + 1)
                    _keyTaskUploading.filterNot { item -> item.key == uuid }
                }
                else -> {
                    _keyTaskUploading
                }
            }

            // The uuid enters the transcoding list even if it was not in the upload map, and is
            // never added twice.
            if (!tasksTranscoding.contains(uuid)) {
                tasksTranscoding.add(uuid)
            }

            // Reassigned after the uuid joined tasksTranscoding, so the observer's notification
            // already sees it in getTasksUploadingOrTranscoding.
            _keyTaskUploading = remaining

            // Incremented after the success notification, which already used the value plus one.
            countTasksUploaded++
            view?.notifyUploadSuccess(uuid)
        }

        override fun notifyInvalidToken(uuid: String) {
            when {
                !_keyTaskUploading.isNullOrEmpty()
                        && _keyTaskUploading.contains(uuid) -> {
                    // Same cleanup as notifyCredentialError, ending with the view's invalid-token
                    // callback.
                    val task_id: Int? = _keyTaskUploading[uuid]
                    if (task_id != null && task_id != -1) {
                        view?.notifyTaskUploadErrorNotification(task_id, uuid)
                    }
                    _keyTaskUploading = _keyTaskUploading.filterNot { item -> item.key == uuid }
                }
            }

            when {
                !tasksTranscoding.isNullOrEmpty() && tasksTranscoding.contains(uuid) -> {
                    tasksTranscoding.filterNot { item -> item == uuid }.apply {
                        tasksTranscoding.clear()
                        tasksTranscoding.addAll(this)
                    }
                }
            }

            view?.notifyInvalidToken(uuid)
        }

        override fun notifyTasksToBackup(taskIds: Array<Int>) {
            view?.notifyTasksToBackup(taskIds)
        }

        override fun notifyTasksToDelete(taskIds: Array<Int>) {
            view?.notifyTasksToDelete(taskIds)
        }

        override fun notifyInternetConnection(hasConnection: Boolean) {
            view?.notifyInternetConnection(hasConnection)
        }

        override fun notifyException(e: Exception) {
            view?.notifyException(e)
        }

    }

    /**
     * An equal PendingUpload already queued is ignored. If any upload is running, the task is
     * queued and waits for hasPendingTasks to restart it.
     */
    private fun startUploadSerial(task: PendingUpload) {
        val view = view ?: throw IllegalStateException("view is null")
        when {
            pendingUploadTasks.contains(task) -> {
                return
            }
            !_keyTaskUploading.isNullOrEmpty() && !pendingUploadTasks.contains(task) -> {
                pendingUploadTasks.add(task)
                return
            }
        }

        val old_task_id = if (!task.silent) task.uuid.hashCode() else -1

        // Registers the uuid before the interactor runs. Its callbacks then find the entry, and
        // later calls queue until the entry is removed.
        _keyTaskUploading = _keyTaskUploading.plus(Pair(task.uuid, old_task_id))

        // start upload
        uploaderInteractorBuilder.buildRecordingUploadInteractor().apply {
            // Each upload gets its own interactor but shares recorderUploadInteractorCallback.
            masterFileDir = view.getMasterFileDir()
            uuid = task.uuid
            oldTaskId = task.oldTaskId
        }.execute(recorderUploadInteractorCallback)
    }

    override fun attachView(view: RecordingUploadView) {
        this.view = view
    }

    override fun destroy() {
        // Marks every uuid still uploading as UPLOAD_ERROR in the task queue, ignoring the result
        // through empty callbacks. The key list is copied before the map is cleared below.
        updateTaskQueueInteractor
            .update(
                _keyTaskUploading.keys.toList(),
                FieldType.UPLOAD_STATUS,
                UploadStatus.UPLOAD_ERROR
            )
        updateTaskQueueInteractor
            .execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueUpdated() {
                }

                override fun onInvalidToken() {

                }
            })

        if (!_keyTaskUploading.isNullOrEmpty()) {
            // Clearing the map fires the observer. pendingUploadTasks and countTasksUploaded are
            // not cleared here.
            _keyTaskUploading = mapOf()
        }

        if (tasksTranscoding.isNotEmpty()) {
            tasksTranscoding.clear()
        }
    }

    override val keyTaskUploading: Map<String, Int?>
        get() = _keyTaskUploading

    override fun taskUploadingTranscoding(uuid: String): Boolean {
        return getTasksUploadingOrTranscoding().contains(uuid)
    }

    override fun getTasksUploadingOrTranscoding(): List<String> {
        // Lists uploading uuids first, then transcoding ones. A uuid normally leaves the map on
        // success before its transcoding entry is checked.
        return _keyTaskUploading.keys.toList() + tasksTranscoding
    }

    override fun hasPendingTasks(): Boolean {
        // Returns true whenever the queue is non-empty, even if its head was not started because
        // it is still uploading or transcoding.
        if (pendingUploadTasks.isNullOrEmpty()) return false

        pendingUploadTasks.firstOrNull()?.let { tuple: PendingUpload ->
            val uuid = tuple.uuid

            if (!taskUploadingTranscoding(uuid)) {
                // The head goes back through startUpload, so it passes task creation and mixing
                // again before startUploadSerial. The !! needs an earlier startUpload to have set
                // opusComplexity.
                startUpload(uuid, tuple.oldTaskId, tuple.silent, opusComplexity!!)
                pendingUploadTasks.remove(tuple)
            }
        }

        return true
    }

    override fun hasTasksUploadingOrTranscoding(): Boolean {

        tasksTranscoding.let { tasks: MutableList<String> ->
            if (tasks.isNullOrEmpty()) return@let

            // Opens the default Realm on the calling thread to read each transcoding uuid's task
            // queue record. Uuids with no record stay in the list.
            val realm = Realm.getDefaultInstance()

            // Iterate over a copy so finished tasks can be removed from the list.
            tasks.toList().forEach { task ->
                getTaskQueue(realm, task)?.let { taskQueue ->
                    if (taskQueue.uploadStatus == UploadStatus.UPLOADED.value) {
                        tasks.remove(task)
                    }
                }
            }

            realm.close()
        }

        // Reports true if anything is still uploading or transcoding after the pruning above.
        return !_keyTaskUploading.isNullOrEmpty() || !tasksTranscoding.isNullOrEmpty()
    }

    /**
     * @param uuid id of the recording.
     */
    override fun removeInvalidUpload(uuid: String): Boolean {
        // A uuid found in the upload map is removed only from there, and the transcoding list is
        // not checked. Returns false if the uuid was in neither.
        if (!_keyTaskUploading.isNullOrEmpty() && _keyTaskUploading.contains(uuid)) {
            _keyTaskUploading = _keyTaskUploading.filterNot { item -> item.key == uuid }

            return true
        } else if (!tasksTranscoding.isNullOrEmpty() && tasksTranscoding.contains(uuid)) {
            tasksTranscoding.filterNot { item -> item == uuid }.apply {
                tasksTranscoding.clear()
                tasksTranscoding.addAll(this)
            }

            return true
        }

        return false
    }

    override fun startUpload(
        uuid: String,
        oldTaskId: Int,
        silent: Boolean,
        opusComplexity: OpusComplexity
    ) {
        // Stored before the duplicate check, so a skipped call still updates the value that
        // hasPendingTasks reuses.
        this.opusComplexity = opusComplexity

        try {
            // Skip when this upload is already running or transcoding.
            if (!_keyTaskUploading.isNullOrEmpty() && _keyTaskUploading.contains(uuid)) return
            else if (!tasksTranscoding.isNullOrEmpty() && tasksTranscoding.contains(uuid)) return

            uploaderInteractorBuilder.buildCreateTaskInteractor().apply {
                this.uuid = uuid
                this.oldTaskId = oldTaskId
                this.silent = silent
            }.execute(createTaskInteractorCallback)
        } catch (e: Exception) {
            // Exceptions from building or running the create-task interactor go to the emitter if
            // one is set, otherwise they are swallowed.
            LoggerDelegate.emitter?.invoke(e)
        }
    }

}
