/*
 * Binds the remember-subjects presenter interface to the implementation Dagger builds, and this is
 * the module's only binding.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.presenter.RememberSubjectsPresenter
import com.garmevex.dictate.rules.presenter.RememberSubjectsPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class RememberSubjectsModule {

    @Provides
    fun provideRememberSubjectsPresenter(rememberSubjectsPresenter: RememberSubjectsPresenterImpl): RememberSubjectsPresenter =
            rememberSubjectsPresenter

}
