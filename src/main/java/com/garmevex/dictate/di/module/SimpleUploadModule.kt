/*
 * Lets Dagger inject SimpleUploadInteractor by handing back the SimpleUploadInteractorImpl
 * instance that Dagger supplies.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractorImpl
import dagger.Module
import dagger.Provides

@Module
class SimpleUploadModule {
    @Provides
    fun provideSimpleUploadInteractor(simpleUploadInteractor: SimpleUploadInteractorImpl): SimpleUploadInteractor {
        return simpleUploadInteractor
    }
}
