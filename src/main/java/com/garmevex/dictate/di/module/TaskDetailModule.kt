/*
 * Supplies the task-detail navigator, interactor and presenter as interfaces, returning what
 * Dagger builds. The class and every provider are open, so a subclass can override any binding and
 * pass a different instance to the component.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.navigation.TaskEditorNavigator
import com.garmevex.dictate.navigation.TaskEditorNavigatorImpl
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractor
import com.garmevex.dictate.rules.domain.interactor.TaskDetailInteractorImpl
import com.garmevex.dictate.rules.presenter.TaskDetailPresenter
import com.garmevex.dictate.rules.presenter.TaskDetailPresenterImpl
import dagger.Module
import dagger.Provides

@Module
open class TaskDetailModule {

    /**
     * The detail screen's navigator is of the task-editor navigator type.
     */
    @Provides
    open fun provideTaskDetailRouter(taskDetailRouterImpl: TaskEditorNavigatorImpl): TaskEditorNavigator {
        return taskDetailRouterImpl
    }

    @Provides
    open fun provideTaskDetailInteractor(taskDetailInteractor: TaskDetailInteractorImpl): TaskDetailInteractor {
        return taskDetailInteractor
    }

    @Provides
    open fun provideTaskDetailPresenter(taskDetailPresenter: TaskDetailPresenterImpl): TaskDetailPresenter {
        return taskDetailPresenter
    }
}
