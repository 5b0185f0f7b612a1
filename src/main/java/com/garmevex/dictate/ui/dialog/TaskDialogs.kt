package com.garmevex.dictate.ui.dialog

import android.view.View
import androidx.core.view.doOnLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.onAnimatorListener
import com.garmevex.dictate.rules.domain.model.event.Priority
import com.garmevex.dictate.ui.view.custom.ButtonPriority

/**
 * Puts [card] at the screen point ([x], [y]), its top-left corner there, inside [container]. Where
 * the card would run past the container's right or bottom edge it is pulled back in. Runs once the
 * container is laid out, when both sizes are known.
 */
internal fun anchorCard(container: View, card: View, x: Int, y: Int) {
    container.doOnLayout {
        val origin = IntArray(2)
        container.getLocationOnScreen(origin)
        val left = (x - origin[0]).coerceIn(0, maxOf(0, container.width - card.width))
        val top = (y - origin[1]).coerceIn(0, maxOf(0, container.height - card.height))
        card.translationX = left.toFloat()
        card.translationY = top.toFloat()
    }
}

/**
 * Fades the dialog's card out, starting after [delay] ms, then closes the dialog.
 */
internal fun BaseDialogFragment.fadeOutCard(delay: Long) {
    val card = view?.findViewById<View>(ViewIds.cardView) ?: return
    card.animate()
        .alpha(0f)
        .setStartDelay(delay)
        .setDuration(150)
        .onAnimatorListener(end = { if (isAdded) component.closeDialog() }, cancel = {})
        .start()
}

// The task priority for a stored value (Task.priority); null for a value no priority has, e.g. 0
internal fun priorityOf(value: Int): Priority? = Priority.values().firstOrNull { it.value == value }

// The next priority a tap on the priority button moves to: NORMAL, HIGH, URGENT, then NORMAL again
internal fun Priority?.next(): Priority = when (this) {
    Priority.NORMAL -> Priority.HIGH
    Priority.HIGH -> Priority.URGENT
    Priority.URGENT, null -> Priority.NORMAL
}

// What PriorityButton draws for a priority: no lit ball for none
internal fun Priority?.toButtonPriority(): ButtonPriority = when (this) {
    Priority.NORMAL -> ButtonPriority.NORMAL
    Priority.HIGH -> ButtonPriority.HIGH
    Priority.URGENT -> ButtonPriority.URGENT
    null -> ButtonPriority.NONE
}

// Label of a priority in the task dialogs
internal fun priorityLabel(priority: Priority?): Int = when (priority) {
    Priority.NORMAL -> R.string.task_dialog_priority_normal
    Priority.HIGH -> R.string.task_dialog_priority_high
    Priority.URGENT -> R.string.task_dialog_priority_urgent
    null -> R.string.task_dialog_priority_none
}
