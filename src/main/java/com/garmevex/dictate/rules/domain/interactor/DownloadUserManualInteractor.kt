/*
 * Contract for downloading a user manual: set directory and userManual, call execute with a
 * Callback for started, completed and error events, and call cancel to stop.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import java.io.File

interface DownloadUserManualInteractor : Interactor<DownloadUserManualInteractor.Callback> {

    var directory: File?

    var userManual: UserManual?

    fun cancel()

    interface Callback {

        fun onDownloadUserManualCompleted(userManual: UserManual)

        fun onDownloadUserManualError(error: ErrorMessage)

        fun onDownloadStarted()

    }

}
