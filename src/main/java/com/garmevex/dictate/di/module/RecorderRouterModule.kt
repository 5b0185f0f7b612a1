/*
 * This Dagger module answers DialogRouter requests with the DialogNavigator instance that Dagger
 * builds and passes in.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.navigation.DialogNavigator
import com.garmevex.dictate.navigation.DialogRouter
import dagger.Module
import dagger.Provides

@Module
class RecorderRouterModule {

    @Provides
    fun provideRecorderRouter(recorderRouterImpl: DialogNavigator): DialogRouter = recorderRouterImpl
}
