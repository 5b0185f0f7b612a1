/*
 * Merges a list of tasks fetched for one user into the Realm database inside one Realm
 * transaction. execute first works out which tasks the device still holds: uuids from the task
 * queue and from uploads in progress, plus non-negative server ids. It then prepares the incoming
 * tasks and narrows one shared RealmQuery step by step, so the order of count, findAll and added
 * conditions decides what each result contains. Incoming tasks that match stored ones take over
 * local fields such as upload progress, uuid and play state, unknown ones get the user id, and all
 * are written with insertOrUpdate. Afterwards, new tasks that are no longer on the device are
 * removed together with their linked records.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus

import io.realm.Realm

/**
 * Built with the Realm to write into, the owner's user id, uuids of uploads in progress, the
 * incoming tasks, the id of the task now playing, and a callback that receives ids of tasks still
 * transcoding.
 */
class InsertOrUpdateTasksTransaction(
        private val realm: Realm,
        private val userId: Int,
        private val tasksUploading: List<String>,
        private val newTasks: List<Task>,
        private val taskIdPlaying: Int,
        private val addTranscodingId: (taskId: Int) -> Unit

) : Realm.Transaction {

    override fun execute(transactionRealm: Realm) {


        // A null result from getTaskQueueUserId is treated as an empty queue.
        val taskQueues = getTaskQueueUserId(realm, userId)?.toList() ?: listOf()
        val uuidsOnDevice = mutableListOf<String>()

        // Add tasks uploading id to the list of on device task
        with(uuidsOnDevice) {
            // Queue uuids are added as they are, and only uploading uuids are checked for
            // duplicates; queue [a, b] plus uploading [b, c] gives [a, b, c].
            addAll(taskQueues.map(TaskQueueOnDeviceUuid))
            tasksUploading.forEach { uuid ->
                if (!contains(uuid)) add(uuid)
            }
        }

        // Server ids of the tasks queued on device
        val idsOnDevice = taskQueues.map(TaskQueueIdAtServer).filter(IsNonNegativeId)

        // Prepare the incoming tasks
        val tasks = newTasks.prepareTasks(taskQueues, tasksUploading)

        // Clear stored audio, audio meta and invalid subjects if needed
        val tasksQuery = realm.where(Task::class.java)
        // Counted before any condition is added, so this is the number of tasks of every user; the
        // equalTo and greaterThan calls below mutate this same query object.
        val countTaskInput = tasksQuery.count()
        clearAudioIfNeeded(realm, countTaskInput)
        clearAudioMetaIfNeeded(realm, countTaskInput)
        clearInvalidSubjectIfNeeded(realm)

        // Tasks of this user stored on database
        tasksQuery.equalTo(Task::userId.name, userId)
        // Evaluated while the query holds only the user condition; the id and status conditions
        // added next narrow the same query for tasksToDelete only.
        val tasksOnDatabase = tasksQuery.findAll()

        tasks.addUuidIfNeeded(tasksOnDatabase)
        // Receives the raw newTasks list, not the prepared tasks.
        fixAudioMetaIfNeeded(realm, tasksOnDatabase, newTasks)

        // Query tasks that will be deleted if they don't exist on remote
        tasksQuery.greaterThan(Task::id.name, 0)
        // equalTo returns the query it mutates, so tasksOfflineUploaded and tasksQuery are one
        // object combining the user, id > 0 and UPLOADED conditions.
        val tasksOfflineUploaded = tasksQuery.equalTo(Task::uploadStatus.name, UploadStatus.UPLOADED.value)
        // Only this user's uploaded tasks with positive ids; drafts, unsent tasks and ids of zero
        // or below are never in this set.
        val tasksToDelete = tasksOfflineUploaded.findAll()

        // An empty incoming list goes to the else branch, which removes every task in
        // tasksToDelete.
        if (tasks.isNotEmpty()) {

            // With no stored tasks for this user there is nothing to merge, so
            // prepareTasks(userId) handles the whole list.
            if (tasksOnDatabase.isNotEmpty()) {
                // Delete tasks that doesn't exist on remote
                if (tasksToDelete.isNotEmpty()) tasksToDelete.deleteNotMatchingTasks(tasks.map { it.id })

                // Merge update tasks
                tasks.forEach { task ->
                    val taskId = task.id

                    // Relations is required an id
                    with(task) {
                        this.audio?.let { audio ->
                            audio.id = taskId
                        }
                        this.audioMeta?.let { audioMeta ->
                            audioMeta.id = taskId
                        }

                        // Update latestTranscription if task is new
                        // or simply update the id
                        if (status == TaskStatus.NEW.value) {
                            // When no stored task has the same id, the incoming flags and
                            // transcription are left as received.
                            tasksOnDatabase.find { taskLookFor ->
                                taskLookFor.id == taskId
                            }?.let { taskFound ->
                                hasNotes = taskFound.hasNotes
                                hasAttachments = taskFound.hasAttachments
                                // Merge fields are copied only when the stored transcription has
                                // them and the incoming task has a latestTranscription.
                                taskFound.latestTranscription?.mergeFields?.let { foundMergeFields ->
                                    latestTranscription?.apply {
                                        this.id = taskId
                                        mergeFields = foundMergeFields
                                    }
                                }
                            }
                        } else {
                            latestTranscription?.apply {
                                this.id = taskId
                                mergeFields.id = taskId
                            }
                        }
                    }

                }

                val taskIds = tasks.map { it.id }.toIntArray()
                // Keeps stored tasks that are still valid in the Realm, have a non-negative id and
                // appear among the incoming ids.
                val matchingTasks = tasksOnDatabase.filter { storedTask ->
                    storedTask.isValid && storedTask.id >= 0 && taskIds.contains(storedTask.id)
                }
                // Position of each stored task in matchingTasks by its id
                val indexById = matchingTasks.mapIndexed { index, storedTask -> storedTask.id to index }.toMap()

                // A second pass, run after every relation id is set. Example: matching stored ids
                // 7 and 3 give indexById {7: 0, 3: 1}, so incoming task 3 reads matchingTasks[1];
                // if ids repeat, toMap keeps the last index.
                tasks.forEach { task ->
                    val indexFound = indexById[task.id]
                    // The id exists on the database
                    if (indexFound != null) {
                        with(task) {
                            val updateTaskElement = matchingTasks[indexFound]
                            // The stored copy wins for these local fields, so re-inserting the
                            // task keeps its creation time, upload progress, part counters, owner,
                            // uuid and file name.
                            createdAt = updateTaskElement.createdAt
                            uploadProgress = updateTaskElement.uploadProgress
                            sendingPart = updateTaskElement.sendingPart
                            parts = updateTaskElement.parts
                            userId = updateTaskElement.userId
                            uuid = updateTaskElement.uuid
                            fileName = updateTaskElement.fileName

                            // A NEW task keeps its stored upload status, and one still TRANSCODING
                            // is reported through addTranscodingId; any other status is forced to
                            // UPLOADED.
                            uploadStatus = if (status == TaskStatus.NEW.value) {
                                if (updateTaskElement.uploadStatus == UploadStatus.TRANSCODING.value) {
                                    addTranscodingId.invoke(updateTaskElement.id)
                                }

                                updateTaskElement.uploadStatus
                            } else {
                                UploadStatus.UPLOADED.value
                            }

                            // Both checks end with the stored value, so for a matched task the
                            // stored hasNotes and hasAttachments replace the incoming ones.
                            if (hasNotes != updateTaskElement.hasNotes) {
                                this.hasNotes = updateTaskElement.hasNotes
                            }
                            if (hasAttachments != updateTaskElement.hasAttachments) {
                                this.hasAttachments = updateTaskElement.hasAttachments
                            }

                            // Only the task whose id equals taskIdPlaying keeps its play state;
                            // with taskIdPlaying 5, matched task 8 is reset to INIT.
                            playPauseStatus = if (updateTaskElement.id == taskIdPlaying) updateTaskElement.playPauseStatus
                            else PlayPauseStatus.INIT.value

                        }
                    } else { // The id doesn't exist yet on database
                        task.apply {
                            // The labelled this selects the transaction's userId, because inside
                            // apply a bare userId is the task's own field.
                            this.userId = this@InsertOrUpdateTasksTransaction.userId
                            if (status == TaskStatus.NEW.value)
                                // A NEW task never seen before is reported with its incoming id;
                                // other statuses are marked UPLOADED.
                                addTranscodingId.invoke(id)
                            else
                                uploadStatus = UploadStatus.UPLOADED.value
                        }
                    }
                }
            } else {
                tasks.prepareTasks(userId)
            }
            // Insert all the both updated and new
            this@InsertOrUpdateTasksTransaction.realm.insertOrUpdate(tasks)
            // Delete new, not uploaded tasks that are neither queued nor uploading on device
            realm.where(Task::class.java)
                    .greaterThan(Task::id.name, 0)
                    .equalTo(Task::userId.name, userId)
                    .equalTo(Task::status.name, TaskStatus.NEW.value)
                    .notEqualTo(Task::uploadStatus.name, UploadStatus.UPLOADED.value)
                    .notEqualTo(Task::uploadStatus.name, UploadStatus.DRAFT.value)
                    .findAll()
                    .forEach { task ->

                        if (!idsOnDevice.contains(task.id) && !uuidsOnDevice.contains(task.uuid)) {
                            // A task is kept when either its server id or its uuid is still on the
                            // device. Linked audio, audio meta and transcription are deleted
                            // first, because once task.deleteFromRealm runs the task is invalid
                            // and its links can no longer be read.
                            task.audio?.deleteFromRealm()
                            task.audioMeta?.deleteFromRealm()
                            task.latestTranscription?.deleteFromRealm()
                            task.deleteFromRealm()
                        }
                    }
        } else {
            // With no incoming tasks, only this user's uploaded tasks with positive ids are
            // removed; tasks not yet uploaded stay.
            if (tasksToDelete.isNotEmpty()) tasksToDelete.deleteAllFromRealm()
        }
    }
}
