/*
 * Passes user-manual listing and downloading to their interactors, each started with an anonymous
 * callback that relays results to the view while it reports ready. A download is configured by
 * setting the target directory and manual on the interactor before calling execute. onDestroy
 * cancels the download.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractor
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractor
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserManual
import java.io.File

class UserManualPresenterImpl(
    private val listUserManualInteractor: ListUserManualInteractor,
    private val downloadUserManualInteractor: DownloadUserManualInteractor

) : UserManualPresenter {

    private var view: UserManualPresenter.UserManualView? = null

    override fun attachView(view: UserManualPresenter.UserManualView) {
        this.view = view
    }

    /**
     * Only two outcomes are relayed from a listing: an invalid token and the loaded list.
     */
    override fun loadUserManuals(forceLoad: Boolean) {
        listUserManualInteractor.execute(
            object : ListUserManualInteractor.Callback {
                override fun onInvalidToken() {
                    notifyInvalidToken()
                }

                override fun onLoaded(userManualList: List<UserManual>) {
                    showUserManuals(userManualList)
                }
            }
        )
    }

    override fun onDestroy() {
        // Only the download interactor is cancelled here.
        downloadUserManualInteractor.cancel()
    }

    override fun startUserManualDownload(userManual: UserManual, cacheDir: File) {
        // Both properties are set before execute, which takes only the callback.
        downloadUserManualInteractor.directory = cacheDir
        downloadUserManualInteractor.userManual = userManual
        downloadUserManualInteractor.execute(
            object : DownloadUserManualInteractor.Callback {
                override fun onDownloadStarted() {
                    // The started notice carries the manual passed to this call, while completion
                    // uses the manual the interactor returns.
                    notifyDownloadStarted(userManual)
                }

                override fun onDownloadUserManualCompleted(userManual: UserManual) {
                    notifyDownloadCompleted(userManual)
                }

                override fun onDownloadUserManualError(errorMessage: ErrorMessage) {
                    notifyDownloadError(errorMessage)
                }
            }
        )
    }

    /**
     * These helpers drop the event when no view is attached or the view is not ready.
     */
    private fun notifyDownloadCompleted(userManual: UserManual) {
        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.onDownloadUserManualCompleted(userManual)
            }
    }

    private fun notifyDownloadError(errorMessage: ErrorMessage) {
        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.onDownloadUserManualError(errorMessage)
            }
    }

    private fun notifyDownloadStarted(userManual: UserManual) {
        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.onDownloadStarted(userManual)
            }
    }

    private fun notifyInvalidToken() {
        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.showInvalidToken()
            }
    }

    private fun showUserManuals(userManualList: List<UserManual>) {
        view?.takeIf { view -> view.ready() }
            ?.let { view ->
                view.showUserManuals(userManualList)
            }
    }
}
