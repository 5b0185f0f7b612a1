/*
 * Contract whose callback is a no-argument function, exposing a mutable play/pause status and a
 * taskId.
 */
package com.garmevex.dictate.rules.domain.interactor

import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus

interface PlaybackInteractor : Interactor<() -> Unit> {

    var playPauseStatus: PlayPauseStatus?

    var taskId: Int

}
