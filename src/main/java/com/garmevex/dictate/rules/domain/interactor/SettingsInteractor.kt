/*
 * Contract for loading the valid stored user and reporting to a callback whether one exists.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.User

interface SettingsInteractor {
    var callback: Callback?

    fun loadUser()
    fun close()

    interface Callback {
        fun onNoUserFound()
        fun onUserLoaded(user: User)
    }
}
