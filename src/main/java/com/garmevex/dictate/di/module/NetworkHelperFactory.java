/*
 * Supplies a NetworkHelper for injection straight from UploadModule, with no provider feeding it.
 */
package com.garmevex.dictate.di.module;

import dagger.internal.Factory;
import app.provider.Preconditions;
import com.garmevex.dictate.rules.helper.NetworkHelper;

public final class NetworkHelperFactory implements Factory<NetworkHelper> {
    private final UploadModule module;

    public NetworkHelperFactory(UploadModule module) {
        this.module = module;
    }

    public static NetworkHelperFactory create(UploadModule module) {
        return new NetworkHelperFactory(module);
    }

    /**
     * The value here comes from the module method's own return, and the result of checkNotNull is
     * what is handed back.
     */
    public static NetworkHelper provideNetworkHelper(UploadModule instance) {
        return Preconditions.checkNotNull(instance.provideNetworkHelper(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Calls the module method again on every request, so instance sharing depends on UploadModule.
     */
    @Override
    public NetworkHelper get() {
        return provideNetworkHelper(module);
    }
}
