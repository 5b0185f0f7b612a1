/*
 * Maps a TaskQueue entry to its idAtServer.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskQueue

object TaskQueueIdAtServer : (TaskQueue) -> Int {
    override fun invoke(taskQueue: TaskQueue) = taskQueue.idAtServer
}
