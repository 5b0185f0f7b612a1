/*
 * Binds the interactor that toggles receiving notifications to its implementation, which Dagger
 * constructs and this provider returns unchanged under the interface type.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractor
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractorImpl
import dagger.Module
import dagger.Provides

@Module
class ToggleReceiveNotificationModule {

    @Provides
    fun provideToggleReceiveNotificationInteractor(toggleReceiveNotificationInteractor: ToggleReceiveNotificationInteractorImpl): ToggleReceiveNotificationInteractor {
        return toggleReceiveNotificationInteractor
    }
}
