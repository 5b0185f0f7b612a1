package com.garmevex.dictate.ui.fragment.callbacks

import com.garmevex.dictate.rules.domain.model.Task

interface HomeInterface {

    fun setScale(scale: Float)

    fun setLoading(isLoading: Boolean)

    fun onTaskChanged(action: Int, progress: Int, task: Task)

    /**
     * Overrides inherit the null default for priority and may not declare their own.
     */
    fun startTaskUpload(filepath: String, priority: Int? = null)

    fun canGoBack(): Boolean

    fun tasksMixing(): List<String>
}
