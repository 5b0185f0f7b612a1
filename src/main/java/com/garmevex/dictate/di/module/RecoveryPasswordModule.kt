/*
 * This Dagger module exposes the password-recovery presenter and interactor as interfaces, each
 * backed by the Impl instance that Dagger constructs and passes in. Neither method adds a scope or
 * wraps its argument.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractor
import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractorImpl
import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenter
import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class RecoveryPasswordModule {
    @Provides
    fun provideRecoveryPasswordPresenter(recoveryPasswordPresenter: RecoveryPasswordPresenterImpl): RecoveryPasswordPresenter =
        recoveryPasswordPresenter

    /**
     * This binding is unqualified, so any component using this module may have only one
     * RecoveryPasswordInteractor provider.
     */
    @Provides
    fun provideRecoveryPasswordInteractor(recoveryPasswordInteractor: RecoveryPasswordInteractorImpl): RecoveryPasswordInteractor =
        recoveryPasswordInteractor
}
