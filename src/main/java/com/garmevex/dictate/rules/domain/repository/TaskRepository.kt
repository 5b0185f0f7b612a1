/*
 * Keeps the local Realm store of Task records in step with task lists from the server and manages
 * local stub tasks, which carry negative ids until a server id replaces them. insertOrUpdateTasks
 * is the main path. In one transaction it filters incoming tasks against device task queues with
 * prepareTasks and fills blank uuids. It then merges stored state into the incoming tasks through
 * prepareUpdateTasks and updateOldTask, writes them, deletes stale rows, and afterwards reports
 * transcoding ids to a callback. createOrUpdateStubTask and replaceStubTask need a transaction
 * already opened by the caller. The query helpers return live RealmResults, and any code that
 * changes the returned objects must run inside a write transaction.
 */
package com.garmevex.dictate.rules.domain.repository

import android.annotation.SuppressLint
import com.google.firebase.perf.FirebasePerformance
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.helper.getCurrentClassAndMethodNames
import com.garmevex.dictate.rules.domain.model.AudioMeta
import com.garmevex.dictate.rules.domain.model.LatestTranscription
import com.garmevex.dictate.rules.domain.model.Subject
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.util.Date

/**
 * Copies the stub task found by uuid onto the row with id newTaskId, or onto a new Task if no such
 * row exists. It then inserts that row and deletes the stub. Status is forced to NEW whatever the
 * stub held. If no task has the uuid, nothing changes. Outside a transaction the thrown
 * IllegalStateException is caught below, so the call only reports the error and leaves the data as
 * it was.
 */
@SuppressLint("TimberExceptionLogging")
internal fun replaceStubTask(
    realm: Realm,
    newTaskId: Int,
    uuid: String
) {
    try {
        if (realm.isInTransaction) {
            queryTaskOfUuid(realm, uuid)?.let { stub ->
                val dbTask = queryTaskOfId(realm, newTaskId) ?: Task(id = newTaskId)
                dbTask.apply {
                    createdAt = stub.createdAt
                    updatedAt = stub.updatedAt
                    status = TaskStatus.NEW.value
                    uploadStatus = stub.uploadStatus
                    uploadProgress = stub.uploadProgress
                    priority = stub.priority
                    approved = stub.approved
                    playPauseStatus = stub.playPauseStatus
                    uploadProgress = stub.uploadProgress
                    sendingPart = stub.sendingPart
                    parts = stub.parts
                    userId = stub.userId
                    this.uuid = uuid
                    fileName = stub.fileName
                    audio = stub.audio
                    audioMeta = stub.audioMeta
                    hasNotes = stub.hasNotes
                    hasAttachments = stub.hasAttachments
                    // When the target already has merge fields, only the six name and identity
                    // fields are copied into them. Otherwise the stub's whole transcription is
                    // copied or updated in Realm and attached.
                    stub.latestTranscription?.let { stubTranscription ->
                        latestTranscription?.mergeFields?.apply {
                            firstName = stubTranscription.mergeFields.firstName
                            middleName = stubTranscription.mergeFields.middleName
                            lastName = stubTranscription.mergeFields.lastName
                            visitorId = stubTranscription.mergeFields.visitorId
                            dob = stubTranscription.mergeFields.dob
                            prefix = stubTranscription.mergeFields.prefix
                        } ?: run {
                            latestTranscription = realm.copyToRealmOrUpdate(stubTranscription)
                        }
                    }
                }
                realm.insertOrUpdate(dbTask)
                // Only the stub row is deleted. Realm does not cascade deletes, so the audio, meta
                // and transcription objects it linked stay in place, now referenced from dbTask.
                stub.deleteFromRealm()
            }
        } else {
            throw IllegalStateException("Realm is not in transaction, aborting")
        }
    } catch (e: Exception) {
        // Every exception ends here, including a missing transaction. When emitter is null the
        // failure passes silently.
        LoggerDelegate.emitter?.invoke(e)
    }
}

/**
 * Deletes every old task whose id is not in possibleNewTaskIds, together with its audio and
 * audioMeta, and needs an open transaction. For example, old ids [3,5,7] with possible [5] delete
 * 3 and 7.
 */
