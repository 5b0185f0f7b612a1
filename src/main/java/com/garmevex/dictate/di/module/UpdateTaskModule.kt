/*
 * Binds the update-task interactor interface to the implementation that Dagger constructs and this
 * provider passes through.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskInteractorImpl
import dagger.Module
import dagger.Provides

@Module
class UpdateTaskModule {

    @Provides
    fun provideUpdateTaskInteractor(updateTaskInteractor: UpdateTaskInteractorImpl): UpdateTaskInteractor {
        return updateTaskInteractor
    }
}
