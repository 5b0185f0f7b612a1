/*
 * Wires the settings screen: its presenter and navigator, plus the settings interactor and
 * interactors for updating the user, invalidating the user and toggling upload confirmation. Every
 * provider returns its Dagger-built argument under an interface type, so swapping an
 * implementation means editing only the parameter type here.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.navigation.DocumentNavigator
import com.garmevex.dictate.navigation.LegacyDocumentNavigator
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractor
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractorImpl
import com.garmevex.dictate.rules.presenter.SettingsPresenter
import com.garmevex.dictate.rules.presenter.SettingsPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class SettingsModule {

    /**
     * MainModule binds this same interface too. Dagger rejects a duplicate binding within one
     * component, so the two modules must be installed in separate components.
     */
    @Provides
    fun provideInvalidateUserInteractor(invalidateUserInteractor: InvalidateUserInteractorImpl): InvalidateUserInteractor =
            invalidateUserInteractor

    @Provides
    fun provideSettingsInteractor(settingsInteractor: SettingsInteractorImpl): SettingsInteractor =
            settingsInteractor

    @Provides
    fun provideSettingsPresenter(settingsPresenter: SettingsPresenterImpl): SettingsPresenter =
            settingsPresenter

    @Provides
    fun provideToggleConfirmUploadInteractor(toggleConfirmUploadInteractorImpl: ToggleConfirmUploadInteractorImpl): ToggleConfirmUploadInteractor =
            toggleConfirmUploadInteractorImpl

    @Provides
    fun provideUpdateUserInteractor(updateUserInteractor: UpdateUserInteractorImpl): UpdateUserInteractor =
            updateUserInteractor

    /**
     * The document navigator is backed by LegacyDocumentNavigator, whose name does not follow the
     * Impl pattern used by the other bindings.
     */
    @Provides
    fun provideSettingsRouter(settingsRouterImpl: LegacyDocumentNavigator): DocumentNavigator {
        return settingsRouterImpl
    }
}
