/*
 * Supplies the delete-task interactor and presenter as interfaces, returning the implementations
 * Dagger builds. The module holds no state, so every call passes straight through what Dagger
 * constructed for that injection.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskInteractorImpl
import com.garmevex.dictate.rules.presenter.DeleteTaskPresenter
import com.garmevex.dictate.rules.presenter.DeleteTaskPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class DeleteTaskModule  {

    @Provides
    fun provideDeleteTaskInteractor(deleteTaskInteractor: DeleteTaskInteractorImpl): DeleteTaskInteractor {
        return deleteTaskInteractor
    }

    @Provides
    fun provideDeleteTaskPresenter(deleteTaskPresenter: DeleteTaskPresenterImpl): DeleteTaskPresenter {
        return deleteTaskPresenter
    }
}
