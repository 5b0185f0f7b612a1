/*
 * Contract for the user-manual screen: the presenter lists manuals and downloads one into a given
 * cache directory, then reports the list, invalid tokens and download progress through
 * UserManualView.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import java.io.File

interface UserManualPresenter {
    fun attachView(view: UserManualView)
    fun loadUserManuals(forceLoad: Boolean)
    fun onDestroy()
    fun startUserManualDownload(userManual: UserManual, cacheDir: File)

    interface UserManualView : View {
        fun showUserManuals(userManuals: List<UserManual>)
        fun showInvalidToken()
        fun onDownloadStarted(userManual: UserManual)
        fun onDownloadUserManualCompleted(userManual: UserManual)
        fun onDownloadUserManualError(errorMessage: ErrorMessage)
    }
}
