/*
 * Sets the RecorderUploadPresenter on a RecorderUploadService through direct field assignment,
 * replacing whatever presenter the field held before.
 */
package com.garmevex.dictate.service.recorderUpload;

import com.garmevex.dictate.rules.presenter.RecorderUploadPresenter;

public final class RecorderUploadServiceInjector {
    public static void injectRecorderUploadPresenter(RecorderUploadService recorderUploadService, RecorderUploadPresenter recorderUploadPresenter) {
        recorderUploadService.recorderUploadPresenter = recorderUploadPresenter;
    }
}
