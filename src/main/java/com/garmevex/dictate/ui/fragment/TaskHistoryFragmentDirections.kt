/*
 * Builds the one navigation action from task history to the calendar. It carries an optional date
 * range as two nullable LocalDate values. The range is packed into a Bundle under the keys
 * dateRangeStart and dateRangeEndInclusive each time arguments is read.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.garmevex.dictate.R
import org.threeten.bp.LocalDate
import java.io.Serializable

public class TaskHistoryFragmentDirections {
  private data class CalendarAction(
    private val dateRangeStart: LocalDate?,
    private val dateRangeEndInclusive: LocalDate?,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_task_history_to_calendar

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // ThreeTenBP's LocalDate is Serializable and not Parcelable, so the second branch is the
        // one that stores the value. A null date is kept as a null entry under its key.
        if (Parcelable::class.java.isAssignableFrom(LocalDate::class.java)) {
          result.putParcelable("dateRangeStart", this.dateRangeStart as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LocalDate::class.java)) {
          result.putSerializable("dateRangeStart", this.dateRangeStart as Serializable?)
        } else {
          throw UnsupportedOperationException(LocalDate::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The end date goes through the same type check as the start. Either bound may be null on
        // its own, and no order between the two is enforced here.
        if (Parcelable::class.java.isAssignableFrom(LocalDate::class.java)) {
          result.putParcelable("dateRangeEndInclusive", this.dateRangeEndInclusive as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(LocalDate::class.java)) {
          result.putSerializable("dateRangeEndInclusive",
              this.dateRangeEndInclusive as Serializable?)
        } else {
          throw UnsupportedOperationException(LocalDate::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }

    public override fun toString(): String =
        "ActionTaskHistoryToCalendar(dateRangeStart=" + this.dateRangeStart +
            ", dateRangeEndInclusive=" + this.dateRangeEndInclusive + ")"
  }

  public companion object {
    /**
     * Passing null for both dates sends an action with no range set.
     */
    public fun calendar(dateRangeStart: LocalDate?, dateRangeEndInclusive: LocalDate?):
        NavDirections = CalendarAction(dateRangeStart, dateRangeEndInclusive)
  }
}
