/*
 * Contract for building mixer interactors per uuid and tracking which uuids are mixing until
 * mixCompleted reports them done.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer.builder

import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor

interface RecordingMixerInteractorBuilder {
    fun buildRecordingMixerInteractor(uuid: String): RecordingMixerInteractor?
    fun getMixingTaskQueues(): List<String>
    fun isTaskQueueMixing(uuid: String): Boolean
    fun mixCompleted(uuid: String)

}
