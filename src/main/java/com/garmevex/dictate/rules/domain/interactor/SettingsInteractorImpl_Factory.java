/*
 * Builds SettingsInteractorImpl from a single OkHttpClientManager provider. Unlike the other
 * interactors it takes no runner or dispatcher, and get() simply resolves the provider and calls
 * newInstance.
 */
package com.garmevex.dictate.rules.domain.interactor;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * With one provider, this is the smallest Factory shape for an interactor.
 */
public final class SettingsInteractorImpl_Factory implements Factory<SettingsInteractorImpl> {
    private final Provider<OkHttpClientManager> okHttpClientManagerProvider;

    public SettingsInteractorImpl_Factory(Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        this.okHttpClientManagerProvider = okHttpClientManagerProvider;
    }

    @Override
    public SettingsInteractorImpl get() {
        // A new SettingsInteractorImpl comes back on every call.
        return newInstance(this.okHttpClientManagerProvider.get());
    }

    public static SettingsInteractorImpl_Factory create(Provider<OkHttpClientManager> okHttpClientManagerProvider) {
        return new SettingsInteractorImpl_Factory(okHttpClientManagerProvider);
    }

    /**
     * Takes the client manager directly, skipping the provider.
     */
    public static SettingsInteractorImpl newInstance(OkHttpClientManager okHttpClientManager) {
        return new SettingsInteractorImpl(okHttpClientManager);
    }
}