internal fun deleteNotMatchingTasks(oldTasks: List<Task>, possibleNewTaskIds: List<Int>) {
    oldTasks.forEach { task ->
        if (!possibleNewTaskIds.contains(task.id)) {
            task.apply {
                // The isValid checks skip linked objects that were already removed, because
                // deleting an invalid object throws.
                task.audio?.run {
                    if (isValid) deleteFromRealm()
                }
                audioMeta?.run {
                    if (isValid) deleteFromRealm()
                }
                deleteFromRealm()
            }
        }
    }
}

/**
 * For each stored task whose playback is not INIT, copies its local upload tracking onto the
 * incoming task with the same id, so the later write keeps that tracking. Only the newTasks
 * objects are changed; stored tasks with no incoming match are ignored. With the default
 * taskIdPlaying of -1, every match counts as not playing.
 */
internal fun resetTasksOnDatabase(realm: Realm, newTasks: List<Task>, taskIdPlaying: Int = -1) {
    // With duplicate ids the later position wins, because toMap keeps the last pair. For example,
    // ids [8,4] give {8:0, 4:1}.
    val indexedByTaskId = newTasks.mapIndexed { index, task -> task.id to index }.toMap()
    val tasksWithPlayback = queryAllTasksUpdatePlaybackStatusNotInit(realm)
    tasksWithPlayback.forEach { task ->
        val mappedTask = newTasks.getOrNull(indexedByTaskId[task.id] ?: -1)?.apply {
            uploadStatus = task.uploadStatus
            uuid = task.uuid
            uploadProgress = task.uploadProgress
            sendingPart = task.sendingPart
            parts = task.parts
        }
        // PAUSED and BUFFERING fall back to INIT, and other states carry over. The task being
        // played keeps its own incoming status. For example, with 4 playing, a stored PAUSED 4 is
        // left alone, while a stored PAUSED 8 gives incoming 8 the value INIT.
        if (taskIdPlaying == -1 || taskIdPlaying != mappedTask?.id) {
            mappedTask?.playPauseStatus =
                if (task.playPauseStatus == PlayPauseStatus.PAUSED.value || task.playPauseStatus == PlayPauseStatus.BUFFERING.value) {
                    PlayPauseStatus.INIT.value
                } else {
                    task.playPauseStatus
                }
        }
    }
}

/**
 * Filters incoming server tasks against the device task queues and changes the kept tasks in
 * place. Tasks that are not NEW are marked UPLOADED. A NEW task with a non-negative id is dropped
 * when no queue has that idAtServer. It is marked UPLOAD_ERROR when its id is among the
 * TaskQueueServerId values of queues that pass TaskQueueHasServerId, and otherwise it is kept
 * unchanged. NEW tasks with negative ids pass untouched.
 */
internal fun prepareTasks(
    newTasks: List<Task>,
    taskQueuesOnDevice: List<TaskQueue>,
    tasksUploading: List<String>
): List<Task> {
    if (newTasks.isEmpty()) {
        return listOf()
    }
    // This is a lazy Sequence, so each `in` check below runs the filter and map again over every
    // queue.
    val taskQueueOnServers = taskQueuesOnDevice.asSequence().filter(TaskQueueHasServerId).map(TaskQueueServerId)
    val indexesToRemove = mutableListOf<Int>()
    val validUploadStatus =
        listOf(
            UploadStatus.UPLOADING.value,
            UploadStatus.UPLOAD_PENDENT.value,
            UploadStatus.UPLOADED_NEEDS_NOTIFY.value,
            UploadStatus.UPLOAD_NEEDS_COMPLETE.value,
            UploadStatus.NOT_READY.value,
            UploadStatus.READY_TO_UPLOAD.value,
            UploadStatus.TRANSCODING.value
        )
    val taskQueueUploadStatusMap = taskQueuesOnDevice.asSequence().filter(TaskQueueNotUploaded).map(TaskQueueUuidWithStatus).toMap()
    // Keys are the queues' idAtServer values; if two queues share one, the later index wins.
    val taskQueueOnDeviceIndexedIdMap = taskQueuesOnDevice.mapIndexed { index, queue -> queue.idAtServer to index }.toMap()
    newTasks.forEach { task ->
        when {
            task.status != TaskStatus.NEW.value -> {
                task.uploadStatus = UploadStatus.UPLOADED.value
            }

            task.id >= 0 -> {
                if (task.status == TaskStatus.NEW.value && !taskQueueOnDeviceIndexedIdMap.containsKey(task.id)) {
                    indexesToRemove.add(task.id)
                } else {
                    // This check has no effect on the result
                    for ((uuid, uploadStatus) in taskQueueUploadStatusMap) {
                        if (tasksUploading.contains(uuid) && uploadStatus in validUploadStatus) continue
                    }
                    if (task.id in taskQueueOnServers) {
                        task.uploadStatus = UploadStatus.UPLOAD_ERROR.value
                    } else {
                        val index = taskQueueOnDeviceIndexedIdMap[task.id]
                        val valueById = taskQueuesOnDevice.getOrNull(index ?: -1)
                        if (valueById == null) {
                            indexesToRemove.add(task.id)
                        }
                    }
                }
            }
        }
    }
    // indexesToRemove holds task ids, and the filter compares ids, so every task with a listed id
    // is dropped.
    return newTasks.filter { it.id !in indexesToRemove }
}

