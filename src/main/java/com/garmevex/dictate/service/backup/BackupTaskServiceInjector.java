/*
 * Hands an OkHttpClientManager to a BackupTaskService by assigning it directly to the service's
 * okHttpClientManager field.
 */
package com.garmevex.dictate.service.backup;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

public final class BackupTaskServiceInjector {
    public static void injectOkHttpClientManager(BackupTaskService backupTaskService, OkHttpClientManager client) {
        backupTaskService.okHttpClientManager = client;
    }
}
