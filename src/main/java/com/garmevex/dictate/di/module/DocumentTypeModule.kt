/*
 * Binds the document-type interactor, the presenter and the user-document-type updater to their
 * Impl classes, so a class that asks for an interface receives its implementation. Dagger supplies
 * each Impl argument from its graph, and these providers add no scope of their own.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor
import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateUserDocumentTypeInteractorImpl
import com.garmevex.dictate.rules.presenter.DocumentTypePresenter
import com.garmevex.dictate.rules.presenter.DocumentTypePresenterImpl
import dagger.Module
import dagger.Provides

@Module
class DocumentTypeModule {

    @Provides
    fun provideDocumentTypeInteractor(documentTypeInteractor: DocumentTypeInteractorImpl): DocumentTypeInteractor {
        return documentTypeInteractor
    }

    @Provides
    fun provideDocumentTypePresenter(documentTypePresenter: DocumentTypePresenterImpl): DocumentTypePresenter {
        return documentTypePresenter
    }

    @Provides
    fun provideUpdateUserDocumentTypeInteractor(updateUserDocumentTypeInteractor: UpdateUserDocumentTypeInteractorImpl): UpdateUserDocumentTypeInteractor {
        return updateUserDocumentTypeInteractor
    }
}
