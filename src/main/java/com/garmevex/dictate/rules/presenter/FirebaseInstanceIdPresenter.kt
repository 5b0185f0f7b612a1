/*
 * Contract for sending a push token with app details and reporting success or a missing user to a
 * view.
 */
package com.garmevex.dictate.rules.presenter

interface FirebaseInstanceIdPresenter {
    interface FirebaseIdView {
        fun updated()
        fun showNoUserFound()
    }

    var view: FirebaseIdView?
    fun invalidate()
    fun update(applicationName: String, token: String, appFileSize: Long, systemVersion: String)
}
