/*
 * Holds one page of task history: the tasks mapped from "rows" and the total taken from "count".
 */
package com.garmevex.dictate.rules.domain.mappable

import com.garmevex.dictate.rules.domain.model.Task

data class TaskHistoryResult(
        val tasks: List<Task>,
        val totalCount: Int
)
