/*
 * Binds the send-back-task interactor interface to the implementation that Dagger constructs and
 * passes in unchanged.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.SendBackTaskInteractorImpl
import dagger.Module
import dagger.Provides

@Module
class SendBackTaskModule {

    @Provides
    fun provideSendBackTaskInteractor(sendBackTaskInteractor: SendBackTaskInteractorImpl):
            SendBackTaskInteractor {
        return sendBackTaskInteractor
    }
}
