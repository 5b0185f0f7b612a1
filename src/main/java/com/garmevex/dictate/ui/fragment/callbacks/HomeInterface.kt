/*
 * Lets callers report progress, reload or open tasks, retry an upload by uuid with a priority that
 * defaults to null, and query refresh state.
 */
package com.garmevex.dictate.ui.fragment.callbacks

import com.garmevex.dictate.rules.domain.model.Task

interface HomeInterface {

    fun updateProgress(progress: Float)

    fun refreshTasks(isLoading: Boolean)

    fun openTask(action: Int, position: Int, task: Task)

    fun retryUpload(uuid: String, priority: Int? = null)

    fun isRefreshing(): Boolean

    fun tasksMixing(): List<String>
}
