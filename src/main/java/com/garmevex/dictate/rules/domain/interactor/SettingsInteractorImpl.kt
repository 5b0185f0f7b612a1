/*
 * Loads the valid stored user from the default Realm and reports it to the callback synchronously
 * on the calling thread. The Realm stays open in a field so the managed user remains usable, so
 * call close when done with it.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

import io.realm.Realm

class SettingsInteractorImpl(
    val okHttpClientManager: OkHttpClientManager,
) : SettingsInteractor {
    override var callback: SettingsInteractor.Callback? = null
    var realm: Realm? = null
    var user: User? = null

    override fun close() {
        realm?.close()
    }

    override fun loadUser() {
        realm = Realm.getDefaultInstance()
        realm?.let {
            user = loadValidUser(it)
            user?.let { user ->
                callback?.onUserLoaded(user)
            } ?: callback?.onNoUserFound()
        }
    }
}