/**
 * Points each task's audio, meta and transcription at the task's own id. NEW tasks take notes,
 * attachment flags and merge fields from the stored task with the same id, so local edits survive
 * a refresh. Tasks that match a valid stored row with a non-negative id go through updateOldTask.
 * Other tasks get userId; NEW ones are reported to addTranscodingId and the rest are marked
 * UPLOADED.
 */
internal fun prepareUpdateTasks(
    newTasks: List<Task>,
    oldTasksOnDatabase: List<Task>,
    userId: Int,
    taskIdPlaying: Int,
    addTranscodingId: (id: Int) -> Unit
) {
    val filteredNewTaskIds = newTasks.map { it.id }.toIntArray()
    // The isValid filter keeps objects already deleted in this transaction from being read.
    val filteredOldTasks = oldTasksOnDatabase.filter { it.isValid && it.id >= 0 && it.id in filteredNewTaskIds }
    // These are positions in filteredOldTasks, which is the list indexed below, not in
    // oldTasksOnDatabase.
    val mappedIntIds = filteredOldTasks.mapIndexed { index, task -> task.id to index }.toMap()
    newTasks.forEach { task ->
        val taskId = task.id
        task.audio?.id = taskId
        task.audioMeta?.id = taskId
        if (task.status == TaskStatus.NEW.value) {
            oldTasksOnDatabase.firstOrNull { it.id == taskId }?.let { oldTask ->
                task.hasNotes = oldTask.hasNotes
                task.hasAttachments = oldTask.hasAttachments
                oldTask.latestTranscription?.mergeFields?.let { oldMergeFields ->
                    task.latestTranscription?.apply {
                        id = taskId
                        // Assigns the old task's merge fields object itself rather than copying
                        // its values.
                        mergeFields = oldMergeFields
                    }
                }
            }
        } else {
            task.latestTranscription?.apply {
                id = taskId
                mergeFields.id = taskId
            }
        }
        // For example, stored valid ids [5,9] with incoming [9,11] update 9 from its stored row
        // and treat 11 as new.
        val index = mappedIntIds[taskId]
        if (index != null) {
            updateOldTask(
                newTask = task,
                oldTask = filteredOldTasks[index],
                taskIdPlaying = taskIdPlaying,
                addTranscodingId = addTranscodingId
            )
        } else {
            task.userId = userId
            if (task.status == TaskStatus.NEW.value) {
                addTranscodingId(taskId)
            } else {
                task.uploadStatus = UploadStatus.UPLOADED.value
            }
        }
    }
}

/**
 * In one transaction on the default Realm it marks all incoming tasks UPLOADED and fills blank
 * stored uuids. It carries local upload and playback state onto the incoming tasks, deletes stored
 * tasks with non-negative ids that the list lacks, deletes taskId and writes newTasks. The trace
 * covers the whole write.
 */
