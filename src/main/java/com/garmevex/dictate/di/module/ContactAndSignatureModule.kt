/*
 * Maps the presenter interfaces for contact mail and signature, and the interactors that update a
 * user's contact email and signature, to their implementations. Each provider just returns its
 * argument, so Dagger builds the implementation with its own dependencies and then exposes it
 * under the interface type.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractorImpl
import com.garmevex.dictate.rules.presenter.ContactMailPresenter
import com.garmevex.dictate.rules.presenter.ContactMailPresenterImpl
import com.garmevex.dictate.rules.presenter.SignaturePresenter
import com.garmevex.dictate.rules.presenter.SignaturePresenterImpl
import dagger.Module
import dagger.Provides

@Module
class ContactAndSignatureModule {

    @Provides
    fun provideSignaturePresenter(signaturePresenter: SignaturePresenterImpl): SignaturePresenter =
            signaturePresenter

    /**
     * Changing which class backs this interface means changing only this parameter type, while
     * callers keep injecting the interface.
     */
    @Provides
    fun provideUpdateUserContactEmailInteractor(updateUserContactEmailInteractor: UpdateUserContactEmailInteractorImpl): UpdateUserContactEmailInteractor =
            updateUserContactEmailInteractor

    @Provides
    fun provideUpdateUserSignatureInteractor(updateUserSignatureInteractor: UpdateUserSignatureInteractorImpl): UpdateUserSignatureInteractor =
            updateUserSignatureInteractor

    @Provides
    fun provideContactMailPresenter(contactMailPresenter: ContactMailPresenterImpl): ContactMailPresenter =
            contactMailPresenter
}
