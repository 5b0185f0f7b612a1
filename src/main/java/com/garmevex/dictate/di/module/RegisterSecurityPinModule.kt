/*
 * Binds the interactor and presenter interfaces for security-PIN registration to their
 * implementations. Both providers return what Dagger constructed, so Dagger supplies the
 * dependencies of the implementations.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractor
import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractorImpl
import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenter
import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class RegisterSecurityPinModule {

    @Provides
    fun provideRegisterSecurityPinInteractor(
        registerSecurityPinInteractorImpl: RegisterSecurityPinInteractorImpl
    ): RegisterSecurityPinInteractor {
        return registerSecurityPinInteractorImpl
    }

    /**
     * Unscoped, so each injection point may receive its own presenter.
     */
    @Provides
    fun provideRegisterSecurityPinPresenter(registerSecurityPinPresenter: RegisterSecurityPinPresenterImpl): RegisterSecurityPinPresenter {
        return registerSecurityPinPresenter
    }
}
