/*
 * Fills two fields of a RecorderService, its dispatcher and its recorder presenter, through
 * separate static methods. Each method writes a different field, so they can be called in either
 * order.
 */
package com.garmevex.dictate.service.taskQueueBuilder;

import com.garmevex.dictate.rules.presenter.RecorderPresenter;

public final class RecorderServiceInjector {
    public static void injectRecorderHelper(RecorderService recorderService, async.executor.Dispatcher dispatcher) {
        recorderService.dispatcher = dispatcher;
    }

    public static void injectRecorderPresenter(RecorderService recorderService, RecorderPresenter recorderPresenter) {
        recorderService.recorderPresenter = recorderPresenter;
    }
}
