/*
 * Binds the check-invalid-upload interactor interface to the implementation Dagger constructs and
 * passes in, so callers depend only on the interface.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.CheckInvalidUploadInteractorImpl
import dagger.Module
import dagger.Provides

@Module
class CheckInvalidUploadModule {

    @Provides
    fun provideCheckInvalidUploadInteractor(checkInvalidUploadInteractor: CheckInvalidUploadInteractorImpl): CheckInvalidUploadInteractor =
            checkInvalidUploadInteractor
}
