package com.garmevex.dictate.service.taskQueueBuilder;

import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilder;

/**
 * Sets the RecordingMixerInteractorBuilder on a ResetMixTaskService by assigning its
 * recordingMixerInteractorBuilder field; the builder itself is stored, not anything it builds.
 */
public final class ResetMixTaskServiceInjector {
    public static void injectRecordingMixerInteractorBuilder(ResetMixTaskService resetMixTaskService, RecordingMixerInteractorBuilder recordingMixerInteractorBuilder) {
        resetMixTaskService.recordingMixerInteractorBuilder = recordingMixerInteractorBuilder;
    }
}
