/*
 * Maps a queue to its on-device uuid, usable as a key selector.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskQueue

object TaskQueueOnDeviceUuid : (TaskQueue) -> String {
    override fun invoke(queue: TaskQueue): String =
        queue.uuid
}
