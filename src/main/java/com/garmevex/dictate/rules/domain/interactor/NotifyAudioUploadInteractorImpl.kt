/*
 * Stores the AudioUploadedResult passed to notifyAudioUploadedToS3 in a field. execute stores the
 * callback and submits this task to the runner, whose run body is empty. notifyError posts onError
 * for a given dictation id through the main-thread dispatcher.
 */
package com.garmevex.dictate.rules.domain.interactor

import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.model.event.AudioUploadedResult
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager

class NotifyAudioUploadInteractorImpl(
    interactorExecutor: InteractorRunner,
    mainThread: Dispatcher,
    okHttpClientManager: OkHttpClientManager
) :
    InteractorImpl<NotifyAudioUploadInteractor.Callback>(
        interactorExecutor,
        mainThread,
        okHttpClientManager
    ), InteractorTask,
    NotifyAudioUploadInteractor {

    /**
     * Null until the first notifyAudioUploadedToS3 call; each later call overwrites it.
     */
    private var audioUploadedResult: AudioUploadedResult? = null

    override fun notifyAudioUploadedToS3(audioUploadedResult: AudioUploadedResult) {
        this.audioUploadedResult = audioUploadedResult
    }

    fun notifyError(dictationId: Int) {
        mainThread.post {
            callback?.onError(dictationId)
        }
    }

    override fun run() {
    }

    override fun execute(callback: NotifyAudioUploadInteractor.Callback) {
        configCallback(callback)
        interactorExecutor.execute2(this)
    }

}
