/*
 * Exposes the playback interactor and presenter as interfaces, each provider returning the
 * implementation Dagger constructs, so consumers inject the interfaces and never name the
 * implementation classes.
 */
package com.garmevex.dictate.di.module

import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractor
import com.garmevex.dictate.rules.domain.interactor.PlaybackInteractorImpl
import com.garmevex.dictate.rules.presenter.PlaybackPresenter
import com.garmevex.dictate.rules.presenter.PlaybackPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class PlaybackModule {

    @Provides
    fun providePlaybackInteractor(playbackInteractor: PlaybackInteractorImpl): PlaybackInteractor {
        return playbackInteractor
    }

    @Provides
    fun providePlaybackPresenter(playbackPresenter: PlaybackPresenterImpl): PlaybackPresenter {
        return playbackPresenter
    }
}
