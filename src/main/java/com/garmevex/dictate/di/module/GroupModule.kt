/*
 * This Dagger module binds the group presenter and the two group interactors to their Impl
 * classes. Each method only widens its argument to the interface type, so the Impl classes' own
 * dependencies decide what Dagger has to build.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.GroupInteractor
import com.garmevex.dictate.rules.domain.interactor.GroupInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateUserGroupInteractorImpl
import com.garmevex.dictate.rules.presenter.GroupPresenter
import com.garmevex.dictate.rules.presenter.GroupPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class GroupModule {
    @Provides
    fun provideGroupPresenter(groupPresenter: GroupPresenterImpl): GroupPresenter = groupPresenter

    @Provides
    fun provideGroupInteractor(groupInteractor: GroupInteractorImpl): GroupInteractor =
        groupInteractor

    /**
     * No scope is set here, so whether requests share one instance depends on how
     * UpdateUserGroupInteractorImpl itself is bound.
     */
    @Provides
    fun provideUpdateUserGroupInteractor(updateUserGroupInteractor:
                                         UpdateUserGroupInteractorImpl
    ): UpdateUserGroupInteractor =
        updateUserGroupInteractor
}
