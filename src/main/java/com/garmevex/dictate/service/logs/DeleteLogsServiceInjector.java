/*
 * Assigns the supplied OkHttpClientManager straight to a DeleteLogsService's okHttpClientManager
 * field, replacing any value already there.
 */
package com.garmevex.dictate.service.logs;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

public final class DeleteLogsServiceInjector {
    public static void injectOkHttpClientManager(DeleteLogsService deleteLogsService, OkHttpClientManager client) {
        deleteLogsService.okHttpClientManager = client;
    }
}
