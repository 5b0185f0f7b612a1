/*
 * Turns a queue into a (uuid, upload status) pair, the shape Kotlin's toMap accepts.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskQueue

internal object TaskQueueUuidWithStatus : (TaskQueue) -> Pair<String, Int> {
    override fun invoke(it: TaskQueue): Pair<String, Int> =
        (it.uuid to it.uploadStatus)
}
