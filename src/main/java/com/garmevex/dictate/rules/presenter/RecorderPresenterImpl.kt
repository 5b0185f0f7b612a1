/*
 * Runs one recording session over a task queue stored in Realm: it loads or creates the queue for
 * a uuid, adds a layer when recording starts and finishes it when recording stops, counts a
 * stopwatch, edits queue fields through interactors, and either mixes the layers for playback or
 * hands the queue's uuid to upload. The methods share the private session fields (_taskQueue,
 * _fileUuid, _date, _user, the selected group, document type and subject, and the audio state),
 * and most entry points first call reloadTaskQueueIfNeeded so they act on a valid managed object.
 * Whenever the held queue's upload status is anything but NOT_READY or DRAFT, the queue is dropped
 * and the view is told to finish the recorder. The view gets unmanaged copies of the queue, on
 * load and whenever a watched field changes.
 */
package com.garmevex.dictate.rules.presenter

import android.net.Uri
import android.os.Handler
import async.executor.Dispatcher
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractor
import com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractor
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskAttachmentQueue
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.mixer.MixerStatus
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.Layer
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskAttachmentDelete
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.TaskQueueFields
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.model.event.UploadStatus
import com.garmevex.dictate.rules.domain.repository.deleteInvalidPendentTaskQueue
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.logTaskLoaded
import com.garmevex.dictate.rules.domain.repository.updateAudioSampleRate
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.helper.FieldType
import com.garmevex.dictate.rules.helper.clearDate
import com.garmevex.dictate.rules.helper.convert
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.helper.roundLastNumberDiffZero
import com.garmevex.dictate.rules.helper.toHexString
import com.garmevex.dictate.rules.presenter.RecorderPresenter.TaskQueueView
import io.realm.ObjectChangeSet
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmObjectChangeListener
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.security.MessageDigest
import java.util.Timer
import java.util.TimerTask
import kotlin.math.ceil

/**
 * 5400 seconds is 90 minutes.
 */
const val RECORDING_LIMIT_SECONDS = 5400

/**
 * Each interactor is driven the same way: its inputs are set through setters or a prepare call,
 * then execute runs it, and results arrive in the callback object rather than as return values.
 */
