/*
 * This Dagger module binds the two executor abstractions to concrete types: InteractorRunner
 * requests get the ThreadExecutor, and Dispatcher requests get the MainThreadDispatcher that
 * Dagger passes in.
 */
package com.garmevex.dictate.di.module

import dagger.Module
import dagger.Provides
import async.executor.Dispatcher
import async.executor.InteractorRunner
import async.executor.MainThreadDispatcher
import async.executor.ThreadExecutor

@Module
class ExecutorModule {

    @Provides
    fun provideExecutor(threadExecutor: ThreadExecutor): InteractorRunner = threadExecutor


    @Provides
    fun provideMainThreadScheduler(mainThreadDispatcher: MainThreadDispatcher): Dispatcher =
        mainThreadDispatcher
}
