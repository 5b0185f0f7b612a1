/*
 * Loads a page of subjects from the server and marks each one that already appears in the user's
 * local subject history. run opens the default Realm, loads the valid user, and then either prunes
 * and copies the history out or clears it, depending on subjectHistoryEnabled. It closes Realm
 * before calling syncSubject with the public search fields. Success results are flagged, sorted
 * and posted to the callback as a ListCount through the main-thread dispatcher, and errors go to
 * onError. Callers must set subjectHistorySettings and the search fields before execute, because
 * run reads them only when it runs.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.SubjectHistory
import com.garmevex.dictate.rules.domain.model.SubjectHistorySettings
import com.garmevex.dictate.rules.domain.repository.deleteAllOldSubjectHistory
import com.garmevex.dictate.rules.domain.repository.deleteAllSubjectHistory
import com.garmevex.dictate.rules.domain.repository.loadAllSubjectHistory
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.syncSubject
import io.realm.Realm
import java.util.Date

class SubjectInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager,
) : InteractorImpl<SubjectInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask, SubjectInteractor {

    /**
     * While this stays null, run does nothing and the callback never hears back.
     */
    override var subjectHistorySettings: SubjectHistorySettings? = null
    override var subjectHistoryEnabled: Boolean = false
    override var searchQuery: String = ""
    override var searchLimit: Int = 10
    override var searchPage: Int = 0
    override var dateFilter: Date? = null
    override var allSubjects: Boolean = false
    override var listType: String? = null

    /**
     * The callback is read when the posted block runs on the dispatcher, so a callback cleared in
     * between receives nothing.
     */
    private fun notifyError(message: ErrorMessage) = mainThread.post2 { callback?.onError(message) }
    private fun notifySuccess(count: ListCount) = mainThread.post2 { callback?.onSuccess(count) }

    override fun run() {
        subjectHistorySettings?.let { settings ->
            try {
                // This stays empty when there is no valid user or history is disabled, so no
                // subject gets flagged as in use.
                var subjectHistories = arrayOf<SubjectHistory>()
                var userToken = ""
                val realm = Realm.getDefaultInstance()
                try {
                loadValidUser(realm)?.let {
                    userToken = it.token
                    if (subjectHistoryEnabled) {
                        deleteAllOldSubjectHistory(realm, settings)
                        // copyFromRealm detaches the records, so they stay readable in the success
                        // lambda after the Realm is closed below.
                        subjectHistories = loadAllSubjectHistory(realm, it.id)
                            .map { history -> realm.copyFromRealm(history) }
                            .toTypedArray()
                    }
                    else {
                        // With history disabled, stored history is wiped instead of being kept for
                        // matching.
                        deleteAllSubjectHistory(realm)
                    }
                }
                } finally {
                    // The Realm is closed before the network call, so only the copied histories
                    // and the token are used afterwards.
                    realm.close()
                }

                // Stops silently when no valid user was found or its token is empty; no callback
                // fires.
                if (userToken.isEmpty()) return

                // A null client manager means no request is made and no callback fires.
                okHttpClientManager?.let { client ->
                    syncSubject(
                            client.instance,
                            searchQuery = searchQuery,
                            searchLimit = searchLimit,
                            searchPage = searchPage,
                            allSubjects = allSubjects,
                            date = dateFilter,
                            listType = listType ?: "",
                            userToken = userToken,
                            success = { result ->
                                val list = result.rows
                                    .map { subject ->
                                        subject.alreadyInUse = subject.isOnSubjectHistory(subjectHistories)
                                        // The same subject is returned after flagging;
                                        // compareValues then orders by alreadyInUse, so for
                                        // Booleans subjects not in use come before those in use.
                                        subject
                                    }
                                    .sortedWith { o1, o2 -> compareValues(o1.alreadyInUse, o2.alreadyInUse) }

                                notifySuccess(ListCount(result.count, list))
                            },
                            error = { error ->
                                notifyError(error)
                            }
                    )
                }
            }
            catch (e: Exception) {
                // Exceptions are only handed to the optional logger; the callback gets no error
                // for them.
                LoggerDelegate.emitter?.invoke(e)
            }
        }
    }

    /**
     * The callback is stored first so that notifications from run reach it, then this task is
     * handed to the executor.
     */
    override fun execute(callback: SubjectInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(this)
    }

}
