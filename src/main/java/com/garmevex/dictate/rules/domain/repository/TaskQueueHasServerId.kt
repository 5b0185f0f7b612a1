/*
 * Predicate that is true when a queue's server id is zero or greater; negative ids fail.
 */
package com.garmevex.dictate.rules.domain.repository

import com.garmevex.dictate.rules.domain.model.TaskQueue

internal object TaskQueueHasServerId : (TaskQueue) -> Boolean {
    override fun invoke(it: TaskQueue): Boolean =
        it.idAtServer >= 0
}
