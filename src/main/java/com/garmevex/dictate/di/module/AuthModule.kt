/*
 * Tells Dagger which concrete class to hand out wherever the auth flow asks for its interactor,
 * presenter or navigator interface. Each provider returns the Dagger-built implementation
 * unchanged, so Dagger, not this module, resolves the dependencies of those classes.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.navigation.AuthNavigator
import com.garmevex.dictate.navigation.AuthNavigatorImpl
import com.garmevex.dictate.rules.domain.interactor.AuthInteractor
import com.garmevex.dictate.rules.domain.interactor.AuthInteractorImpl
import com.garmevex.dictate.rules.presenter.AuthPresenter
import com.garmevex.dictate.rules.presenter.AuthPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class AuthModule {

    @Provides
    fun provideAuthInteractor(authInteractor: AuthInteractorImpl): AuthInteractor {
        return authInteractor
    }

    @Provides
    fun provideAuthPresenter(authPresenter: AuthPresenterImpl): AuthPresenter {
        return authPresenter
    }

    @Provides
    fun provideAuthRouter(authRouterImpl: AuthNavigatorImpl): AuthNavigator {
        return authRouterImpl
    }
}
