/*
 * Wires the home screen: its presenter, the sync and user-invalidation interactors, the task
 * navigator and a push-token fetcher. Most providers return the Dagger-built argument as its
 * interface, while the token fetcher is created here with a plain constructor call.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.navigation.AppNavigator
import com.garmevex.dictate.navigation.TaskNavigator
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SyncInteractor
import com.garmevex.dictate.rules.domain.interactor.SyncInteractorImpl
import com.garmevex.dictate.rules.presenter.HomePresenter
import com.garmevex.dictate.rules.presenter.HomePresenterImpl
import com.garmevex.dictate.service.pushNotification.FirebaseTokenFetcher
import dagger.Module
import dagger.Provides

@Module
class MainModule {

    /**
     * No scope is declared, so each injection of the fetcher gets a new instance.
     */
    @Provides
    fun providePushNotificationService(): FirebaseTokenFetcher {
        return FirebaseTokenFetcher()
    }

    @Provides
    fun provideInvalidateUserInteractor(invalidateUserInteractor: InvalidateUserInteractorImpl): InvalidateUserInteractor =
            invalidateUserInteractor

    @Provides
    fun provideHomePresenter(homePresenter: HomePresenterImpl): HomePresenter = homePresenter

    @Provides
    fun provideSyncInteractor(syncInteractor: SyncInteractorImpl): SyncInteractor {
        return syncInteractor
    }

    /**
     * The navigator interface is backed here by AppNavigator, not by a class named after the
     * interface.
     */
    @Provides
    fun provideMainRouter(mainRouterImpl: AppNavigator): TaskNavigator {
        return mainRouterImpl
    }

}
