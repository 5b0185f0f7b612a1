/*
 * This Dagger module maps the Firebase instance-id presenter and the token interactor interfaces
 * to their Impl classes. Each method returns its argument unchanged, so Dagger must be able to
 * construct both Impl types by itself.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractor
import com.garmevex.dictate.rules.domain.interactor.FirebaseTokenInteractorImpl
import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenter
import com.garmevex.dictate.rules.presenter.FirebaseInstanceIdPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class FirebaseModule {
    @Provides
    fun provideFirebaseInstanceIdPresenter(firebaseInstanceIdPresenter: FirebaseInstanceIdPresenterImpl): FirebaseInstanceIdPresenter =
        firebaseInstanceIdPresenter

    @Provides
    fun provideFirebaseTokenInteractor(firebaseTokenInteractor: FirebaseTokenInteractorImpl): FirebaseTokenInteractor =
        firebaseTokenInteractor
}
