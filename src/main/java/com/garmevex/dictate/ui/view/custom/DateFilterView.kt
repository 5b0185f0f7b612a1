/*
 * Horizontal bar that holds one selected day. The user can step it a day back or forward with the
 * arrow images, or pick a day from a dialog by tapping the bar. The day is shown as today,
 * yesterday, tomorrow or a formatted date. Every write to the backing date goes through an
 * observable delegate, which notifies the listener and then refreshes the label, so all three
 * navigation paths share one update route. Registering a listener pushes the current date to it
 * straight away.
 */
package com.garmevex.dictate.ui.view.custom

import android.app.DatePickerDialog
import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.garmevex.dictate.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.properties.Delegates

class DateFilterView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Day, abbreviated month and year, with the month name taken from the device locale when the
     * view is built.
     */
    private val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())

    /**
     * Starts at the moment of construction, and the callback fires on every assignment, even when
     * the new value equals the old one.
     */
    private val currentDateDelegate =
        Delegates.observable(Date()) { _, _, _ ->
            onCurrentDateChanged()
        }

    private var _currentDate: Date by currentDateDelegate

    private var onDayUpdateListener: OnDateUpdateListener? = null
    private val previousButton: ImageView
    private val nextButton: ImageView
    private val dateDisplay: TextView

    init {
        orientation = HORIZONTAL
        // Inflates the child views into this layout, so the findViewById lookups below must run
        // after it.
        inflate(context, R.layout.datefilter_view, this)

        previousButton = findViewById(R.id.imageViewPrevious)!!
        nextButton = findViewById(R.id.imageViewNext)!!
        dateDisplay = findViewById(R.id.textViewDateDisplay)!!

        setupNavigationClicks()

        setOnClickListener { this.onRootClick() }
    }

    private fun onCurrentDateChanged() {
        dispatchDateChange()
        refreshDateLabel()
    }

    private fun onRootClick(){
        showDatePicker()
    }

    private fun dispatchDateChange(){
        onDayUpdateListener?.onDateUpdated(_currentDate)
    }

    private fun setupNavigationClicks() {
        nextButton.setOnClickListener { goToNextDay() }
        previousButton.setOnClickListener { goToPreviousDay() }
    }

    /**
     * The dialog opens on the current system day, not the selected one. The picked day keeps the
     * current time of day, because only year, month and day are set.
     */
    private fun showDatePicker() {
        val calendar = Calendar.getInstance().apply {
            time = Date()
        }

        val dateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            calendar.set(year, month, day)
            val newTime = calendar.time
            setCurrentDate(newTime)
        }

        val currentYear = calendar.get(Calendar.YEAR)
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)

        DatePickerDialog(
            context,
            R.style.DatePickerDialogTheme ,
            dateSetListener,
            currentYear,
            currentMonth,
            currentDay).show()
    }

    private fun refreshDateLabel() {
        when {
            DateUtils.isToday(_currentDate.time) -> dateDisplay.setText(R.string.today)
            // A date one day before now lands on today when shifted forward a day, so it is
            // yesterday; the next branch mirrors this for tomorrow.
            DateUtils.isToday(_currentDate.time + DateUtils.DAY_IN_MILLIS) -> dateDisplay.setText(R.string.yesterday)
            DateUtils.isToday(_currentDate.time - DateUtils.DAY_IN_MILLIS) -> dateDisplay.setText(R.string.tomorrow)
            else -> {
                dateDisplay.text = dateFormat.format(_currentDate.time)
            }
        }
    }

    fun goToNextDay() {
        // Adds exactly 24 hours in milliseconds, so across a daylight-saving change the time of
        // day moves by an hour.
        _currentDate = Date(_currentDate.time + DateUtils.DAY_IN_MILLIS)
    }

    fun goToPreviousDay() {
        _currentDate = Date(_currentDate.time - DateUtils.DAY_IN_MILLIS)
    }

    fun setCurrentDate(newDate: Date) {
        _currentDate = newDate
    }

    fun setOnDayUpdateListener(onDateUpdateListener: OnDateUpdateListener) {
        this@DateFilterView.onDayUpdateListener = onDateUpdateListener
        // Pushes the current value at once, so a newly attached listener does not wait for the
        // first change.
        dispatchDateChange()
        refreshDateLabel()
    }

    interface OnDateUpdateListener {
        fun onDateUpdated(date: Date)
    }
}
