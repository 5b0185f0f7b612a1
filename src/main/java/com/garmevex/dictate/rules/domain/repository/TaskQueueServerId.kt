/*
 * Maps a queue to its raw server id, negative values included.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskQueue

internal object TaskQueueServerId : (TaskQueue) -> Int {
    override fun invoke(it: TaskQueue): Int =
        it.idAtServer
}
