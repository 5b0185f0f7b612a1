/*
 * Builds one HTTP client manager per module instance, on first request, after making sure a
 * certificate file exists in the app's files directory. The manager also receives a callback that
 * downloads that file into a given directory and reports through completion and error callbacks,
 * using a retry callback that shares an attempt counter.
 */
package com.garmevex.dictate.di.module

import android.content.Context
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.certificate.DownloadFileAction
import com.garmevex.dictate.certificate.NoOpCallback
import com.garmevex.dictate.certificate.RetryOnFailure
import com.garmevex.dictate.certificate.createCertificateFileIfNeeded
import com.garmevex.dictate.certificate.pemFileName
import dagger.Module
import dagger.Provides
import kotlin.jvm.internal.Ref

@Module
class OkHttpClientModule(context: Context) {

    /**
     * Starts the download as soon as the manager invokes it.
     */
    private val cacheCleaner: (cacheDir: String, onCacheDeleted: () -> Unit, onError: () -> Unit) -> Unit =
        { directory, completed, error ->
            val retryAction = Ref.ObjectRef<() -> Unit>()
            retryAction.element = NoOpCallback
            val attemptCounter = Ref.IntRef()
            attemptCounter.element = 0
            // The retry callback shares the counter and the action reference, so it sees the download action set below
            val retry = RetryOnFailure(attemptCounter, retryAction, error)

            retryAction.element = DownloadFileAction(pemFileName(), directory, completed, retry)

            retryAction.element.invoke()
        }

    /**
     * Lazy, so the certificate file check runs on the first provide call, and later calls reuse
     * the same manager.
     */
    private val manager: OkHttpClientManager by lazy {
        createCertificateFileIfNeeded(context, context.getFilesDirPath())

        OkHttpClientManager(
            context.getFilesDirPath(),
            context.cacheDir,
            cacheCleaner
        )
    }

    @Provides
    fun provideOkHttpClientManager(): OkHttpClientManager {
        return manager
    }
}