class RecorderPresenterImpl(val mainThread: Dispatcher,
                            private val createTaskQueueInteractor: CreateTaskQueueInteractor,
                            private val updateTaskQueueInteractor: UpdateTaskQueueInteractor,
                            private val saveDraftTaskQueueInteractor: SaveDraftTaskQueueInteractor,
                            private val deleteTaskQueueInteractor: DeleteTaskQueueInteractor,
                            private val insertLayerInteractor: InsertLayerInteractor,
                            private val finishLayerInteractor: FinishLayerInteractor,
                            private val recordingMixerInteractorBuilder: RecordingMixerInteractorBuilder,
                            private val updateSubjectInteractor: UpdateSubjectInteractor,
                            private val subjectHistoryInteractor: SubjectHistoryInteractor) : RecorderPresenter {
    /**
     * Default Realm opened at construction; the private getter replaces it with a new default
     * instance whenever it is found closed, so every later read of realm, even after destroy,
     * yields an open instance.
     */
    private var realm = Realm.getDefaultInstance()
        private get() {
            if (field.isClosed) {
                field = Realm.getDefaultInstance()
            }
            return field
        }

    /**
     * Most methods write this directly, which does not notify the view; only the
     * audioRecordingState setter does.
     */
    private var _audioRecordingState: AudioRecordingState = AudioRecordingState.IDLE_MODE
    private var _user: User? = null
    private var _selectedGroup: Group? = null
    private var _selectedDocumentType: DocumentType? = null
    private var _selectedSubject: Subject? = null
    /**
     * Set by startTimer when not restoring; reset returns it and the stopwatch count to 0.
     */
    private var _startSeconds = 0L
    /**
     * Stopwatch value in milliseconds, advanced by 100 on each timer tick.
     */
    private var _stopwatchCount = 0L
    /**
     * Uuid of the session's queue; empty means none. loadTaskQueue sets it, createMasterFileName
     * derives one from _date when it is blank, and reset clears it.
     */
    private var _fileUuid = ""
    /**
     * Holds either an ISO local date-time from buildDateFileNameIfNeeded or the uuid passed to
     * loadTaskQueue; empty until one of them runs.
     */
    private var _date = ""

    /**
     * A java.util.Timer runs its task on its own background thread, so the stopwatch tick updates
     * the count and calls the view from that thread.
     */
    private var stopwatchTimer: Timer? = null

    /**
     * Callbacks reach the view through safe calls, so with no view attached their results are
     * dropped.
     */
    internal var view: TaskQueueView? = null

    /**
     * Names of the TaskQueue fields whose change is pushed to the view; the listener ignores
     * changes to any other field.
     */
    private val possibleFields = arrayOf(TaskQueueFields.PATIENT.value, TaskQueueFields.PRIORITY.value, TaskQueueFields.GROUP.value, TaskQueueFields.DOCUMENT_TYPE.value,
            TaskQueueFields.NOTE.value, TaskQueueFields.TASK_ATTACHMENTS.value)

    /**
     * Whether taskQueueChangeListener is registered on the current _taskQueue. The _taskQueue
     * setter clears it, and each place that registers checks it first, so a given assigned object
     * gets the listener at most once.
     */
    private var taskQueueChangeListenerAdded = false
    private val taskQueueChangeListener = object : RealmObjectChangeListener<TaskQueue> {
        override fun onChange(queue: TaskQueue, changeSet: ObjectChangeSet?) {
            // A deleted queue produces no update. Each changed field found in possibleFields sends
            // its own update, so one change touching two watched fields calls onTaskQueueUpdated
            // twice.
            changeSet?.let {
                if (it.isDeleted) {
                    return
                }// object was deleted
                val fields = it.changedFields
                fields.forEach { field ->
                    if (possibleFields.contains(field)) {
                        // copyFromRealm gives a detached object that the view can keep after the
                        // Realm data changes or the Realm closes.
                        val taskQueue = if (queue.isManaged) realm.copyFromRealm(queue) else queue
                        view?.onTaskQueueUpdated(taskQueue, false, false)
                    }
                }
            }
        }
    }

    private var _taskQueue: TaskQueue? = null
        set(value) {
            field = value
            taskQueueChangeListenerAdded = false
        }

    override var audioRecordingState: AudioRecordingState
        get() {
            return _audioRecordingState
        }
        set(value) {
            // The view is notified on every set, even when the value is unchanged.
            _audioRecordingState = value
            view?.notifyAudioRecordingStateChanged(audioRecordingState)
        }

    override val date: String
        get() {
            return _date
        }

    override val selectedDocumentType: DocumentType?
        get() {
            return _selectedDocumentType
        }

    override val selectedGroup: Group?
        get() {
            return _selectedGroup
        }

    override val selectedSubject: Subject?
        get() {
            return _selectedSubject
        }

    override var startSeconds: Long
        get() {
            return _startSeconds
        }
        set(value) {
            _startSeconds = value
        }

    override var stopwatchCount: Long
        get() {
            return _stopwatchCount
        }
        set(value) {
            _stopwatchCount = value
        }

    override val taskQueue: TaskQueue?
        get() {
            return _taskQueue
        }

    /**
     * A valid managed queue is copied out of Realm; null, unmanaged and invalid objects are
     * returned as they are.
     */
    override fun getUnmanagedTaskQueue(taskQueue: TaskQueue?): TaskQueue? {
        return taskQueue?.let { if (it.isValid && it.isManaged) realm.copyFromRealm(it) else it }
    }

    override val user: User?
        get() {
            return _user
        }

    override val uuid: String
        get() {
            return _fileUuid
        }

    /**
     * Overwrite mode counts from the given position: 12,345 ms rounds up to 13 s, leaving 5387.
     * Other states use the whole queue: 60,001 ms rounds up to 61 s, leaving 5339, and a total of
     * 5400 s or more gives 0, which also covers totals too large for an Int.
     */
    override fun availableRecordingSeconds(startTime: Long, audioRecordingState: AudioRecordingState): Int {
        if (audioRecordingState == AudioRecordingState.OVERWRITE_MODE) {
            val layerDurationSeconds = ceil(startTime.toFloat().div(1000)).toInt()
            return 5400 - layerDurationSeconds
        } else {
            // totalDurationOfLoadedTaskQueue gives 0 with no queue, no layers or any layer still
            // open, and then the full 5400 is returned.
            val totalSecondsLong = ceil(totalDurationOfLoadedTaskQueue().toFloat().div(1000)).toLong()
            val totalSecondsInt = when {
                totalSecondsLong > Integer.MAX_VALUE -> 0
                else -> totalSecondsLong.toInt()
            }
            return if (totalSecondsLong >= 5400) {
                0
            } else 5400 - totalSecondsInt
        }
    }


    override fun attachView(view: TaskQueueView) {
        this.view = view
    }

    override fun audioRecordingFinished() {
        if (uuid.isBlank()) {
            return
        }
        finishLayerInteractor.finishLayer(uuid)
        // Once the interactor finishes the layer, the state becomes STOPPED_MODE without notifying
        // the view, and updateTaskQueueLayer(false) reports the new totals through
        // onLayerFinished.
        finishLayerInteractor.execute(object : FinishLayerInteractor.Callback {
            override fun onFinished(uuid: String) {
                _audioRecordingState = AudioRecordingState.STOPPED_MODE
                updateTaskQueueLayer(false)
            }
        })
    }

    override fun audioRecordingStarted(startTime: Long, audioRecordingState: AudioRecordingState) {
        // Any state but IDLE_MODE and STOPPED_MODE is accepted; those two throw
        // IllegalArgumentException before anything changes.
        when {
            audioRecordingState == AudioRecordingState.IDLE_MODE -> throw IllegalArgumentException("audioRecordingState is invalid")
            audioRecordingState == AudioRecordingState.STOPPED_MODE -> throw IllegalArgumentException("audioRecordingState is invalid")
        }
        this._audioRecordingState = audioRecordingState
        // The state is stored before this check, so without a view or layer path the new state
        // stays set but no layer is inserted.
        val directory = view?.layerPath ?: return
        // layersCountTaskQueue reloads the queue if needed and gives the count before insertion,
        // so the first layer gets 0.
        val layer = Layer(layersCountTaskQueue(), startTime, -1, directory, audioRecordingState.value)
        insertLayerInteractor.insertLayerOn(uuid, layer) {
            view?.onLayerAdded()
        }
    }

    /**
     * Prepares the session's queue: makes sure a uuid exists, refreshes the user, takes a default
     * group and document type, then either reuses the stored queue for the uuid or inserts a new
     * one. Nothing past the user step happens when no valid user is stored.
     */
    override fun createTaskQueue() {
        createMasterFileName()
        // A missing cached user, or one with a different id, is replaced by the loaded one and the
        // group and document type selections are cleared so the new user's defaults apply; the
        // same id keeps the cached object and its selections.
        val user = loadValidUser(realm)
        if (this.user == null) {
            this._user = user
            this._selectedGroup = null
            this._selectedDocumentType = null
        } else {
            this._user?.let {
                if (it.id != user?.id) {
                    this._user = user
                    this._selectedGroup = null
                    this._selectedDocumentType = null
                }
            }
        }
        if (user != null) {
            // capture defaults from user
            if (selectedGroup == null) {
                // A default that is marked old or is no longer valid is skipped, leaving the
                // selection null.
                this._selectedGroup = user.group?.let { if (it.old || !it.isValid) null else it }
            }
            if (selectedDocumentType == null) {
                this._selectedDocumentType = user.documentType?.let { if (it.old || !it.isValid) null else it }
            }
            // Set when there is no usable queue, or logTaskLoaded leaves it invalid; the state
            // then returns to IDLE_MODE without notifying the view.
            var needsToResetRecordingState = false
            val resetState = { needsToResetRecordingState = true }
            reloadTaskQueueIfNeeded()
            val taskQueue = taskQueue
            if (taskQueue == null || !taskQueue.isValid || !taskQueue.isManaged) {
                resetState.invoke()
            } else {
                try {
                    // An exception from logTaskLoaded is only logged, and setup continues.
                    logTaskLoaded(taskQueue)
                    if (!taskQueue.isValid) {
                        resetState.invoke()
                    }
                } catch (e: Exception) {
                    LoggerDelegate.emitter?.invoke(e)
                }
            }
            if (needsToResetRecordingState) {
                _audioRecordingState = AudioRecordingState.IDLE_MODE
            }
            // Reloads again in case logTaskLoaded left the held object invalid; a valid object is
            // kept as is.
            reloadTaskQueueIfNeeded()
            val runningTaskQueue = _taskQueue
            runningTaskQueue?.let {
                // A queue still invalid after the reload, or one past NOT_READY and DRAFT, ends
                // the recorder instead of being reused.
                if (!it.isValid || isTaskFinished(it.uploadStatus)) {
                    if (!it.isValid) {
                        LoggerDelegate.emitter?.invoke(IllegalStateException("TaskQueue is invalidated even after reload, Realm is not keeping the object loaded and managed even after restoring its state"))
                    }
                    _taskQueue = null
                    view?.finishRecorder()
                    return
                }
            }
            // Returns false when there is no valid managed queue. Otherwise it registers
            // taskQueueChangeListener once, replacing any other listeners on that object, and
            // sends the view an unmanaged copy marked isInit; both the existing-queue path and the
            // insert callback use it.
            fun attachTaskQueueListener(): Boolean {
                // Set a listener in case of changes and push event
                reloadTaskQueueIfNeeded()
                val taskQueue = _taskQueue
                if (taskQueue == null || !taskQueue.isManaged || !taskQueue.isValid) return false
                if (!taskQueueChangeListenerAdded) {
                    taskQueue.removeAllChangeListeners()
                    taskQueue.addChangeListener(taskQueueChangeListener)
                    taskQueueChangeListenerAdded = true
                }
                val taskQueueCopy = if (taskQueue.isManaged) realm.copyFromRealm(taskQueue) else taskQueue
                view?.onTaskQueueUpdated(taskQueueCopy, isInit = true, isRecovery = false)
                return true
            }
            // An existing stored queue ends setup here; a new queue is inserted only when none
            // could be attached.
            if (attachTaskQueueListener()) return // Setup complete

            var selectedSubjectCopy: Subject? = null
            try {
                val subject = this.selectedSubject
                // The subject goes to the interactor as a detached copy; if copying fails, the
                // error is logged and null is sent.
                selectedSubjectCopy = subject?.let { if (it.isManaged) realm.copyFromRealm(it) else it }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
            // -1 stands for no selected group or document type, and the user's own priority seeds
            // the new queue.
            this.createTaskQueueInteractor.insert(uuid, user.id, user.priority, this.selectedGroup?.id
                    ?: -1, selectedDocumentType?.id ?: -1, selectedSubjectCopy)
            this.createTaskQueueInteractor.execute(object : CreateTaskQueueInteractor.Callback {
                // Refreshes before the lookup so that this Realm instance sees the row the
                // interactor inserted.
                override fun taskQueueInserted(uuid: String) {
                    // Renew copy and listeners
                    realm.refresh()
                    _taskQueue = getTaskQueue(realm, uuid)
                    _taskQueue?.let {
                        // A queue already finished at this point closes the recorder instead of
                        // getting a listener.
                        if (isTaskFinished(it.uploadStatus)) {
                            _taskQueue = null
                            view?.finishRecorder()
                            return
                        }
                    }
                    attachTaskQueueListener()
                }
            })
        }
    }

    /**
     * Hands the queue's uuid and the view's fileDir to DeleteTaskQueueInteractor, then resets the
     * session but keeps the selected group and document type. When the flag is set and the queue
     * is empty, nothing is deleted and the view gets onTaskQueueNotDeleted. No queue, no view or
     * an invalid object does nothing, and exceptions are logged.
     */
    override fun deleteTaskQueue(resetRecordingViewsAfterDelete: Boolean) {
        try {
            reloadTaskQueueIfNeeded()
            val taskQueue = taskQueue ?: return
            val view = view ?: return
            if (!taskQueue.isValid) return
            // A queue with no layers and no subject counts as empty; one layer or a subject makes
            // it non-empty.
            val isTaskQueueEmpty = taskQueue.layers.isEmpty() && taskQueue.subject == null
            if (resetRecordingViewsAfterDelete && isTaskQueueEmpty) {
                view.onTaskQueueNotDeleted()
                return
            }

            deleteTaskQueueInteractor.directory = view.fileDir
            deleteTaskQueueInteractor.uuid = taskQueue.uuid
            deleteTaskQueueInteractor.execute(object : DeleteTaskQueueInteractor.Callback {
                override fun taskQueueDeleted() {
                    reset(resetAudioState = false)
                    // The flag goes first and the emptiness result second. The field is read
                    // rather than the captured local, so a view detached before the callback
                    // receives nothing.
                    this@RecorderPresenterImpl.view?.onTaskQueueDeleted(resetRecordingViewsAfterDelete, isTaskQueueEmpty)
                }
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * reset(true) also cancels the stopwatch and clears user listeners; the realm getter opens a
     * new instance if any method runs after this.
     */
    override fun destroy() {
        reset(true)
        _user = null
        realm.close()
        view = null
    }

    /**
     * Takes the layer with the largest position and returns its end as startTime + duration, e.g.
     * 2000 + 3000 = 5000. The result is -1 when there is no queue, no layers, or that layer is
     * unfinished.
     */
    override fun endPositionOfLastLayer(): Long {
        // Reads the held queue without reloading, so an invalid object yields -1 rather than being
        // fetched again.
        taskQueue?.run {
            if (!isValid) return -1
            return layers.asSequence().sortedBy { it.position }.lastOrNull()?.let {
                if (it.duration != -1L) it.startTime + it.duration else -1
            } ?: -1
        } ?: return -1
    }

    /**
     * Copies the content at uri into a local file for the queue, computes that file's MD5 and asks
     * UpdateTaskQueueInteractor to insert the attachment. A null uri, no valid queue or a null
     * result from convert ends the call quietly; a missing file URI throws into the outer catch,
     * and every exception here is logged rather than rethrown.
     */
    override fun insertTaskAttachment(uri: Uri?, directory: File, name: String?, temporary: Boolean) {
        if (uri == null) return
        try {
            reloadTaskQueueIfNeeded()
            val taskQueue = _taskQueue ?: return
            if (!taskQueue.isValid) return
            val taskAttachment = convert(TaskAttachmentQueue(taskQueue.userId, directory, uri, name,
                    taskQueue.idAtServer, temporary)) ?: return
            val fileUri = taskAttachment.file ?: throw IllegalStateException("Tried to write a file without temp URI")
            // Copy the attachment into its local file while computing its MD5 checksum
            val buffer = ByteArray(1024 * 1024)
            val messageDigest = MessageDigest.getInstance("MD5")
            try {
                val uriInputStream = view?.openInputStream(fileUri)
                uriInputStream?.use { inputStream ->
                    val source = inputStream.source().buffer()
                    taskAttachment.localFile.sink().buffer().use { sink ->
                        while (!source.exhausted()) {
                            val bytesRead = source.read(buffer)
                            // Only positive read counts are written and hashed.
                            if (bytesRead > 0) {
                                sink.write(buffer, 0, bytesRead)
                                messageDigest.update(buffer, 0, bytesRead)
                            }
                        }
                    }
                    // Closes the okio source here; use closes the input stream and the sink.
                    source.close()
                }
            } catch (e: Exception) {
                // A failed copy is logged and ends the call, so no attachment record is inserted.
                LoggerDelegate.emitter?.invoke(e)
                return
            }

            val md5Sum = messageDigest.digest()
            val strMd5Sum = md5Sum.toHexString()
            taskAttachment.taskAttachment.fileMd5 = strMd5Sum
            // Checks validity again after the copy, before queuing the update.
            if (!taskQueue.isValid) return
            updateTaskQueueInteractor.update(taskQueue.uuid, FieldType.INSERT_ATTACHMENT, taskAttachment.taskAttachment)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueAttachmentInserted() {
                }
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun isSubjectListEnabled(): Boolean {
        // True only with user settings whose ipmTable is not empty and whose hasPatients is set;
        // no user or no settings gives false.
        val userSettings = user?.userSettings
        return userSettings?.run { ipmTable.isNotEmpty() && hasPatients } ?: false
    }

    override fun isSubjectSetTaskQueue(): Boolean {
        // Reads the held queue without reloading; no queue or an invalid one gives false.
        taskQueue?.run {
            if (!isValid) return false
            return subject != null
        } ?: return false
    }

    override fun isTaskQueueEmpty(): Boolean {
        return layersCountTaskQueue() == 0
    }

    override fun isTaskQueueSavable(): Boolean {
        // Savable exactly when isTaskFinished says not finished, that is, an upload status of
        // NOT_READY or DRAFT.
        taskQueue?.run {
            val uploadStatus = uploadStatus
            return arrayOf(UploadStatus.NOT_READY.value, UploadStatus.DRAFT.value).contains(uploadStatus)
        } ?: return false
    }

    override fun layersCountTaskQueue(): Int {
        // Reloads first, so a stale object is fetched again; with no valid queue the count is 0.
        reloadTaskQueueIfNeeded()
        taskQueue?.run { if (isValid) return layers.size }
        return 0
    }

    /**
     * Binds the session to the stored queue for uuid, or creates one if none exists, and pushes an
     * unmanaged copy to the view. A finished queue ends the recorder, and an invalid one ends the
     * call without notice. On restore while not recording, the state first drops to IDLE_MODE and
     * any open layer is closed at the end.
     */
    override fun loadTaskQueue(uuid: String, isRestoring: Boolean) {
        deleteInvalidPendentTaskQueue(realm)
        val isCurrentlyRecording = view?.isRecording ?: false
        // Later steps may move the state on: STOPPED_MODE when layers exist, RECORDING_MODE while
        // the view records.
        if (isRestoring && !isCurrentlyRecording) _audioRecordingState = AudioRecordingState.IDLE_MODE
        this._date = uuid
        this._fileUuid = uuid
        // True when no queue was held before this call; it reaches the view as the isInit
        // argument.
        val initialLoad = this.taskQueue == null
        _taskQueue = getTaskQueue(realm, uuid)
        // Watches the user's group list. After a change, if the queue's group is no longer among
        // the non-old groups, the user's default group and document type go onto the copy sent to
        // the view and onto the selections.
        this._user?.run {
            groups?.let { groupList ->
                groupList.removeAllChangeListeners()
                groupList.addChangeListener(RealmChangeListener { c ->
                    var taskQueue = this@RecorderPresenterImpl.taskQueue ?: return@RealmChangeListener
                    if (taskQueue.isManaged && taskQueue.isValid) {
                        taskQueue = this@RecorderPresenterImpl.realm.copyFromRealm(taskQueue)
                    }
                    taskQueue.run {
                        if (group == null) return@RealmChangeListener
                        // Returns the non-old group with that id from the changed list, or null
                        // when the id is null.
                        val findFromCondition = { groupId: Int?, _: Int? ->
                            var group: Group? = null
                            c.forEach {
                                if (groupId != null && it.id == groupId && !it.old) {
                                    group = it
                                    return@forEach
                                }
                            }
                            group
                        }
                        val groupId = group?.id
                        // For example, if the queue's group has id 7 and the changed list holds id
                        // 7 only as an old group, the lookup gives null and the defaults apply.
                        if (findFromCondition(groupId, null) == null) {
                            this.group = this@RecorderPresenterImpl.user?.group
                            this.documentType = this@RecorderPresenterImpl.user?.documentType
                            this@RecorderPresenterImpl._selectedGroup = this.group
                            this@RecorderPresenterImpl._selectedDocumentType = this.documentType
                            view?.onTaskQueueUpdated(this, initialLoad, isRestoring)
                        }
                    }
                })
            }
        }
        // With no stored queue, the file uuid is cleared so createTaskQueue derives a new one.
        // Since _date still holds the passed uuid, createMasterFileName applies clearDate to that
        // uuid rather than to a new timestamp.
        if (this.taskQueue == null) {
            this._fileUuid = ""
            createTaskQueue()
            return
        } else {
            this.taskQueue?.run {
                if (!isValid) return
                // A queue whose upload status is past NOT_READY and DRAFT is dropped and the
                // recorder is finished.
                val isFinished = isTaskFinished(uploadStatus)
                if (isFinished) {
                    _taskQueue = null
                    view?.finishRecorder()
                    return
                }
                this@RecorderPresenterImpl._selectedGroup = group
                this@RecorderPresenterImpl._selectedDocumentType = documentType
                logTaskLoaded(this)
                if (!isValid) return
                // Not recording with at least one layer gives STOPPED_MODE, and recording gives
                // RECORDING_MODE; otherwise the state stays as it was. Neither change notifies the
                // view.
                when {
                    !isCurrentlyRecording && !layers.isEmpty() -> _audioRecordingState = AudioRecordingState.STOPPED_MODE
                }
                when {
                    isCurrentlyRecording -> _audioRecordingState = AudioRecordingState.RECORDING_MODE
                }
                val taskQueueCopy = if (this.isManaged) this@RecorderPresenterImpl.realm.copyFromRealm(this) else this
                // A missing group or document type is filled from the user's defaults on the copy
                // only, not on the stored queue.
                if (taskQueueCopy.group == null) {
                    taskQueueCopy.group = this@RecorderPresenterImpl._user?.group
                }
                if (taskQueueCopy.documentType == null) {
                    taskQueueCopy.documentType = this@RecorderPresenterImpl._user?.documentType
                }
                view?.onTaskQueueUpdated(taskQueueCopy, initialLoad, isRestoring)
                if (!taskQueueChangeListenerAdded && isManaged) {
                    removeAllChangeListeners()
                    addChangeListener(taskQueueChangeListener)
                    taskQueueChangeListenerAdded = true
                }
                // On restore, updateTaskQueueLayer(true) finishes a last layer left open.
                if (isRestoring && !isCurrentlyRecording) {
                    updateTaskQueueLayer(true)
                }
            }
            return
        }
    }

    /**
     * Uses the same user replacement rule as createTaskQueue. A default is taken when the
     * selection is empty and the default is not old, without the validity check createTaskQueue
     * makes.
     */
    override fun loadUser() {
        val user = loadValidUser(realm)
        if (this.user == null) {
            _selectedGroup = null
            _selectedDocumentType = null
            this._user = user
        } else {
            this._user?.let {
                if (it.id != user?.id) {
                    _selectedGroup = null
                    _selectedDocumentType = null
                    this._user = user
                }
            }
        }
        this.user?.let {
            it.group?.let {
                if (selectedGroup == null && !it.old) {
                    _selectedGroup = it
                }
            }
            it.documentType?.let {
                if (selectedDocumentType == null && !it.old) {
                    _selectedDocumentType = it
                }
            }
        }
    }

    /**
     * On success the view gets the path of the master file named by nameOfMasterFile inside its
     * fileDir, along with the uuid; error codes from mix go to onRecordingMixError.
     */
    override fun mixAudioToPlayback() {
        mix(onSuccess = { uuid ->
            try {
                view?.run {
                    val file = File(fileDir, nameOfMasterFile(uuid))
                    onRecordingMixedToPlayback(file.absolutePath, uuid)
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }, onError = { errorCode -> view?.onRecordingMixError(errorCode) })
    }

    /**
     * Throws IllegalStateException, with the numeric MixerStatus code as its message, when there
     * is no valid queue or it has no layers; there is no reload first. Otherwise it passes the
     * uuid and flag to SubjectHistoryInteractor, then at once tells the view that upload is
     * starting and hands it the uuid, without waiting for the history callback; no mixing runs
     * here.
     */
    @Throws(Exception::class)
    override fun prepareToUpload(saveInSubjectHistory: Boolean) {
        val taskQueue = this.taskQueue ?: throw IllegalStateException(MixerStatus.MIX_INVALID_TASK_QUEUE.value.toString())
        when {
            !taskQueue.isValid -> throw IllegalStateException(MixerStatus.MIX_INVALID_TASK_QUEUE.value.toString())
            taskQueue.layers.isEmpty() -> throw IllegalStateException(MixerStatus.MIX_NO_LAYERS.value.toString())
        }
        val uuid = taskQueue.uuid
        subjectHistoryInteractor.addSubjectHistory(uuid, saveInSubjectHistory)
        subjectHistoryInteractor.execute(object : SubjectHistoryInteractor.Callback {
            override fun completed() {
                // Nothing here
            }
        })
        view?.notifyTaskQueueStartingUpload()
        view?.onRecordingMixedToUpload(uuid)
    }

    /**
     * Always fetches again by uuid, without the refresh or validity shortcut of
     * reloadTaskQueueIfNeeded. Returns true when a queue was found, including a finished one,
     * which is dropped and ends the recorder; returns false when none exists for the uuid.
     */
    override fun reloadTaskQueue(): Boolean {
        _taskQueue = getTaskQueue(realm, uuid)
        taskQueue?.run {
            if (isTaskFinished(uploadStatus)) {
                _taskQueue = null
                view?.finishRecorder()
                return true
            } else {
                if (!taskQueueChangeListenerAdded && isManaged) {
                    removeAllChangeListeners()
                    addChangeListener(taskQueueChangeListener)
                    taskQueueChangeListenerAdded = true
                }
            }
            logTaskLoaded(this)
            return true
        } ?: return false
    }

    /**
     * The position and directory go to the interactor inside a TaskAttachmentDelete; no queue or
     * an invalid one does nothing, and exceptions are logged.
     */
    override fun removeTaskAttachment(position: Int, directory: File) {
        try {
            reloadTaskQueueIfNeeded()
            val taskQueue = this.taskQueue ?: return
            if (!taskQueue.isValid) return
            val attachmentToDelete = TaskAttachmentDelete(position, directory)
            updateTaskQueueInteractor.update(taskQueue.uuid, FieldType.REMOVE_ATTACHMENT, attachmentToDelete)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueAttachmentRemoved() {
                }
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Clears the whole session: counters, uuid, date, queue and its listeners, subject and
     * stopwatch. The state always becomes IDLE_MODE without notifying the view; the flag only adds
     * removal of user listeners and clearing of the group and document type selections. The cached
     * user stays.
     */
    override fun reset(resetAudioState: Boolean) {
        _stopwatchCount = 0L
        this._startSeconds = 0L
        this._fileUuid = ""
        this._date = ""
        _taskQueue?.run { if (isManaged) { removeAllChangeListeners(); taskQueueChangeListenerAdded = false } }
        _taskQueue = null
        this._selectedSubject = null
        if (resetAudioState) {
            _user?.removeAllChangeListeners()
            this._selectedGroup = null
            this._selectedDocumentType = null
        }
        this._audioRecordingState = AudioRecordingState.IDLE_MODE
        this.stopwatchTimer?.cancel()
        this.stopwatchTimer?.purge()
        this.stopwatchTimer = null
    }

    override fun resetInvalidRecorderState() {
        // Sets STOPPED_MODE directly, so the view is not notified.
        this._audioRecordingState = AudioRecordingState.STOPPED_MODE
    }

    override fun saveAsDraftTaskQueue(shouldNotifyView: Boolean, resetViewAfter: Boolean) {
        // Only a NOT_READY or DRAFT queue is saved, and with no queue nothing happens. The view
        // hears of success or failure only when shouldNotifyView is true, and resetViewAfter is
        // passed on as onTaskQueueDraftSaved's argument.
        taskQueue?.let {
            if (!arrayOf(UploadStatus.NOT_READY.value, UploadStatus.DRAFT.value).contains(it.uploadStatus)) return
            saveDraftTaskQueueInteractor.uuid = it.uuid
            saveDraftTaskQueueInteractor.execute(object : SaveDraftTaskQueueInteractor.Callback {
                override fun taskQueueSavedDraft() {
                    if (!shouldNotifyView) return
                    view?.onTaskQueueDraftSaved(resetViewAfter)
                }

                override fun taskQueueSaveDraftError() {
                    if (!shouldNotifyView) return
                    view?.onTaskQueueDraftSaveError()
                }
            })
        }
    }

    override fun setupIfNeeded() {
        // If any one of user, selected group, selected document type or queue is missing, loadUser
        // and createTaskQueue run; the call returns early only when all four are set. For example,
        // a user without a usable default group keeps selectedGroup null, so every call sets up
        // again.
        when {
            this.user == null -> Unit
            this.selectedGroup == null -> Unit
            this.selectedDocumentType == null -> Unit
            this.taskQueue == null -> Unit
            else -> {
                return
            }
        }
        loadUser()
        createTaskQueue()
    }

    override fun startRealmIfClosed() {
        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }
    }

    override fun startTimer(isRestoring: Boolean, startTime: Long, audioRecordingState: AudioRecordingState) {
        // A restore keeps startSeconds and only moves the stopwatch; otherwise startSeconds takes
        // startTime. In both cases the count starts from roundLastNumberDiffZero.
        when {
            !isRestoring -> {
                this._startSeconds = startTime
                this._stopwatchCount = startTime.roundLastNumberDiffZero()
            }
            else -> {
                this._stopwatchCount = startTime.roundLastNumberDiffZero()
            }
        }
        // Any running timer is cancelled first, so only the new one keeps ticking.
        stopwatchTimer?.cancel()
        stopwatchTimer?.purge()
        stopwatchTimer = Timer().also { tm ->
            tm.scheduleAtFixedRate(object : TimerTask() {
                // Ticks every 100 ms from now, adding 100 to the count. The view hears only when
                // the count lands on a multiple of 1000: 2900 to 3000 notifies, 3000 to 3100 does
                // not. Once the view reports it is not recording, the timer stops itself.
                override fun run() {
                    _stopwatchCount += 100L
                    if (_stopwatchCount % 1000L == 0L) {
                        view?.notifyUpdateTimer(stopwatchCount)
                    }
                    // Stop timer if view is stopped recording
                    if (view?.isRecording == false) {
                        stopwatchTimer?.let {
                            it.cancel()
                            it.purge()
                        }
                        stopwatchTimer = null
                    }
                }
            }, 0, 100)
        }
    }

    override fun totalDurationOfLoadedTaskQueue(): Long {
        return totalDurationOf()
    }

    /**
     * Looks up the id among the document types of the queue's group and takes the first that is
     * valid and not old. With no match, for example an id missing from the group, -1 is sent and
     * the selection becomes null. After the update the selection is read back from the queue, and
     * an invalid token is passed to the view.
     */
    override fun updateDocumentType(documentTypeId: Int) {
        try {
            reloadTaskQueueIfNeeded()
            val taskQueue = this.taskQueue ?: return
            if (!taskQueue.isValid) return
            val uuid = taskQueue.uuid
            val selectedGroup = taskQueue.group
            var foundDocumentType: DocumentType? = null
            selectedGroup?.run {
                documentTypes?.forEach {
                    if (foundDocumentType == null && it.isValid && !it.old && it.id == documentTypeId) {
                        foundDocumentType = it
                    }
                }
            }
            _selectedDocumentType = foundDocumentType
            val documentTypeIdSelected = selectedDocumentType?.id ?: -1
            updateTaskQueueInteractor.update(uuid, FieldType.DOCUMENT_TYPE, documentTypeIdSelected)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueUpdated() {
                    _selectedDocumentType = taskQueue.documentType
                }

                override fun onInvalidToken() {
                    view?.onInvalidToken()
                }
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Looks up the id among the user's valid, non-old groups and sends -1 when none matches. No
     * queue, an invalid queue, no user or an invalid user returns before any update. After the
     * update, both the group and document type selections are read back from the queue.
     */
    override fun updateGroup(groupId: Int) {
        try {
            reloadTaskQueueIfNeeded()
            val taskQueue = this.taskQueue ?: return
            if (!taskQueue.isValid) return
            val uuid = taskQueue.uuid
            val user = this.user ?: return
            if (!user.isValid) return
            var selectedGroup: Group? = null
            user.groups.forEach {
                if (selectedGroup == null && it.isValid && !it.old && it.id == groupId) {
                    selectedGroup = it
                }
            }
            val selectedGroupId = selectedGroup?.id ?: -1
            updateTaskQueueInteractor.update(uuid, FieldType.GROUP, selectedGroupId)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {
                override fun taskQueueUpdated() {
                    _selectedGroup = taskQueue.group
                    _selectedDocumentType = taskQueue.documentType
                }

                override fun onInvalidToken() {
                    view?.onInvalidToken()
                }
            })
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun updateNote(note: String?) {
        // A null note is ignored, but an empty string is still sent.
        if (note == null) return
        try {
            reloadTaskQueueIfNeeded()
            val taskQueue = this.taskQueue ?: return
            if (!taskQueue.isValid) return
            updateTaskQueueInteractor.update(taskQueue.uuid, FieldType.NOTE, note)
            updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {})
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun updatePriority(priority: Int) {
        // Unlike the other field updates, this uses the session uuid directly, with no reload or
        // validity check.
        updateTaskQueueInteractor.update(uuid, FieldType.PRIORITY, priority)
        updateTaskQueueInteractor.execute(object : UpdateTaskQueueInteractor.Callback {})
    }

    override fun updateSampleRate(sampleRate: Int) {
        try {
            // An empty uuid is reported to the view through notifyException instead of being
            // posted.
            if (uuid.isEmpty()) throw IllegalArgumentException("Uuid must not be null")
            // Handler() binds to the calling thread's Looper, so the write runs later on that
            // thread; on a thread without a Looper its constructor throws, and that also goes to
            // notifyException.
            Handler().post { updateAudioSampleRate(uuid, sampleRate) }
        } catch (e: Exception) {
            view?.notifyException(e)
        }
    }

    override fun updateSubject(subject: Subject) {
        // The selection changes at once, before the interactor stores the subject; neither outcome
        // changes anything here.
        this._selectedSubject = subject
        updateSubjectInteractor.uuid = uuid
        updateSubjectInteractor.subject = subject
        updateSubjectInteractor.execute(object : UpdateSubjectInteractor.Callback {
            override fun onSuccess() {
                // Should do nothing
            }

            override fun onError() {
                // Should do nothing
            }
        })
    }

    private fun buildDateFileNameIfNeeded() {
        // Fills _date once with the current local date-time in ISO format; an existing value,
        // including a uuid from loadTaskQueue, is kept.
        if (date.isEmpty()) {
            org.threeten.bp.LocalDateTime.now()?.format(org.threeten.bp.format.DateTimeFormatter.ISO_LOCAL_DATE_TIME)?.let { _date = it }
        }
    }

    private fun createMasterFileName() {
        // Only a blank uuid is replaced, so a loaded queue keeps its uuid.
        if (uuid.isBlank()) {
            buildDateFileNameIfNeeded()
            _fileUuid = clearDate(date)
        }
    }

    private fun isTaskFinished(uploadStatus: Int): Boolean {
        // Every upload status other than NOT_READY and DRAFT counts as finished.
        return !arrayOf(UploadStatus.NOT_READY.value, UploadStatus.DRAFT.value).contains(uploadStatus)
    }

    /**
     * Runs the mixer for the held queue after reloading it. An invalid queue reports
     * MIX_INVALID_TASK_QUEUE to onError, and a queue with no layers reports MIX_NO_LAYERS. No
     * queue, no view or no interactor from the builder ends the call with neither callback. The
     * builder's mixCompleted runs on success and on mix error, before the caller's callback.
     */
    private fun mix(onSuccess: (uuid: String) -> Unit, onError: (errorCode: Int) -> Unit) {
        reloadTaskQueueIfNeeded()
        taskQueue?.let {
            when {
                !it.isValid -> {
                    onError(MixerStatus.MIX_INVALID_TASK_QUEUE.value)
                    return
                }
                it.layers.isEmpty() -> {
                    onError(MixerStatus.MIX_NO_LAYERS.value)
                    return
                }
            }
            val uuid = it.uuid
            val view = view ?: return
            val recordingMixerInteractor = recordingMixerInteractorBuilder.buildRecordingMixerInteractor(uuid) ?: return
            val fileDirectory = view.fileDir
            val bitrateLevel = view.opusComplexity()
            // The three flags are always false here, and the Opus complexity comes from the view.
            recordingMixerInteractor.mixRecording(uuid, fileDirectory, false, false, false, bitrateLevel)
            recordingMixerInteractor.execute(object : RecordingMixerInteractor.Callback {
                override fun onRecordingMixError(errorCode: Int, uuid: String) {
                    recordingMixerInteractorBuilder.mixCompleted(uuid)
                    onError(errorCode)
                }

                // Exceptions go straight to the view and do not call mixCompleted.
                override fun notifyException(e: Exception) {
                    view.notifyException(e)
                }

                override fun onRecordingMixed(uuid: String) {
                    recordingMixerInteractorBuilder.mixCompleted(uuid)
                    onSuccess(uuid)
                }

                override fun onRecordingMixStarted(uuid: String) {
                    // Nothing here
                }
            })
        }
    }

    /**
     * Leaves a still-valid queue untouched. Otherwise it refreshes and fetches by the session
     * uuid; an invalid queue, or one past NOT_READY and DRAFT, is dropped and the recorder
     * finished, while a usable one gets the change listener once. A uuid with no stored queue just
     * leaves _taskQueue null.
     */
    private fun reloadTaskQueueIfNeeded() {
        if (_taskQueue?.isValid == true) return
        realm.refresh()
        // Assigning through the setter clears the listener flag, so the fetched object gets
        // taskQueueChangeListener below.
        _taskQueue = getTaskQueue(realm, uuid)
        _taskQueue?.let {
            if (!it.isValid || isTaskFinished(it.uploadStatus)) {
                _taskQueue = null
                view?.finishRecorder()
                return
            }
            try {
                if (!taskQueueChangeListenerAdded && it.isManaged) {
                    it.removeAllChangeListeners()
                    it.addChangeListener(taskQueueChangeListener)
                    taskQueueChangeListenerAdded = true
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }

    /**
     * Returns 0 for no queue, an invalid or finished queue, no layers, or any layer still open; a
     * finished queue also ends the recorder. For layers of 3000 ms and -1, for example, the result
     * is 0.
     */
    private fun totalDurationOf(): Long {
        // Realm does not allow refresh inside a write transaction, so the refresh is skipped then.
        if (!realm.isInTransaction) realm.refresh()
        reloadTaskQueueIfNeeded()
        return taskQueue?.run {
            when {
                !isValid -> return 0
                isTaskFinished(uploadStatus) -> {
                    _taskQueue = null
                    view?.finishRecorder()
                    return 0
                }
                layers.isEmpty() -> return 0
                layers.any { it.duration == -1L } -> return 0
                else -> {
                    totalDurationMilliseconds().toLong()
                }
            }
        } ?: 0L
    }

    /**
     * With the flag set and the last layer in list order still open (duration -1), it finishes
     * that layer, sends the view a fresh copy, registers the listener if needed and calls itself
     * with false. It returns at once, so the totals wait for that callback. With the flag clear
     * and a valid queue with layers, it reports totals through onLayerFinished; with the flag set
     * and no open layer, nothing is reported.
     */
    private fun updateTaskQueueLayer(shouldFinishStartedLayer: Boolean) {
        if (shouldFinishStartedLayer) {
            taskQueue?.let { taskQueue ->
                if (!taskQueue.isValid) return@let
                val startedLayer = taskQueue.run { layers.lastOrNull() }
                startedLayer?.let {
                    if (it.duration == -1L) {
                        finishLayerInteractor.finishLayer(_fileUuid)
                        finishLayerInteractor.execute(object : FinishLayerInteractor.Callback {
                            override fun onFinished(uuid: String) {
                                val taskQueue = getTaskQueue(realm, uuid) ?: return
                                val taskQueueCopy = if (taskQueue.isManaged) realm.copyFromRealm(taskQueue) else taskQueue
                                view?.onTaskQueueUpdated(taskQueueCopy, isInit = false, isRecovery = false)
                                if (!taskQueueChangeListenerAdded && taskQueue.isManaged) {
                                    taskQueue.removeAllChangeListeners()
                                    taskQueue.addChangeListener(taskQueueChangeListener)
                                    taskQueueChangeListenerAdded = true
                                }
                                updateTaskQueueLayer(false)
                            }
                        })
                        return
                    }
                }
            }
        }
        taskQueue?.run {
            if (!isValid) return@run
            if (layers.isEmpty()) return@run
            val totalDuration = totalDurationOf()
            val endPosition = endPositionOfLastLayer()
            if (!shouldFinishStartedLayer && totalDuration != -1L && endPosition != -1L) {
                // The total duration goes first and the end position second.
                view?.onLayerFinished(totalDuration, endPosition)
            }
        }
    }

}
