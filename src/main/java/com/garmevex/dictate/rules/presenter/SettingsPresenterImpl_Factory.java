/*
 * Builds SettingsPresenterImpl from six providers: the settings interactor and interactors for
 * updating and invalidating the user, loading document types, and toggling notification receipt
 * and upload confirmation. The constructor and create store the providers without resolving them.
 * Each get() resolves all six in field order and passes the results to newInstance, which calls
 * the presenter constructor with the same order. Because no dependency is fetched until get(), a
 * broken binding appears only when a presenter is requested.
 */
package com.garmevex.dictate.rules.presenter;

import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractor;
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractor;
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractor;
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractor;
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsPresenterImpl_Factory implements Factory<SettingsPresenterImpl> {
  private final Provider<SettingsInteractor> settingsInteractorProvider;

  private final Provider<UpdateUserInteractor> updateUserInteractorProvider;

  private final Provider<InvalidateUserInteractor> invalidateUserInteractorProvider;

  private final Provider<DocumentTypeInteractor> documentTypeInteractorProvider;

  private final Provider<ToggleReceiveNotificationInteractor> toggleReceiveNotificationInteractorProvider;

  private final Provider<ToggleConfirmUploadInteractor> toggleConfirmUploadInteractorProvider;

  public SettingsPresenterImpl_Factory(
      Provider<SettingsInteractor> settingsInteractorProvider,
      Provider<UpdateUserInteractor> updateUserInteractorProvider,
      Provider<InvalidateUserInteractor> invalidateUserInteractorProvider,
      Provider<DocumentTypeInteractor> documentTypeInteractorProvider,
      Provider<ToggleReceiveNotificationInteractor> toggleReceiveNotificationInteractorProvider,
      Provider<ToggleConfirmUploadInteractor> toggleConfirmUploadInteractorProvider) {
    // Stores each provider unchecked; a null here goes unnoticed until get() dereferences it.
    this.settingsInteractorProvider = settingsInteractorProvider;
    this.updateUserInteractorProvider = updateUserInteractorProvider;
    this.invalidateUserInteractorProvider = invalidateUserInteractorProvider;
    this.documentTypeInteractorProvider = documentTypeInteractorProvider;
    this.toggleReceiveNotificationInteractorProvider = toggleReceiveNotificationInteractorProvider;
    this.toggleConfirmUploadInteractorProvider = toggleConfirmUploadInteractorProvider;
  }

  @Override
  public SettingsPresenterImpl get() {
    // Providers are queried left to right from settings to the upload-confirmation toggle; if one
    // throws, the remaining ones are never called and no presenter is produced. Each call yields a
    // new presenter with freshly requested dependencies.
    return newInstance(settingsInteractorProvider.get(), updateUserInteractorProvider.get(), invalidateUserInteractorProvider.get(), documentTypeInteractorProvider.get(), toggleReceiveNotificationInteractorProvider.get(), toggleConfirmUploadInteractorProvider.get());
  }

  public static SettingsPresenterImpl_Factory create(
      Provider<SettingsInteractor> settingsInteractorProvider,
      Provider<UpdateUserInteractor> updateUserInteractorProvider,
      Provider<InvalidateUserInteractor> invalidateUserInteractorProvider,
      Provider<DocumentTypeInteractor> documentTypeInteractorProvider,
      Provider<ToggleReceiveNotificationInteractor> toggleReceiveNotificationInteractorProvider,
      Provider<ToggleConfirmUploadInteractor> toggleConfirmUploadInteractorProvider) {
    // Same as the public constructor, taking the six providers in identical order.
    return new SettingsPresenterImpl_Factory(settingsInteractorProvider, updateUserInteractorProvider, invalidateUserInteractorProvider, documentTypeInteractorProvider, toggleReceiveNotificationInteractorProvider, toggleConfirmUploadInteractorProvider);
  }

  public static SettingsPresenterImpl newInstance(SettingsInteractor settingsInteractor,
      UpdateUserInteractor updateUserInteractor,
      InvalidateUserInteractor invalidateUserInteractor,
      DocumentTypeInteractor documentTypeInteractor,
      ToggleReceiveNotificationInteractor toggleReceiveNotificationInteractor,
      ToggleConfirmUploadInteractor toggleConfirmUploadInteractor) {
    // All six parameter types differ, so the compiler rejects any reordering; the values are
    // forwarded in the order the presenter constructor expects.
    return new SettingsPresenterImpl(settingsInteractor, updateUserInteractor, invalidateUserInteractor, documentTypeInteractor, toggleReceiveNotificationInteractor, toggleConfirmUploadInteractor);
  }
}
