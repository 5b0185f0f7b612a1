/*
 * Declares an interactor that receives app, device and push-token details through properties, then
 * reports whether the notification-setting change succeeded.
 */
package com.garmevex.dictate.rules.domain.interactor

interface ToggleReceiveNotificationInteractor :
    Interactor<ToggleReceiveNotificationInteractor.Callback> {
    var appFileSize: Long
    var appVersionValue: String
    var applicationName: String
    var pushToken: String?
    var systemVersion: String

    interface Callback {
        fun onNotificationChanged()
        fun onNotificationError()
    }
}
