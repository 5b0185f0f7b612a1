/*
 * Merges tasks received for one user into Realm within a single transaction. execute gathers what
 * the device still holds (queue and uploading uuids, non-negative server ids), prepares the
 * incoming tasks and builds one RealmQuery whose conditions accumulate, so the point at which
 * count and findAll run decides their scope. A single pass over the incoming tasks sets relation
 * ids, reuses stored merge fields and copies local-only fields from a stored task with the same
 * id; unknown tasks get the user id. All tasks are then written with insertOrUpdate, and new tasks
 * that are not uploaded and no longer on the device are deleted along with their linked records.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.domain.model.event.TaskStatus
import com.garmevex.dictate.rules.domain.model.event.UploadStatus

import io.realm.Realm

/**
 * Takes the target Realm, the owner's user id, uuids of uploads in progress, the incoming tasks,
 * the id of the playing task, and a callback that receives ids of tasks still transcoding.
 */
class TaskRepositoryTransaction(
        private val realm: Realm,
        private val userId: Int,
        private val tasksUploading: List<String>,
        private val newTasks: List<Task>,
        private val taskIdPlaying: Int,
        private val addTranscodingId: (taskId: Int) -> Unit

) : Realm.Transaction {

    override fun execute(transactionRealm: Realm) {
        // Load the tasks queue
        val taskQueues = getTaskQueueUserId(realm, userId)?.toList() ?: listOf()

        // Add tasks uploading id to the list of on device task
        val uuidsOnDevice = taskQueues.map(TaskQueueOnDeviceUuid).toMutableList()
        // Only uploading uuids are checked for duplicates: queue [a, b] plus uploading [b, c]
        // gives [a, b, c].
        tasksUploading.forEach { id ->
            if (!uuidsOnDevice.contains(id)) uuidsOnDevice.add(id)
        }

        // Server ids of the tasks queued on device
        val idsOnDevice = taskQueues.map(TaskQueueIdAtServer).filter(IsNonNegativeId)

        // Prepare the incoming tasks
        val tasks = newTasks.prepareTasks(taskQueues, tasksUploading)

        // Clear stored audio, audio meta and invalid subjects if needed
        val tasksQuery = realm.where(Task::class.java)
        // Counted before any condition is added, so this is the number of tasks of all users;
        // later conditions mutate this same query.
        val countTaskInput = tasksQuery.count()
        clearAudioIfNeeded(realm, countTaskInput)
        clearAudioMetaIfNeeded(realm, countTaskInput)
        clearInvalidSubjectIfNeeded(realm)

        // Tasks of this user stored on database
        tasksQuery.equalTo(Task::userId.name, userId)
        // Runs while only the user condition is set; the two conditions added next apply to
        // tasksToDelete alone.
        val tasksOnDatabase = tasksQuery.findAll()

        tasks.addUuidIfNeeded(tasksOnDatabase)
        // Receives the raw newTasks list, not the prepared tasks.
        fixAudioMetaIfNeeded(realm, tasksOnDatabase, newTasks)

        // Query tasks that will be deleted if they don't exist on remote
        tasksQuery.greaterThan(Task::id.name, 0)
        // The return value is ignored because equalTo adds the condition to tasksQuery itself.
        tasksQuery.equalTo(Task::uploadStatus.name, UploadStatus.UPLOADED.value)
        // This user's uploaded tasks with an id above zero.
        val tasksToDelete = tasksQuery.findAll()

        // With nothing incoming, the else branch removes all of tasksToDelete and inserts nothing.
        if (tasks.isNotEmpty()) {

            // If this user has no stored tasks, prepareTasks(userId) handles the list instead of
            // merging.
            if (tasksOnDatabase.isNotEmpty()) {
                // Delete tasks that doesn't exist on remote
                if (tasksToDelete.isNotEmpty()) tasksToDelete.deleteNotMatchingTasks(tasks.map { it.id })

                // Merge update tasks
                val taskIds = tasks.map { it.id }.toIntArray()
                // Stored tasks that are still valid, non-negative and among the incoming ids.
                val matchingTasks = tasksOnDatabase.filter { storedTask ->
                    storedTask.isValid && storedTask.id >= 0 && taskIds.contains(storedTask.id)
                }
                // Position of each stored task in matchingTasks by its id
                val indexById = matchingTasks.mapIndexed { index, storedTask -> storedTask.id to index }.toMap()

                // Example: matching stored ids 7 and 3 give indexById {7: 0, 3: 1}, so incoming
                // task 3 is merged with matchingTasks[1]; with repeated ids, toMap keeps the last
                // index.
                tasks.forEach { task ->
                    val taskId = task.id
                    with(task) {
                        // Relations is required an id
                        this.audio?.let { audio ->
                            audio.id = taskId
                        }
                        this.audioMeta?.let { audioMeta ->
                            audioMeta.id = taskId
                        }

                        // Update latestTranscription if task is new
                        // or simply update the id
                        if (status == TaskStatus.NEW.value) {
                            // Without a stored task of the same id, the incoming flags and
                            // transcription are kept as received.
                            tasksOnDatabase.find { taskLookFor ->
                                taskLookFor.id == taskId
                            }?.let { taskFound ->
                                hasNotes = taskFound.hasNotes
                                hasAttachments = taskFound.hasAttachments
                                // Stored merge fields are reused only when they exist and the
                                // incoming task carries a latestTranscription.
                                taskFound.latestTranscription?.mergeFields?.let { foundMergeFields ->
                                    latestTranscription?.apply {
                                        this.id = taskId
                                        mergeFields = foundMergeFields
                                    }
                                }
                            }
                        } else {
                            // For tasks that are not NEW, the transcription and its merge fields
                            // take the task id.
                            latestTranscription?.apply {
                                this.id = taskId
                                mergeFields.id = taskId
                            }
                        }

                        // The lookup runs after the relation ids above are set, so both branches
                        // insert tasks whose relations carry the task id.
                        val indexFound = indexById[taskId]
                        // The id exists on the database
                        if (indexFound != null) {
                            val updateTaskElement = matchingTasks[indexFound]
                            // Keeping these stored local fields stops re-insertion from resetting
                            // creation time, progress, part counters, owner, uuid or file name.
                            task.createdAt = updateTaskElement.createdAt
                            task.uploadProgress = updateTaskElement.uploadProgress
                            task.sendingPart = updateTaskElement.sendingPart
                            task.parts = updateTaskElement.parts
                            task.userId = updateTaskElement.userId
                            task.uuid = updateTaskElement.uuid
                            task.fileName = updateTaskElement.fileName

                            // A NEW task keeps its stored upload status and reports itself when
                            // still TRANSCODING; every other status becomes UPLOADED.
                            task.uploadStatus = if (status == TaskStatus.NEW.value) {
                                if (updateTaskElement.uploadStatus == UploadStatus.TRANSCODING.value) {
                                    addTranscodingId.invoke(updateTaskElement.id)
                                }

                                updateTaskElement.uploadStatus
                            } else {
                                UploadStatus.UPLOADED.value
                            }

                            // Both checks finish with the stored values, so stored hasNotes and
                            // hasAttachments always replace the incoming ones here.
                            if (task.hasNotes != updateTaskElement.hasNotes) {
                                task.hasNotes = updateTaskElement.hasNotes
                            }
                            if (task.hasAttachments != updateTaskElement.hasAttachments) {
                                task.hasAttachments = updateTaskElement.hasAttachments
                            }

                            // Play state survives only for the task equal to taskIdPlaying; with
                            // taskIdPlaying 5, task 8 becomes INIT.
                            task.playPauseStatus =
                                    if (updateTaskElement.id == taskIdPlaying) updateTaskElement.playPauseStatus
                                    else PlayPauseStatus.INIT.value

                        } else { // The id doesn't exist yet on database
                            // Inside with(task) a bare userId is the task's field, so the label is
                            // needed to read the transaction's.
                            userId = this@TaskRepositoryTransaction.userId
                            if (status == TaskStatus.NEW.value)
                                addTranscodingId.invoke(taskId)
                            else
                                uploadStatus = UploadStatus.UPLOADED.value
                        }
                    }
                }
            } else {
                tasks.prepareTasks(userId)
            }
            // Insert all the both updated and new
            this@TaskRepositoryTransaction.realm.insertOrUpdate(tasks)
            // Delete new, not uploaded tasks that are neither queued nor uploading on device
            realm.where(Task::class.java)
                    .greaterThan(Task::id.name, 0)
                    .equalTo(Task::userId.name, userId)
                    .equalTo(Task::status.name, TaskStatus.NEW.value)
                    .notEqualTo(Task::uploadStatus.name, UploadStatus.UPLOADED.value)
                    .notEqualTo(Task::uploadStatus.name, UploadStatus.DRAFT.value)
                    .findAll()
                    .forEach { task ->

                        if (!idsOnDevice.contains(task.id) && uuidsOnDevice.contains(task.uuid).not()) {
                            // A task is kept if its server id or its uuid is still on the device.
                            // Links are deleted before the task, since after task.deleteFromRealm
                            // it is invalid and they cannot be reached.
                            task.audio?.deleteFromRealm()
                            task.audioMeta?.deleteFromRealm()
                            task.latestTranscription?.deleteFromRealm()
                            task.deleteFromRealm()
                        }
                    }
        } else {
            // Stored tasks that are not yet uploaded are left alone here.
            if (tasksToDelete.isNotEmpty()) tasksToDelete.deleteAllFromRealm()
        }
    }
}