@SuppressLint("TimberExceptionLogging")
internal fun updateTasksAndDelete(newTasks: List<Task>, taskId: Int) {
    val realm = Realm.getDefaultInstance()
    val tasks = queryAllTasks(realm)
    val tasksWithAllData = tasks.mapIndexed { index, task -> task.id to index }.toMap()
    val resetTraceQueue = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    resetTraceQueue.start()
    realm.executeTransaction {
        newTasks.forEach { task ->
            task.uploadStatus = UploadStatus.UPLOADED.value
            // A stored uuid that is not blank is never replaced; only blank ones take the incoming
            // non-blank uuid.
            tasksWithAllData[task.id]?.let { index -> tasks[index] }?.also { matchTask ->
                task.uuid?.takeIf(String::isNotBlank)?.let { newUuid ->
                    if (matchTask.uuid.isNullOrBlank()) {
                        matchTask.uuid = newUuid
                    }
                }
            }
        }
        // No playing id is passed, so every matched PAUSED or BUFFERING task is reset to INIT.
        resetTasksOnDatabase(realm, newTasks)
        val auxRemoveIds = newTasks.map { task -> task.id }
        queryPositiveIdTasks(realm).forEach { task ->
            if (task.id !in auxRemoveIds) {
                task.deleteFromRealm()
            }
        }
        // This runs after the bulk delete. A non-negative taskId missing from newTasks is already
        // gone, so the query returns null. If newTasks holds taskId, that row is deleted here and
        // written again just below.
        queryTaskOfId(realm, taskId)?.deleteFromRealm()

        realm.insertOrUpdate(newTasks)
    }
    resetTraceQueue.stop()
    realm.close()
}

/**
 * Copies task into Realm in its own transaction and returns the managed copy. executeTransaction
 * cannot run inside an open write transaction, and exceptions from it reach the caller.
 */
internal fun saveTask(realm: Realm, task: Task): Task? {
    var response: Task? = null
    val resetTraceQueue = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    resetTraceQueue.start()
    realm.executeTransaction {
        response = realm.copyToRealmOrUpdate(task)
    }
    resetTraceQueue.stop()
    return response
}

/**
 * Inside the caller's transaction, updates the task with this uuid or creates a stub with the next
 * negative id. Updates return the managed task; creation returns the unmanaged instance passed to
 * insertOrUpdate. Any failure, a missing transaction among them, is reported and gives null.
 */
internal fun createOrUpdateStubTask(
    realm: Realm,
    priority: Int,
    uuid: String,
    userId: Int,
    subject: Subject?,
    uploadStatus: UploadStatus,
    duration: Double = -1.0,
    note: String,
    hasAttachments: Boolean
): Task? = try {
    if (!realm.isInTransaction) {
        throw IllegalStateException("Realm not in transaction on createOrUpdateStubTask")
    }
    val tasks = queryAllTasks(realm)
    // The uuid is found by scanning every stored task, of all users.
    tasks.firstOrNull { it.uuid == uuid }?.apply {
        this.uploadStatus = uploadStatus.value
        this.priority = priority
        this.hasNotes = note.isNotEmpty()
        this.hasAttachments = hasAttachments
        this.audioMeta?.let {
            // A negative duration, the default -1.0, means unknown and leaves the meta as it is; a
            // known duration is written only when it differs.
            if (duration >= 0 && it.duration != duration) it.duration = duration
        } ?: run {
            if (duration >= 0) this.audioMeta = realm.copyToRealmOrUpdate(AudioMeta(id, duration))
        }
        this.latestTranscription?.let {
            if (subject != null) {
                it.mergeFields.apply {
                    firstName = subject.name
                    middleName = subject.middleName
                    lastName = subject.lastName
                    visitorId = subject.visitorId
                    dob = subject.birth
                    prefix = subject.prefix
                }
            } else {
                // A null subject clears the transcription. Merge fields are deleted first because
                // they are reached through `it`, which is invalid once deleted. Realm then nulls
                // the task's link to the deleted transcription.
                it.mergeFields.deleteFromRealm()
                it.deleteFromRealm()
            }
        } ?: run {
            // With no transcription present, one is created for this task's id even when subject
            // is null.
            this.latestTranscription = realm.copyToRealmOrUpdate(
                LatestTranscription(
                    subject = subject,
                    id = this.id
                )
            )
        }
    } ?: run {
        // Local stub ids are negative, while ids from zero up are treated as server ids throughout
        // this file. For example, a lowest id of 120 gives 119, which is forced to -1. If any
        // id is negative, say with a lowest of -3, the result is -4. With no tasks at all, the
        // result is 0 - 1 = -1.
        var newTaskId = (tasks.min("id")?.toInt() ?: 0) - 1
        if (newTaskId >= 0) {
            newTaskId = -1
        }
        // Every new stub gets a transcription keyed to its id, while audio meta is added only when
        // a duration is known.
        val latestTranscription: LatestTranscription = realm.copyToRealmOrUpdate(
            LatestTranscription(
                subject = subject,
                id = newTaskId
            )
        )
        val audioMeta: AudioMeta? = if (duration >= 0) realm.copyToRealmOrUpdate(AudioMeta(newTaskId, duration)) else null
        val newTask =
            Task(
                id = newTaskId,
                createdAt = Date(System.currentTimeMillis()),
                status = TaskStatus.NEW.value,
                uploadStatus = uploadStatus.value,
                priority = priority,
                userId = userId,
                uuid = uuid,
                hasNotes = note.isNotEmpty(),
                audioMeta = audioMeta,
                hasAttachments = hasAttachments,
                latestTranscription = latestTranscription
            )
        realm.insertOrUpdate(newTask)
        newTask
    }
} catch (e: Exception) {
    LoggerDelegate.emitter?.invoke(e)
    null
}

