/*
 * Checks that a stored user has a non-zero id and a non-empty token, then posts a fixed list of
 * three user manuals to the main thread. The list is built locally, and only each entry's address
 * comes from userManualAddress(). A missing user, an invalid user or any exception posts
 * onInvalidToken instead. execute stores the callback and then submits this task to the runner.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.model.UserManual
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.userManualAddress
import io.realm.Realm
import java.util.Date

class ListUserManualInteractorImpl(interactorExecutor: InteractorRunner, mainThread: Dispatcher, okHttpClientManager: OkHttpClientManager) :
    InteractorImpl<ListUserManualInteractor.Callback>(interactorExecutor, mainThread, okHttpClientManager), InteractorTask,
    ListUserManualInteractor {

    private fun notifyInvalidToken() = mainThread.post { callback?.onInvalidToken() }

    private fun notifyLoaded(userManualList: List<UserManual>) = mainThread.post { callback?.onLoaded(userManualList) }

    override fun run() {
        try {
            val realm = Realm.getDefaultInstance()
            var userId = 0
            var token = ""
            // The finally closes the realm even if loadValidUser throws; that exception then
            // reaches the outer catch and is reported as an invalid token.
            try {
                loadValidUser(realm)?.let {
                    userId = it.id
                    token = it.token.orEmpty()
                }
            } finally {
                realm.close()
            }
            // Both values stay at their defaults when no user is found, so a missing user fails
            // this check.
            if (userId == 0 || token.isEmpty()) {
                notifyInvalidToken()
                return
            }

            val userManualList = listOf(
                UserManual("App manual", "author-app-android-v1.1.pdf",
                    userManualAddress(), Date(1627501191000L)),
                UserManual("Mobile App Security", "mobile-app-security.pdf",
                    userManualAddress(), Date(1622588738559L)),
                UserManual("Improved Patient List", "new-patient-list-android.pdf",
                    userManualAddress(), Date(1622588738559L))
            )

            notifyLoaded(
                userManualList
            )
        } catch (e: Exception) {
            // Every failure is reported as an invalid token; there is no separate error callback.
            notifyInvalidToken()
        }
    }

    override fun execute(callback: ListUserManualInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(this)
    }

}
