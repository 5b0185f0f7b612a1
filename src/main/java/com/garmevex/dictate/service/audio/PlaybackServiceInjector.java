/*
 * Sets the playback presenter on a PlaybackService by writing directly into its playbackPresenter
 * field, without any check on the argument.
 */
package com.garmevex.dictate.service.audio;

import com.garmevex.dictate.rules.presenter.PlaybackPresenter;

public final class PlaybackServiceInjector {
    public static void injectPlaybackPresenter(PlaybackService playbackService, PlaybackPresenter playbackPresenter) {
        playbackService.playbackPresenter = playbackPresenter;
    }
}
