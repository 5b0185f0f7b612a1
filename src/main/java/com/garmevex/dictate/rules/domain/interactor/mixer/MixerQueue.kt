/*
 * Holds one shared single-permit semaphore, so only one holder proceeds at a time.
 */
package com.garmevex.dictate.rules.domain.interactor.mixer

import java.util.concurrent.Semaphore

object MixerQueue {
    val semaphore = Semaphore(1)
}
