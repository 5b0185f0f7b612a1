/*
 * Value pairing a task's integer id with its status as text.
 */
package com.garmevex.dictate.rules.domain.model.event

data class TaskTranscoded(val taskId: Int, val status: String)
