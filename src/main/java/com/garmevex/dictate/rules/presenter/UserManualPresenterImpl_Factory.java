/*
 * Builds UserManualPresenterImpl objects for Dagger from a provider of the list-manual interactor
 * and a provider of the download-manual interactor. The constructor and create only keep the
 * providers. get resolves both on demand and hands them to newInstance, which calls the presenter
 * constructor.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.DownloadUserManualInteractor;
import com.garmevex.dictate.rules.domain.interactor.ListUserManualInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserManualPresenterImpl_Factory implements Factory<UserManualPresenterImpl> {
    private final Provider<DownloadUserManualInteractor> downloadUserManualInteractorProvider;
    private final Provider<ListUserManualInteractor> listUserManualInteractorProvider;

    /**
     * The list provider comes first and the download provider second, matching create, newInstance
     * and the presenter constructor, though the fields are declared the other way round.
     */
    public UserManualPresenterImpl_Factory(Provider<ListUserManualInteractor> listUserManualInteractorProvider, Provider<DownloadUserManualInteractor> downloadUserManualInteractorProvider) {
        this.listUserManualInteractorProvider = listUserManualInteractorProvider;
        this.downloadUserManualInteractorProvider = downloadUserManualInteractorProvider;
    }

    public static UserManualPresenterImpl_Factory create(Provider<ListUserManualInteractor> listUserManualInteractorProvider, Provider<DownloadUserManualInteractor> downloadUserManualInteractorProvider) {
        return new UserManualPresenterImpl_Factory(listUserManualInteractorProvider, downloadUserManualInteractorProvider);
    }

    public static UserManualPresenterImpl newInstance(ListUserManualInteractor listUserManualInteractor, DownloadUserManualInteractor downloadUserManualInteractor) {
        return new UserManualPresenterImpl(listUserManualInteractor, downloadUserManualInteractor);
    }

    @Override
    public UserManualPresenterImpl get() {
        // Every call yields a new presenter object, with the list interactor resolved before the
        // download interactor.
        return newInstance(this.listUserManualInteractorProvider.get(), this.downloadUserManualInteractorProvider.get());
    }
}
