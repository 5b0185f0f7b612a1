/*
 * Defines a sync interactor that is configured through properties describing the app and device:
 * versions, push token, root status and file size. Its Callback mostly receives outcomes, such as
 * settings sync, retry countdowns, invalid tokens, or tasks to back up or delete. Two of its
 * methods instead let the interactor query the caller's playing and uploading tasks.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserSettings

interface SyncInteractor : Interactor<SyncInteractor.Callback> {
    var applicationName: String
    var systemVersion: String
    var appVersionValue: String
    var pushToken: String
    var rootedDevice: Boolean
    var onStart: Boolean
    var appFileSize: Long

    interface Callback {
        fun notifyUserSettingsSynchronized(userSettings: UserSettings)
        fun notifySyncUserSettingsWaitingNetwork()
        fun notifySyncUserSettingsRetry(countDown: Int)
        fun onSyncAuthorTasksSuccess()
        fun onSyncAuthorTasksError(error: ErrorMessage)
        fun onInvalidToken()
        fun onOldApp()
        fun onTasksToBackup(taskIds: Array<Int>)
        fun onTasksToDelete(taskIds: Array<Int>)
        fun taskIdPlaying(): Int
        fun tasksUploadingTranscoding(): List<String>
    }
}
