/*
 * This Dagger module satisfies requests for ApprovalPresenter with the ApprovalPresenterImpl
 * instance that Dagger builds and passes in, returned unchanged.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.presenter.ApprovalPresenter
import com.garmevex.dictate.rules.presenter.ApprovalPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class ApprovalModule {
    @Provides
    fun provideApprovalPresenter(approvalPresenterImpl: ApprovalPresenterImpl):
            ApprovalPresenter = approvalPresenterImpl
}
