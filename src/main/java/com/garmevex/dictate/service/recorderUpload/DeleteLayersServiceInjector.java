/*
 * Assigns the given OkHttpClientManager to a DeleteLayersService's okHttpClientManager field, the
 * one dependency this injector supplies.
 */
package com.garmevex.dictate.service.recorderUpload;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

public final class DeleteLayersServiceInjector {
    public static void injectOkHttpClientManager(DeleteLayersService deleteLayersService, OkHttpClientManager okHttpClientManager) {
        deleteLayersService.okHttpClientManager = okHttpClientManager;
    }
}
