/*
 * Binds the user-manual list and download interactors and the user-manual presenter to their Impl
 * classes. Each provider has an expression body that passes Dagger's injected instance straight
 * through.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractor
import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractor
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractorImpl
import com.garmevex.dictate.rules.presenter.UserManualPresenter
import com.garmevex.dictate.rules.presenter.UserManualPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class UserManualModule {
    @Provides
    fun provideListUserManualInteractor(listUserManualInteractorImpl: ListUserManualInteractorImpl): ListUserManualInteractor =
        listUserManualInteractorImpl

    @Provides
    fun provideDownloadUserManualInteractor(downloadUserManualInteractorImpl: DownloadUserManualInteractorImpl): DownloadUserManualInteractor =
        downloadUserManualInteractorImpl

    /**
     * This provider adds no scope, so any sharing of the presenter depends only on how
     * UserManualPresenterImpl is bound.
     */
    @Provides
    fun provideUserManualPresenter(userManualPresenterImpl: UserManualPresenterImpl): UserManualPresenter =
        userManualPresenterImpl
}
