/*
 * Sets a LogFilesService's okHttpClientManager field to the given client, so that field must not
 * be private.
 */
package com.garmevex.dictate.service.logs;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

public final class LogFilesServiceInjector {
    public static void injectOkHttpClientManager(LogFilesService logFilesService, OkHttpClientManager client) {
        logFilesService.okHttpClientManager = client;
    }
}
