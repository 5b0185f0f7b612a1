package com.garmevex.dictate.common.adapter.task

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.ui.base.Marker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A row of a task list: a day header, or the task at [taskIndex] of the presenter's results.
 */
sealed class TaskRow {
    class Header(val label: String, val day: Long) : TaskRow()
    class Item(val taskIndex: Int, val taskId: Int) : TaskRow()
}

/**
 * The rows for [tasks] in their order, with a header before each run of tasks created on one day:
 * [today] for today, else the date. Tasks without a creation date go under no header.
 */
fun buildTaskRows(tasks: List<Task>, today: String): List<TaskRow> {
    val rows = ArrayList<TaskRow>(tasks.size + 4)
    val todayKey = dayKey(Date())
    val dayFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
    var lastDay: Long? = null
    tasks.forEachIndexed { index, task ->
        val createdAt = if (task.isValid()) task.createdAt else null
        if (createdAt != null) {
            val day = dayKey(createdAt)
            if (day != lastDay) {
                rows.add(TaskRow.Header(if (day == todayKey) today else dayFormat.format(createdAt), day))
                lastDay = day
            }
        }
        rows.add(TaskRow.Item(index, if (task.isValid()) task.id else -1))
    }
    return rows
}

// Stable id of a row: the task id, or for a header a value far below any Int task id
fun taskRowId(row: TaskRow): Long = when (row) {
    is TaskRow.Header -> Long.MIN_VALUE + row.day
    is TaskRow.Item -> row.taskId.toLong()
}

// The local calendar day of [date], as yyyyMMdd
private fun dayKey(date: Date): Long {
    val calendar = Calendar.getInstance()
    calendar.time = date
    return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L + calendar.get(Calendar.DAY_OF_MONTH)
}

/**
 * A day header row; a Marker, so the row dividers leave it out.
 */
class TaskHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view), Marker {
    private val headerTextView: TextView = view.findViewById(R.id.headerTextView)!!

    fun bind(header: TaskRow.Header) {
        headerTextView.text = header.label
    }
}
