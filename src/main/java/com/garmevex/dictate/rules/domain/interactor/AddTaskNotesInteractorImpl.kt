/*
 * Sends task notes one at a time on a background runner and reports each stage to the callback on
 * the main thread. sendTaskNote queues a task id and note pair and schedules this instance. Each
 * run takes one pair, fills in a user and a draft, and stores the draft in Realm when a user
 * exists. It then posts the note with addTaskComment. The ids of new drafts stay in
 * taskNotesUploading until the request's success or error handler removes them. Every read or
 * change of that list first locks on the list.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskNote
import com.garmevex.dictate.rules.domain.model.TaskNoteDraft
import com.garmevex.dictate.rules.domain.model.TaskNoteDraftStatus
import com.garmevex.dictate.rules.domain.model.TaskNoteUser
import com.garmevex.dictate.rules.domain.repository.deleteTaskNoteDraft
import com.garmevex.dictate.rules.domain.repository.invalidateAllUsers
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.queryTaskOfId
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.addTaskComment
import io.realm.Realm
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Implementation of [AddTaskNotesInteractor]
 */
class AddTaskNotesInteractorImpl(interactorExecutor: InteractorRunner,
                                 mainThread: Dispatcher,
                                 okHttpClientManager: OkHttpClientManager)
    : InteractorImpl<AddTaskNotesInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask, AddTaskNotesInteractor {

    /**
     * Notes waiting to be sent, each with its task id. Each scheduled run sends the oldest one.
     */
    private val pendingNotes = ConcurrentLinkedQueue<Pair<Int, TaskNote>>()

    /**
     * Reached from run, from the request handlers and from isTaskNoteUploading, so each access
     * synchronizes on the list itself.
     */
    private var taskNotesUploading = ArrayList<Int>()

    /**
     * Notify callback about error.
     */
    private fun notifyError(message: ErrorMessage, taskNote: TaskNote) {
        // The callback field is read only when the posted block runs on the main thread, so a
        // callback cleared before then receives nothing.
        mainThread.post2 {
            callback?.onSendTaskNoteError(message, taskNote)
        }
    }
    private fun notifyInvalidToken() {
        mainThread.post2 {
            callback?.notifyInvalidToken()
        }
    }

    private fun notifyTaskNoteSending(taskNote: TaskNote) {
        mainThread.post2 {
            callback?.onTaskNoteSending(taskNote)
        }
    }

    private fun notifyTaskNoteSent(taskNote: TaskNote?, draftId: Int) {
        mainThread.post2 {
            callback?.onTaskNoteSent(taskNote, draftId)
        }
    }

    override fun isTaskNoteUploading(id: Int): Boolean {
        return synchronized(taskNotesUploading) { taskNotesUploading.contains(id) }
    }

    /**
     * Does nothing when no note is waiting from sendTaskNote.
     */
    override fun run() {
        pendingNotes.poll()?.let { (taskId, it) ->
            val realm = Realm.getDefaultInstance()

            val localUser = loadValidUser(realm)

            // A missing user yields an empty token, which later stops the request.
            val token = localUser?.token ?: ""

            // -1 means there is no valid user; it prevents both the placeholder user and the Realm
            // insert.
            val userId: Int = if (localUser != null) localUser.id else -1

            // Only a note without a user gets a placeholder TaskNoteUser, and its name is empty.
            if (it.user == null && userId != -1) {
                it.user = TaskNoteUser(userId, "")
            }

            // A note that already carries a draft reuses it and keeps its id; otherwise a new
            // draft starts with id -1.
            val draft = it.draft ?: TaskNoteDraft(
                    -1,
                    0,
                    userId,
                    taskId,
                    it.content,
                    null)

            draft.status = TaskNoteDraftStatus.UPLOADING.value

            // Only new drafts take their hashCode as id and are tracked as uploading; a reused
            // draft keeps its id and is not added here.
            if (draft.id == -1) {
                draft.id = draft.hashCode()
                synchronized(taskNotesUploading) { taskNotesUploading.add(draft.id) }
            }

            it.draft = draft

            //we add draft to realm only when there is a valid user.
            if (userId != -1) {
                realm.executeTransaction {
                    realm.insertOrUpdate(draft)
                }
            }

            // Realm is closed before the network call, so the success handler opens its own
            // instance.
            realm.close()

            //post to UI thread here
            notifyTaskNoteSending(it)

            //if there is no token, skip posting.

            if (token.isEmpty()) {
                // Without a token no request is made, and the callback hears notifyInvalidToken
                // right after onTaskNoteSending.
                notifyInvalidToken()
                return
            }

            okHttpClientManager?.instance?.let { client ->
                client.addTaskComment(
                        token,
                        taskId,
                        it.content, it.createdAt,
                        success = { taskNote ->
                            synchronized(taskNotesUploading) { taskNotesUploading.remove(draft.id) }
                            val innerRealm = Realm.getDefaultInstance()
                            innerRealm.executeTransaction {
                                // hasNotes becomes true only when the returned note has non-empty
                                // content; a null note sets it to false.
                                val task = queryTaskOfId(innerRealm, taskId)
                                task?.hasNotes = taskNote?.content.isNullOrEmpty() == false
                                // The draft is deleted in the same transaction that updates the
                                // task.
                                deleteTaskNoteDraft(innerRealm, draft.id)
                            }
                            innerRealm.close()
                            notifyTaskNoteSent(taskNote, draft.id)
                        },
                        error = { errorMessage ->
                            synchronized(taskNotesUploading) { taskNotesUploading.remove(draft.id) }
                            if (errorMessage.code == 401) {
                                // A 401 invalidates every stored user and is reported as an
                                // invalid token rather than as an error.
                                invalidateAllUsers()
                                notifyInvalidToken()
                            }else {
                                notifyError(errorMessage, it)
                            }
                        }
                )
            }
        }
    }

    override fun execute(callback: AddTaskNotesInteractor.Callback) {
        // Only stores the callback; sending starts when sendTaskNote schedules a run.
        configCallback(callback)
    }

    override fun sendTaskNote(taskId: Int, content: String) {
        // The new note has id -1, no user, and the current time as createdAt, which run passes on
        // to the request.
        pendingNotes.add(taskId to TaskNote(-1,
                content,
                null,
                Date()))
        // Queues the note with its task id, then schedules this instance to run once for it.
        interactorExecutor.execute2(false, this)
    }

    override fun sendTaskNote(taskId: Int, taskNote: TaskNote) {
        // The passed note keeps any draft it has, so sending it again reuses that draft's id.
        pendingNotes.add(taskId to taskNote)
        interactorExecutor.execute2(false, this)
    }
}
