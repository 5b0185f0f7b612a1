/*
 * Declares the recording screen's contract. The presenter owns one task queue identified by a
 * uuid: it loads or creates it, tracks the audio recording state and a stopwatch, edits subject,
 * document type, note, sample rate, priority, group and attachments, and mixes the layers for
 * playback or hands the queue off for upload. TaskQueueView is the callback side, and also
 * supplies the file directory, the layer path, input streams for attachment URIs and the Opus
 * complexity. RecorderPresenterImpl needs the view attached before recording or mixing, since both
 * return early without it.
 */
package com.garmevex.dictate.rules.presenter

import android.net.Uri
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.DocumentType
import com.garmevex.dictate.rules.domain.model.Group
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.helper.AudioRecordingState
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

interface RecorderPresenter {
    val taskQueue: TaskQueue?
    fun getUnmanagedTaskQueue(taskQueue: TaskQueue?): TaskQueue?
    val date: String?
    fun isSubjectListEnabled(): Boolean
    fun isSubjectSetTaskQueue(): Boolean
    val selectedSubject: Subject?
    val selectedDocumentType: DocumentType?
    val user: User?
    fun startRealmIfClosed()
    fun setupIfNeeded()
    /**
     * In RecorderPresenterImpl the flag only decides whether user listeners and the group and
     * document type selections are cleared as well.
     */
    fun reset(createNewUuid: Boolean)
    fun reloadTaskQueue(): Boolean
    /**
     * In RecorderPresenterImpl the first flag, when false, also stores the second argument as
     * startSeconds; the stopwatch then counts up from it in 100 ms steps.
     */
    fun startTimer(
            uploadTasks: Boolean,
            subjectId: Long,
            state: AudioRecordingState
    )

    fun loadUser()
    /**
     * In RecorderPresenterImpl the flag marks a restore: when not recording, the state drops to
     * idle first and any unfinished layer gets closed.
     */
    fun loadTaskQueue(uuid: String, updateChildren: Boolean)

    fun mixAudioToPlayback()
    fun prepareToUpload(opusEncoder: Boolean)

    fun endPositionOfLastLayer(): Long
    fun totalDurationOfLoadedTaskQueue(): Long
    var startSeconds: Long
    var stopwatchCount: Long
    /**
     * In RecorderPresenterImpl this is the seconds left under a 5400-second cap; the overwrite
     * state measures from the given position, other states from the queue's total duration.
     */
    fun availableRecordingSeconds(
            seconds: Long,
            recordingState: AudioRecordingState
    ): Int

    val uuid: String?
    fun isTaskQueueSavable(): Boolean
    fun isTaskQueueEmpty(): Boolean
    var audioRecordingState: AudioRecordingState
    fun resetInvalidRecorderState()
    fun audioRecordingStarted(
            startFrom: Long,
            refreshStopWatch: AudioRecordingState
    )

    fun audioRecordingFinished()

    /**
     * RecorderPresenterImpl reuses a valid stored queue for the current uuid before inserting a
     * new one.
     */
    fun createTaskQueue();
    fun updateSubject(subject: Subject)
    fun updateDocumentType(index: Int)
    fun updateNote(note: String?)
    fun updateSampleRate(sampleRate: Int)
    fun updatePriority(priority: Int)
    fun updateGroup(groupId: Int)
    val selectedGroup: Group?
    fun deleteTaskQueue(finishActivity: Boolean)
    fun saveAsDraftTaskQueue(saveFile: Boolean, doFinish: Boolean)
    /**
     * Every argument but directory may be null. dispatchMixing tells the presenter whether adding
     * the attachment should also trigger mixing.
     */
    fun insertTaskAttachment(
            uri: Uri?,
            directory: File,
            mimeType: String?,
            dispatchMixing: Boolean
    )

    fun removeTaskAttachment(
            documentID: Int,
            directory: File
    )

    fun layersCountTaskQueue(): Int
    fun attachView(view: TaskQueueView)
    fun destroy()

    interface TaskQueueView {
        fun onLayerFinished(
                fileNatPosStartAt: Long,
                duration: Long
        )

        // RecorderPresenterImpl reads this to set the state on load and to stop its stopwatch.
        val isRecording: Boolean
        fun onLayerAdded()
        fun finishRecorder()
        fun notifyUpdateTimer(millis: Long)
        fun notifyAudioRecordingStateChanged(state: AudioRecordingState?)
        fun onRecordingMixError(error: Int)
        fun onRecordingMixedToUpload(layerPath: String?)
        fun onRecordingMixedToPlayback(layerPath: String?, uuid: String?)
        fun onInvalidToken()
        fun onTaskQueueDeleted(
                allLayers: Boolean,
                finishActivity: Boolean
        )

        fun onTaskQueueNotDeleted()
        fun onTaskQueueUpdated(
                taskQueue: TaskQueue?,
                isInit: Boolean,
                isRecovery: Boolean
        )
        fun onTaskQueueDraftSaved(doFinish: Boolean)
        fun onTaskQueueDraftSaveError()
        fun notifyException(e: Exception?)
        val fileDir: String
        @Throws(FileNotFoundException::class)
        fun openInputStream(selectedFileUri: Uri?): InputStream?
        val layerPath: String?
        fun opusComplexity(): OpusComplexity
        fun notifyTaskQueueStartingUpload()
    }
}
