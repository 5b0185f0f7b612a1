package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.io.Serializable
import java.util.Calendar

/**
 * Picks the date range the task history is filtered by. The first tapped day starts the range, a
 * later one ends it (an earlier one starts it anew); done hands the range to the task history as a
 * [CalendarSelection] under [resultKey], a one-day range when no end was tapped.
 *
 * Arguments: "dateRangeStart" and "dateRangeEndInclusive" (LocalDate, may be missing), the range
 * shown when the screen opens.
 */
class CalendarFragment : BaseFragment() {

    /**
     * A picked range of days; both ends are part of it.
     */
    data class CalendarSelection(
        override val start: LocalDate,
        override val endInclusive: LocalDate,
    ) : ClosedRange<LocalDate>, Serializable

    companion object {
        // Saved-state key the selection is delivered under
        val resultKey: String = CalendarFragment::class.java.name

        const val ARG_START = "dateRangeStart"
        const val ARG_END = "dateRangeEndInclusive"

        private val dateFormat = DateTimeFormatter.ofPattern("dd MMM yyyy")
    }

    private var rangeStart: LocalDate? = null
    private var rangeEnd: LocalDate? = null

    override fun getLayoutId(): Int = R.layout.fragment_calendar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments, so a picked range survives a rotation.
        val bundle = savedInstanceState ?: arguments
        rangeStart = bundle?.getSerializable(ARG_START) as LocalDate?
        rangeEnd = bundle?.getSerializable(ARG_END) as LocalDate?
    }

    override fun onViewReady() {
        val view = requireView()
        val calendarView = view.findViewById<CalendarView>(ViewIds.calendarView)!!
        rangeStart?.let { calendarView.date = millisOf(it) }
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            onDayPicked(LocalDate.of(year, month + 1, dayOfMonth))
        }
        view.findViewById<TextView>(ViewIds.textViewClear)!!.setOnClickListener {
            rangeStart = null
            rangeEnd = null
            showRange()
        }
        view.findViewById<TextView>(ViewIds.textViewClose)!!.setOnClickListener {
            findNavController().popBackStack()
        }
        view.findViewById<Button>(ViewIds.calendarCompleteButton)!!.setOnClickListener {
            rangeStart?.let { start ->
                deliverResult(resultKey, CalendarSelection(start, rangeEnd ?: start))
                findNavController().popBackStack()
            }
        }
        showRange()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(ARG_START, rangeStart)
        outState.putSerializable(ARG_END, rangeEnd)
    }

    private fun onDayPicked(day: LocalDate) {
        val start = rangeStart
        if (start == null || rangeEnd != null || day.isBefore(start)) {
            rangeStart = day
            rangeEnd = null
        } else {
            rangeEnd = day
        }
        showRange()
    }

    // Shows the range picked so far; done is enabled once it has a start
    private fun showRange() {
        val view = view ?: return
        val start = rangeStart
        val end = rangeEnd
        view.findViewById<TextView>(ViewIds.textViewDateDisplay)!!.text = when {
            start == null -> getString(R.string.calendar_pick_start)
            end == null || end == start -> start.format(dateFormat)
            else -> getString(R.string.calendar_range, start.format(dateFormat), end.format(dateFormat))
        }
        view.findViewById<Button>(ViewIds.calendarCompleteButton)!!.isEnabled = start != null
    }

    // Local midnight of the day, as CalendarView takes it
    private fun millisOf(day: LocalDate): Long = Calendar.getInstance().apply {
        clear()
        set(day.year, day.monthValue - 1, day.dayOfMonth)
    }.timeInMillis
}
