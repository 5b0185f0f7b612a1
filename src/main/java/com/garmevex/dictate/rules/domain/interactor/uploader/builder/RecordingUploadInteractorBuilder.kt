/*
 * Declares the factory for the three interactors used around a recording upload: task creation,
 * recording upload and recording mixing, each obtained through its own build method.
 */
package com.garmevex.dictate.rules.domain.interactor.uploader.builder

import com.garmevex.dictate.rules.domain.interactor.CreateTaskInteractor
import com.garmevex.dictate.rules.domain.interactor.mixer.RecordingMixerInteractor
import com.garmevex.dictate.rules.domain.interactor.uploader.RecorderUploadInteractor

interface RecordingUploadInteractorBuilder {

    fun buildCreateTaskInteractor() : CreateTaskInteractor

    fun buildRecordingUploadInteractor() : RecorderUploadInteractor

    fun buildRecordingMixerInteractor() : RecordingMixerInteractor

}
