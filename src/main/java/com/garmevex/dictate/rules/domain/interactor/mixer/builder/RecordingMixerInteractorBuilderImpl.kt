/*
 * Hands out at most one mixer interactor per uuid at a time by keeping the uuids in a list. A uuid
 * is added when an interactor is built and removed by mixCompleted, so mixCompleted must be called
 * or later builds for that uuid keep returning null.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer.builder

import async.executor.Dispatcher
import async.executor.InteractorRunner
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractorImpl

class RecordingMixerInteractorBuilderImpl(val interactorExecutor: InteractorRunner,
                                          val mainThread: Dispatcher
) : RecordingMixerInteractorBuilder {

    private val _mixingTaskQueues: MutableList<String> = mutableListOf()

    override fun buildRecordingMixerInteractor(uuid: String): RecordingMixerInteractor? {
        if (isTaskQueueMixing(uuid))
            return null
        _mixingTaskQueues.add(uuid)
        return RecordingMixerInteractorImpl(interactorExecutor, mainThread)
    }

    /**
     * Returns the backing list itself, so callers see later additions and removals.
     */
    override fun getMixingTaskQueues() = _mixingTaskQueues

    override fun isTaskQueueMixing(uuid: String): Boolean = getMixingTaskQueues().contains(uuid)

    override fun mixCompleted(uuid: String) : Unit {
        _mixingTaskQueues.remove(uuid)
    }

}
