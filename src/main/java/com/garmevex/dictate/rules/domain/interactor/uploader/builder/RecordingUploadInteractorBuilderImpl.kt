/*
 * Implements that factory by constructing a new interactor on every call, so no instance is cached
 * or shared between callers. All three interactors get the same background runner and main-thread
 * dispatcher held by the builder. Only the upload interactor also receives the HTTP client manager
 * and the network helper, which is why the builder keeps those two as well.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.builder

import async.executor.Dispatcher
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.interactor.CreateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.CreateTaskInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractorImpl
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractorImpl
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.helper.NetworkHelper

/**
 * The first three dependencies are public properties, while networkHelper is private and reaches
 * only the upload interactor built below.
 */
class RecordingUploadInteractorBuilderImpl(
    val interactorExecutor: InteractorRunner,
    val mainThread: Dispatcher,
    val okHttpClientManager: OkHttpClientManager,
    private val networkHelper: NetworkHelper
) : RecordingUploadInteractorBuilder {

    override fun buildCreateTaskInteractor(): CreateTaskInteractor {
        return CreateTaskInteractorImpl(interactorExecutor, mainThread)
    }

    override fun buildRecordingMixerInteractor(): RecordingMixerInteractor {
        return RecordingMixerInteractorImpl(interactorExecutor, mainThread)
    }

    override fun buildRecordingUploadInteractor(): RecorderUploadInteractor {
        return RecorderUploadInteractorImpl(
            interactorExecutor,
            mainThread,
            okHttpClientManager,
            networkHelper
        )
    }
}