/**
 * Returns plain debug strings, one for each of the user's tasks. The stored uploadStatus int is
 * used as an index into UploadStatus.values() to print a constant name.
 */
internal fun mapAllTaskJson(realm: Realm, userId: Int) =
    queryAllTasksOfUser(realm, userId)
        .map { "id: ${it.id} uuid: ${it.uuid} UploadStatus: ${UploadStatus.values()[it.uploadStatus]} uploadProgress: ${it.uploadProgress} status: ${it.status} " }

/**
 * Fills an empty, non-null uuid on an incoming task from a stored task with the same id that has a
 * non-empty uuid. For example, incoming 7 with "" and stored 7 with "x" gives "x". It changes and
 * returns the same objects, and returns an empty list when either input is empty.
 */
internal fun addUuidIfNeeded(newTasks: List<Task>, allTasks: List<Task>): List<Task> {
    if (newTasks.isNotEmpty() && allTasks.isNotEmpty()) {
        val taskIds = newTasks.map { it.id }.toIntArray()
        // Stored tasks with a null uuid are skipped, and for duplicate ids the last one seen wins.
        val allTasksMap: MutableMap<Int, String> = HashMap()
        allTasks.forEach { task ->
            task.uuid?.let { uuid ->
                allTasksMap[task.id] = uuid
            }
        }
        return newTasks
            .filter { it.id in taskIds }
            .onEach { validTask ->
                validTask.uuid?.also { uuid ->
                    if (uuid.isEmpty()) {
                        allTasksMap[validTask.id]?.takeIf(String::isNotEmpty)?.let { resolvedUuid ->
                            validTask.uuid = resolvedUuid
                        }
                    }
                }
            }
    }
    return emptyList()
}

/**
 * Stamps userId on each task and aligns the ids of its audio, meta and transcription with the
 * task's id. Tasks that are not NEW become UPLOADED, while NEW tasks keep the uploadStatus from
 * the server.
 */
internal fun prepareTasks(newTasks: List<Task>, userId: Int) {
    newTasks.forEach { task ->
        task.userId = userId
        task.id.also { taskId ->
            task.audio?.id = taskId
            task.audioMeta?.id = taskId
            task.latestTranscription?.apply {
                id = taskId
                mergeFields.id = taskId
            }
        }
        if (task.status == TaskStatus.NEW.value) return@forEach
        task.uploadStatus = UploadStatus.UPLOADED.value
    }
}

/**
 * Joins the caller's transaction if one is open and otherwise opens and commits its own. A closed
 * Realm makes this a no-op, and an unknown uuid commits an empty transaction.
 */
internal fun updateUploadProgress(realm: Realm, uuid: String, progress: Int) {
    if (realm.isClosed) return
    val isTransaction = realm.isInTransaction
    if (!isTransaction) realm.beginTransaction()
    queryTaskFromAll(realm, uuid)?.also { task ->
        task.uploadProgress = progress
    }
    if (!isTransaction) realm.commitTransaction()
}

/**
 * Fills the incoming task with local-only fields from the stored one: creation date, upload
 * progress, parts, user, uuid and file name. NEW tasks keep the stored upload status, and a
 * TRANSCODING one reports its id. All other tasks become UPLOADED.
 */
