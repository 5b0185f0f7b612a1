/*
 * Supplies a RecorderSimpleUploadService with its SimpleUploadInteractor by writing the service's
 * simpleUploadInteractor field; this is the only member this injector sets.
 */
package com.garmevex.dictate.service.recorderUpload;

import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractor;

public final class RecorderSimpleUploadServiceInjector {
    public static void injectSimpleUploadInteractor(RecorderSimpleUploadService recorderSimpleUploadService, SimpleUploadInteractor simpleUploadInteractor) {
        recorderSimpleUploadService.simpleUploadInteractor = simpleUploadInteractor;
    }
}
