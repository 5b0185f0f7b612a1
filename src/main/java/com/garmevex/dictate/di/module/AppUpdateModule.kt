/*
 * This Dagger module builds one AppUpdateManager from the given Context when the module is
 * constructed, then hands out that same instance along with the main-thread task executor.
 */
package com.garmevex.dictate.di.module

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.tasks.TaskExecutors
import dagger.Module
import dagger.Provides
import java.util.concurrent.Executor

@Module
class AppUpdateModule(context: Context) {
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(context)

    @Provides
    fun getAppUpdateManager() = appUpdateManager

    /**
     * This binding has no qualifier, so every plain Executor request in the graph receives this
     * main-thread executor.
     */
    @Provides
    fun getMainThreadExecutor(): Executor = TaskExecutors.MAIN_THREAD
}
