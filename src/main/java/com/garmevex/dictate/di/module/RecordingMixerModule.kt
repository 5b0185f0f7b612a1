/*
 * Provides a recording-mixer interactor builder, created on the first request with the given
 * interactor runner and dispatcher and cached in the module for later requests.
 */
package com.garmevex.dictate.di.module

import async.executor.Dispatcher
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilderImpl
import dagger.Module
import dagger.Provides
import kotlin.KotlinNullPointerException

@Module()
class RecordingMixerModule {

    private var recordingMixerInteractorBuilder: RecordingMixerInteractorBuilder? = null

    @Provides
    fun provideRecordingMixerInteractorBuilder(
        interactorExecutor: InteractorRunner,
        mainThread: Dispatcher
    ): RecordingMixerInteractorBuilder {
        // Later calls skip creation, so any runner and dispatcher passed after the first call are
        // ignored.
        if (recordingMixerInteractorBuilder == null) {
            recordingMixerInteractorBuilder = RecordingMixerInteractorBuilderImpl(interactorExecutor, mainThread)
        }
        // The field is nullable, so the elvis is needed to return a non-null type.
        return recordingMixerInteractorBuilder ?: throw KotlinNullPointerException("Builder is null")
    }
}