internal fun updateOldTask(newTask: Task, oldTask: Task, taskIdPlaying: Int, addTranscodingId: (id: Int) -> Unit) {
    newTask.apply {
        createdAt = oldTask.createdAt
        uploadProgress = oldTask.uploadProgress
        sendingPart = oldTask.sendingPart
        parts = oldTask.parts
        userId = oldTask.userId
        uuid = oldTask.uuid
        fileName = oldTask.fileName
        uploadStatus =
            if (status == TaskStatus.NEW.value) oldTask.apply { if (uploadStatus == UploadStatus.TRANSCODING.value) addTranscodingId(id) }.uploadStatus else {
                UploadStatus.UPLOADED.value
            }
        if (hasNotes != oldTask.hasNotes) hasNotes = oldTask.hasNotes
        if (hasAttachments != oldTask.hasAttachments) hasAttachments = oldTask.hasAttachments
        // For example, with 9 playing, stored task 9 keeps its playback state, while stored task 5
        // gets INIT.
        playPauseStatus = if (oldTask.id == taskIdPlaying) oldTask.playPauseStatus else PlayPauseStatus.INIT.value
    }
}

/**
 * Incoming tasks with no meta, or with a duration of exactly 0.0, take a detached copy of the
 * stored meta with the same id. If that stored task has no meta, the field is set to null.
 */
internal fun fixAudioMetaIfNeeded(realm: Realm, oldTasksOnDatabase: List<Task>, newTasks: List<Task>) {
    val indexedByTaskId = oldTasksOnDatabase.mapIndexed { index, task -> task.id to index }.toMap()
    for (task in newTasks) {
        if (task.audioMeta != null && task.audioMeta?.duration != 0.0) continue
        indexedByTaskId[task.id]?.let { index ->
            task.audioMeta = oldTasksOnDatabase.getOrNull(index)?.audioMeta?.let { realm.copyFromRealm(it) }
        }
    }
}

/**
 * Runs the whole refresh for one user in a single transaction, opening its own Realm if none is
 * given. Ids that need another query are collected during the transaction and passed to
 * needsToQuery only after it ends.
 */
