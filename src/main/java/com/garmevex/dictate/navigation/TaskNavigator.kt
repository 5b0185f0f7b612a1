package com.garmevex.dictate.navigation

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.ui.activity.BaseActivity
import com.garmevex.dictate.ui.dialog.TaskDraftDialog
import com.garmevex.dictate.ui.dialog.TaskEditorDialog
import com.garmevex.dictate.ui.fragment.CalendarFragment
import org.threeten.bp.LocalDate

/**
 * Navigation and dialog entry points for the task screens. Result-producing methods deliver their
 * result through the observer, scoped to the given lifecycle owner.
 */
interface TaskNavigator {
    fun setNavController(navController: NavController)
    fun setActivityCallbacks(activity: BaseActivity)

    /**
     * doOnComplete is optional and defaults to null.
     */
    fun showAuthFragment(isFirstLaunch: Boolean, isFirstForeground: Boolean, doOnComplete: (() -> Unit)? = null)
    fun isAuthenticated(): Boolean
    fun isOnHomeOrAuth(): Boolean

    fun showHome()
    fun canGoBack(): Boolean
    fun navigateBack()

    fun showTaskEditorDialog(
        x: Int,
        y: Int,
        priority: Int,
        editable: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<TaskEditorDialog.TaskEditorResult.TaskEditorAction>
    )
    fun closeTaskEditor()
    fun showRecorder(
        text: String,
        isTaskEditable: Boolean,
        isTaskTextEditable: Boolean,
        isPdfSharable: Boolean,
        showAlarmHint: Boolean,
        showAudio: Boolean,
        showShowPdf: Boolean,
        lifecycleOwner: LifecycleOwner,
        callback: Observer<Unit>
    )
    fun showTaskDraftDialog(
        x: Int,
        y: Int,
        priority: Int,
        isLayersDisabled: Boolean,
        lifecycleOwner: LifecycleOwner,
        observer: Observer<TaskDraftDialog.TaskDraftResult.TaskDraftAction>
    )
    fun showDeleteTaskDialog(title: String, description: String, lifecycleOwner: LifecycleOwner, observer: Observer<Int>)
    /**
     * notesForHint defaults to an empty string. Because it precedes required parameters, callers
     * that skip it must name the following arguments.
     */
    fun showAddTaskNoteDialog(editMode: Boolean, notesForHint: String = "", lifecycleOwner: LifecycleOwner, callback: Observer<String>)
    fun showMessage(description: String, picture: String)
    /**
     * startInBurstMode has a default but comes before required parameters. Callers that omit it
     * must pass lifecycleOwner and callback by name.
     */
    fun showCameraReaderDialog(startInBurstMode: Boolean = false, lifecycleOwner: LifecycleOwner, callback: Observer<String>)

    /**
     * T does not appear in the parameters, so it cannot be inferred. Every call must state it
     * explicitly, as in logScreen<SomeType>(message).
     */
    fun <T> logScreen(message: String)
    // Leaves the current screen: an up navigation, true when one happened (the screens' navigator().finish())
    fun finish(): Boolean

    // The notes of the task [taskId]; isEmpty: the task has no notes yet
    fun showNotes(editMode: Boolean, taskId: Int, isEmpty: Boolean)

    fun showSettings(lifecycleOwner: LifecycleOwner, callback: Observer<Unit>)
    fun showRecorderSheet(): Boolean
    fun showTaskDetail(visible: Boolean, position: Int)
    // The attachments of the task [taskId]; isEmpty: the task has no attachments yet
    fun showAttachments(taskId: Int, isEmpty: Boolean)
    // The options of a queued task, at the screen point (x, y); the choice comes to [observer]
    fun showQueueTaskDialog(x: Int, y: Int, task: Task, lifecycleOwner: LifecycleOwner, observer: Observer<Int>)
    fun showTaskHistory(lifecycleOwner: LifecycleOwner, callback: Observer<Unit>)
    /**
     * ClosedRange includes both endpoints, so dateRange.endInclusive is itself a selectable date.
     */
    fun observeCalendarDate(
        dateRange: ClosedRange<LocalDate>,
        lifecycleOwner: LifecycleOwner,
        callback: Observer<CalendarFragment.CalendarSelection>
    )
    fun dismissAll()
    // Closes the dialog on top (the dialogs' `component.closeDialog()`)
    fun closeDialog()
}
