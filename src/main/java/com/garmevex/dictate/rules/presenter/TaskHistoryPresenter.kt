/*
 * Contract for a paged task history screen. The presenter loads tasks, filters them by date range
 * or session, pages through them, and updates task priority and the playing task. The view
 * receives loaded tasks, errors, priority results and single task updates.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import org.threeten.bp.LocalDate

interface TaskHistoryPresenter {
    fun attachView(view: TaskHistoryView)
    fun filter(dates: ClosedRange<LocalDate>?)
    fun filter(sessionId: String)
    val dateRange: ClosedRange<LocalDate>?
    /**
     * Null when the index does not point into getTasks().
     */
    fun getTask(index: Int): Task?
    fun getTasks(): List<Task>
    fun loadData()
    fun nextPage()
    fun pause()
    fun resetData()
    fun stop()
    fun updateTaskIdPlaying(taskId: Int)
    fun updateTaskPriority(taskId: Int, priority: Int)
    fun wasEndLoaded(): Boolean

    interface TaskHistoryView : View {
        fun notifyInvalidToken()
        fun onError(message: ErrorMessage, isLocalError: Boolean)
        fun onPriorityUpdated(taskId: Int)
        fun onTasksLoaded()
        fun onUpdatePriorityError(message: ErrorMessage, taskId: Int)
        fun update(task: Task)
    }
}