@SuppressLint("TimberExceptionLogging")
internal fun insertOrUpdateTasks(
    realm: Realm? = null,
    newTasks: List<Task>,
    tasksUploading: List<String>,
    userId: Int,
    taskIdPlaying: Int = -1,
    needsToQuery: (ids: List<Int>) -> Unit = {}
) {
    // Without a Realm from the caller, one is opened here and closed after the transaction.
    val ownRealm = if (realm == null) Realm.getDefaultInstance() else null
    val realm = ownRealm ?: realm!!
    val idsThatNeedToForceQuery = mutableListOf<Int>()
    val addTranscodingId = { transcodingId: Int ->
        idsThatNeedToForceQuery.add(transcodingId)
    }
    val resetTraceQueue = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    resetTraceQueue.start()
    realm.executeTransaction {
        val taskQueues = getTaskQueueUserId(realm, userId)?.toList() ?: listOf()
        // Holds the device queue uuids plus any uploading uuids not already listed.
        val tasksUploadingValid =
            taskQueues.asSequence().map(TaskQueueOnDeviceUuid).toMutableList().also { list ->
                tasksUploading.forEach { uploadingUuid ->
                    if (!list.contains(uploadingUuid)) list.add(uploadingUuid)
                }
            }
        val taskQueuesAtDeviceServerIds =
            taskQueues.asSequence().map(TaskQueueIdAtServer).filter(IsNonNegativeId).toList()
        // validNawTasks is a filtered list that shares its Task objects with newTasks.
        val validNawTasks = prepareTasks(newTasks, taskQueues, tasksUploading)
        // The same query is narrowed step by step: all tasks, then the user's, then the user's uploaded ones
        val tasksQuery = realm.where(Task::class.java)
        // The count is taken before the userId filter, so the clear helpers see the total for all
        // users.
        val tasksCount = tasksQuery.count()
        clearAudioIfNeeded(realm, tasksCount)
        clearAudioMetaIfNeeded(realm, tasksCount)
        clearInvalidSubjectIfNeeded(realm)
        tasksQuery.equalTo("userId", userId)
        val allTasksByUser: RealmResults<Task> = tasksQuery.findAll()
        addUuidIfNeeded(validNawTasks, allTasksByUser)
        // This gets newTasks, so tasks that prepareTasks dropped are patched too.
        fixAudioMetaIfNeeded(realm, allTasksByUser, newTasks)
        tasksQuery.greaterThanOrEqualTo("id", 0)
        tasksQuery.equalTo("uploadStatus", UploadStatus.UPLOADED.value)
        // Holds the user's tasks that have non-negative ids and are UPLOADED.
        val tasksQueryUpdatePositive = tasksQuery.findAll()
        allTasksByUser.also { oldTasks ->
            if (validNawTasks.isNotEmpty()) {
                if (oldTasks.isNotEmpty()) {
                    if (tasksQueryUpdatePositive.isNotEmpty()) {
                        deleteNotMatchingTasks(tasksQueryUpdatePositive, validNawTasks.map { it.id })
                    }
                    prepareUpdateTasks(validNawTasks, oldTasks, userId, taskIdPlaying) { transcodingId ->
                        addTranscodingId.invoke(transcodingId)
                    }
                } else {
                    prepareTasks(validNawTasks, userId)
                }
                realm.insertOrUpdate(validNawTasks)
                // After the write, the user's NEW tasks with non-negative ids that are neither
                // uploaded nor drafts are deleted with their linked objects. A task survives only
                // if its id is among the device queue server ids and its uuid is in
                // tasksUploadingValid.
                realm.where(Task::class.java).run {
                    greaterThanOrEqualTo("id", 0)
                    equalTo("userId", userId)
                    equalTo("status", TaskStatus.NEW.value)
                    notEqualTo("uploadStatus", UploadStatus.UPLOADED.value)
                    notEqualTo("uploadStatus", UploadStatus.DRAFT.value)
                    findAll()
                }.forEach { realmTaskQueue ->
                    if (!(
                            realmTaskQueue.id in taskQueuesAtDeviceServerIds &&
                                realmTaskQueue.uuid in tasksUploadingValid
                            )
                    ) {
                        realmTaskQueue.apply {
                            audio?.deleteFromRealm()
                            audioMeta?.deleteFromRealm()
                            latestTranscription?.deleteFromRealm()
                            deleteFromRealm()
                        }
                    }
                }
            } else {
                // When nothing usable came back, all of the user's uploaded server tasks are
                // removed. Linked objects are not deleted with them.
                if (tasksQueryUpdatePositive.isNotEmpty()) tasksQueryUpdatePositive.deleteAllFromRealm()
            }
        }
    }
    resetTraceQueue.stop()
    // The Realm is closed only if it was opened here; a Realm from the caller stays open.
    ownRealm?.close()
    if (idsThatNeedToForceQuery.isNotEmpty()) {
        needsToQuery.invoke(idsThatNeedToForceQuery)
    }
}

/**
 * Returns every task, across all users.
 */
internal fun queryAllTasks(realm: Realm): RealmResults<Task> = realm.where(Task::class.java).findAll()

internal fun queryAllTasksOfUser(realm: Realm, userId: Int): RealmResults<Task> {
    return realm.where(Task::class.java).run {
        equalTo("userId", userId)
        findAll()
    }
}

/**
 * Excludes both null and empty uuids.
 */
internal fun queryAllTasksOfUserNonEmptyUuid(realm: Realm, userId: Int): RealmResults<Task> {
    return realm.where(Task::class.java).run {
        equalTo("userId", userId)
        isNotNull("uuid")
        isNotEmpty("uuid")
        findAll()
    }
}

/**
 * Matches the task with this id whatever its playback state, plus any task whose playback is not
 * INIT.
 */
internal fun queryAllTasksUpdatePlaybackStatus(
    realm: Realm,
    id: Int
): RealmResults<Task> = realm.where(Task::class.java).run {
    equalTo("id", id)
    or()
    notEqualTo("playPauseStatus", PlayPauseStatus.INIT.value)
    findAll()
}

internal fun queryAllTasksUpdatePlaybackStatusNotInit(
    realm: Realm
): RealmResults<Task> = realm.where(Task::class.java).run {
    notEqualTo("playPauseStatus", PlayPauseStatus.INIT.value)
    findAll()
}

/**
 * The group keeps the OR inside the userId condition; without it the query would read (userId AND
 * WFA) OR WFSA. Results are sorted newest first.
 */
internal fun queryApprovalTasks(
    realm: Realm,
    userId: Int
): RealmResults<Task> = realm.where(Task::class.java).run {
    equalTo("userId", userId)
    beginGroup()
    equalTo("status", TaskStatus.WFA.value)
    or()
    equalTo("status", TaskStatus.WFSA.value)
    endGroup()
    sort("createdAt", Sort.DESCENDING)
    findAll()
}

// Drafts
internal fun queryDraftTasks(
    realm: Realm,
    userId: Int
): RealmResults<Task> = realm.where(Task::class.java).run {
    // Returns the user's drafts, newest first.
    equalTo("userId", userId)
    equalTo("uploadStatus", UploadStatus.DRAFT.value)
    sort("createdAt", Sort.DESCENDING)
    findAll()
}

/**
 * Returns tasks with non-negative ids of all users, which leaves out the negative-id local stubs.
 */
internal fun queryPositiveIdTasks(realm: Realm): RealmResults<Task> = realm.where(Task::class.java).run {

    greaterThanOrEqualTo("id", 0)
    findAll()
}

private val queueStatus =
    arrayOf(
        TaskStatus.NEW.value,
        TaskStatus.VR.value,
        TaskStatus.PENDING.value
    )

// Queue
internal fun queryQueueTasks(
    realm: Realm,
    userId: Int
): RealmResults<Task> = realm.where(Task::class.java).run {
    // Returns the user's NEW, VR and PENDING tasks that are not drafts, newest first.
    `in`("status", queueStatus)
    equalTo("userId", userId)
    notEqualTo("uploadStatus", UploadStatus.DRAFT.value)
    sort("createdAt", Sort.DESCENDING)
    findAll()
}

/**
 * findFirst returns null when no task has the uuid.
 */
internal fun queryTaskFromAll(realm: Realm, uuid: String): Task? = realm.where(Task::class.java).run {
    equalTo("uuid", uuid)
    findFirst()
}

internal fun queryTaskOfId(realm: Realm, id: Int): Task? = realm.where(Task::class.java).run {
    equalTo("id", id)
    findFirst()
}

@Suppress("NAME_SHADOWING")
internal fun queryTaskOfUuid(realm: Realm, uuid: String): Task? = realm.where(Task::class.java).run {
    equalTo("uuid", uuid)
    findFirst()
}

/**
 * The extension and top-level forms compile to the same JVM static signature, so a distinct
 * JvmName avoids the clash.
 */
@JvmName("deleteNotMatchingTasksOnTasks")
internal fun List<Task>.deleteNotMatchingTasks(possibleNewTaskIds: List<Int>) = deleteNotMatchingTasks(this, possibleNewTaskIds)

@JvmName("prepareTasksOnTasks")
internal fun List<Task>.prepareTasks(taskQueuesOnDevice: List<TaskQueue>, tasksUploading: List<String>) =
    prepareTasks(this, taskQueuesOnDevice, tasksUploading)

/**
 * This shares the JvmName used above, but its parameter list differs, so the JVM signatures stay
 * distinct.
 */
@JvmName("prepareTasksOnTasks")
internal fun List<Task>.prepareTasks(userId: Int) = prepareTasks(this, userId)

@JvmName("queryTaskOfUuidOnRealm")
internal fun Realm.queryTaskOfUuid(uuid: String) = queryTaskOfUuid(this, uuid)

@JvmName("queryTaskFromAllOnRealm")
internal fun Realm.queryTaskFromAll(uuid: String) = queryTaskFromAll(this, uuid)

@JvmName("addUuidIfNeededOnTasks")
internal fun List<Task>.addUuidIfNeeded(allTasks: List<Task>) = addUuidIfNeeded(this, allTasks)

/**
 * Forwards to the top-level function with this Realm, which keeps its transaction requirement and
 * its null result on failure.
 */
@JvmName("createOrUpdateStubTaskOnRealm")
internal fun Realm.createOrUpdateStubTask(
    priority: Int,
    uuid: String,
    userId: Int,
    subject: Subject?,
    uploadStatus: UploadStatus,
    duration: Double = -1.0,
    note: String,
    hasAttachments: Boolean
) = createOrUpdateStubTask(this, priority, uuid, userId, subject, uploadStatus, duration, note, hasAttachments)
