/*
 * Routes the app's screen and dialog requests through Jetpack Navigation on the activity's nav
 * host. Most requests first register the caller's observer on the current back stack entry's
 * SavedStateHandle under the destination's result key, then navigate, so the value the destination
 * writes back reaches the caller. setActivityCallbacks must run before any other call, because the
 * lazily created host controller and every fragment lookup read the lateinit activity. The first
 * use of the host controller also attaches the listener that lets the activity update itself for
 * each destination. A second controller, set through setNavController, is read only by closeDialog
 * in landscape, and pendingCallback carries the auth callback from showAuthFragment to
 * navigateBack.
 */
package com.garmevex.dictate.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.garmevex.dictate.ActionFactory
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.Activatable
import com.garmevex.dictate.extensions.BitmapCache
import com.garmevex.dictate.extensions.updateForDestination
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.ui.activity.BaseActivity
import com.garmevex.dictate.ui.dialog.AddTaskNoteDialog
import com.garmevex.dictate.ui.dialog.CameraReaderDialog
import com.garmevex.dictate.ui.dialog.DeleteTaskDialog
import com.garmevex.dictate.ui.dialog.QueueTaskDialog
import com.garmevex.dictate.ui.dialog.TaskDraftDialog
import com.garmevex.dictate.ui.dialog.TaskEditorDialog
import com.garmevex.dictate.ui.fragment.CalendarFragment
import com.garmevex.dictate.ui.fragment.PanelCallbacks
import com.garmevex.dictate.ui.fragment.RecorderFragment
import com.garmevex.dictate.ui.fragment.SettingsFragment
import com.garmevex.dictate.ui.fragment.TaskHistoryFragment
import com.garmevex.dictate.ui.fragment.TaskHistoryFragmentDirections
import org.threeten.bp.LocalDate

class AppNavigator : TaskNavigator {

    /**
     * Reading this before setActivityCallbacks throws UninitializedPropertyAccessException.
     */
    private lateinit var _activity: BaseActivity

    private val activity: BaseActivity
        get() = _activity

    /**
     * Secondary controller from setNavController; while it is null, closeDialog pops the host
     * controller directly.
     */
    private var navController: NavController? = null

    /**
     * Stored by showAuthFragment and run at most once by navigateBack; a later showAuthFragment
     * replaces a callback that has not run yet.
     */
    private var pendingCallback: (() -> Unit)? = null

    private val homeAuthIds = setOf(
        R.id.homeFragment,
        R.id.authFragment
    )

    /**
     * Destinations on which isAuthenticated can return true.
     */
    private val settingsFragmentIds = setOf(
        R.id.settingsFragment,
        R.id.taskHistoryFragment,
        R.id.eulaFragment,
        R.id.signatureFragment,
        R.id.contactMailFragment
    )

    /**
     * Being on any of these makes showRecorder a no-op and routes showRecorderSheet and canGoBack
     * to the shown panel.
     */
    private val recorderFragmentIds = setOf(
        R.id.recorderFragment,
        R.id.oldRecorderFragment
    )

    private val dismissingDestinations = setOf(
        R.id.subjectDialog,
        R.id.taskHistoryFragment
    )

    // Controller of the activity's nav host, created on first use
    private val navControllerLazy = lazy {
        // The lazy block runs once, so the listener is attached exactly once; it reads
        // destinationChangedListener only when first evaluated, after construction, even though
        // that property is declared below.
        Navigation.findNavController(_activity, R.id.navHost).apply {
            addOnDestinationChangedListener(destinationChangedListener)
        }
    }

    private val destinationChangedListener =
        NavController.OnDestinationChangedListener { _, destination, _ ->
            activity.updateForDestination(destination)
        }

    private fun hostNavController(): NavController = navControllerLazy.value

    /**
     * Expects the activity's primary navigation fragment to be the NavHostFragment, and returns
     * the fragment shown inside it, or null when there is none.
     */
    private fun findCurrentFragment(): Fragment? {
        val navHost = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        return navHost.childFragmentManager.primaryNavigationFragment
    }

    override fun showRecorder(
        type: String,
        recording: Boolean,
        loading: Boolean,
        recognizing: Boolean,
        editing: Boolean,
        character: Boolean,
        language: Boolean,
        owner: LifecycleOwner,
        observer: Observer<Unit>
    ) {
        // Prevents a second recorder being pushed on top of one that is already showing.
        if (recorderFragmentIds.contains(hostNavController().currentDestination?.id)) return

        // Does nothing when the shown fragment has no view. The observer is registered before
        // navigate, while the caller's entry is still current; after navigate,
        // currentBackStackEntry would be the recorder itself.
        findCurrentFragment()?.view?.let { view ->
            BitmapCache.cacheSnapshot(view)
            hostNavController().observeSavedStateHandle(
                owner,
                observer,
                RecorderFragment.resultKey
            )
            hostNavController().navigate(
                ActionFactory.actionGlobalRecorder(
                    type = type,
                    recording = recording,
                    loading = loading,
                    recognizing = recognizing,
                    editing = editing,
                    character = character,
                    language = language
                )
            )
        }
    }


    override fun showNotes(
        type: Boolean,
        recording: Int,
        loading: Boolean
    ) {
        hostNavController().navigate(
            ActionFactory.actionGlobalBadge(
                type = type,
                recording = recording,
                loading = loading
            )
        )
    }

    override fun showTaskDetail(
        enabled: Boolean,
        position: Int
    ) {
        hostNavController().navigate(
            ActionFactory.actionGlobalTaskOptions(enabled, position)
        )
    }


    // In landscape the secondary controller is popped first; the host only when it has nothing left
    override fun closeDialog() {
        val controller = navController
        if (activity.isLandscape() && controller != null) {
            // popBackStack returns false when the secondary controller has nothing left to pop;
            // only then is the host popped.
            if (!controller.popBackStack()) {
                hostNavController().popBackStack()
            }
            return
        }
        hostNavController().popBackStack()
    }
    override fun showAttachments(
        value: Int,
        visibility: Boolean
    ) {
        val action =
            ActionFactory.actionGlobalPreview(value, visibility)
        hostNavController().navigate(action)
    }

    override fun dismissAll() {
        // Pops everything above homeFragment and, because inclusive is true, homeFragment too.
        hostNavController().popBackStack(
            R.id.homeFragment,
            true
        )
    }
    /**
     * A null current destination gives false, since neither set holds null.
     */
    override fun isOnHomeOrAuth(): Boolean =
        homeAuthIds.contains(hostNavController().currentDestination?.id)

    override fun isAuthenticated(): Boolean =
        settingsFragmentIds.contains(hostNavController().currentDestination?.id) &&
                !((findCurrentFragment() as? Activatable)?.isActivated() ?: false)

    override fun showRecorderSheet(): Boolean {
        // Returns true for any recorder destination, even when the fragment is not PanelCallbacks
        // and no sheet is shown; dismissing the sheet runs closeDialog.
        if (recorderFragmentIds.contains(hostNavController().currentDestination?.id)) {
            (findCurrentFragment() as? PanelCallbacks)
                ?.showSheet(
                    onDismiss = {
                        closeDialog()
                    }
                )
            return true
        }
        return false
    }

    /**
     * Returns false when there is no destination to go up to.
     */
    override fun finish(): Boolean =
        hostNavController().navigateUp()

    override fun <T> logScreen(key: String) {
        // Removes the value stored under key from the current entry's saved state.
        hostNavController().currentBackStackEntry?.savedStateHandle?.remove<T>(key)
    }

    override fun showQueueTaskDialog(
        position: Int,
        total: Int,
        task: Task,
        owner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        // Same order as showRecorder: the observer must be on the caller's entry before navigate
        // changes the current entry.
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            QueueTaskDialog.resultKey
        )
        hostNavController().navigate(
            ActionFactory.actionGlobalQueueTask(
                position = position,
                total = total,
                task = task
            )
        )
    }

    override fun showTaskHistory(
        owner: LifecycleOwner,
        observer: Observer<Unit>
    ) {
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            TaskHistoryFragment.resultKey
        )
        hostNavController().navigate(
            ActionFactory.actionGlobalTaskHistory()
        )
    }

    override fun observeCalendarDate(
        dateRange: ClosedRange<LocalDate>,
        owner: LifecycleOwner,
        observer: Observer<CalendarFragment.CalendarSelection>
    ) {
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            CalendarFragment.resultKey
        )
        // Uses a task history direction, so the calendar action is expected to be valid from the
        // task history destination; the range bounds become its two arguments.
        hostNavController().navigate(
            TaskHistoryFragmentDirections
                .calendar(
                    dateRange.start,
                    dateRange.endInclusive
                )
        )
    }

    override fun showSettings(
        owner: LifecycleOwner,
        observer: Observer<Unit>
    ) {
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            SettingsFragment.tag
        )
        hostNavController().navigate(
            R.id.action_global_settings
        )
    }


    override fun showDeleteTaskDialog(
        title: String,
        description: String,
        owner: LifecycleOwner,
        observer: Observer<Int>
    ) {
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            DeleteTaskDialog.resultKey
        )
        hostNavController().navigate(
            ActionFactory.actionGlobalDeleteTask(title, description)
        )
    }

    override fun showMessage(
        title: String,
        description: String
    ) {
        hostNavController().navigate(
            ActionFactory.actionGlobalMessage(title, description)
        )
    }

    override fun showHome() {
        hostNavController().navigate(
            R.id.action_global_home
        )
    }

    override fun showAuthFragment(
        showBiometrics: Boolean,
        showCredentials: Boolean,
        callback: (() -> Unit)?
    ) {
        // Overwrites any earlier callback before navigating.
        pendingCallback = callback
        val fragment = findCurrentFragment()
        // Centre of the shown fragment's view, e.g. width 1080 gives cx 540; -1 when there is no
        // fragment or no view.
        val centerX = fragment?.view?.width
            ?.div(2) ?: -1
        val centerY = fragment?.view?.height
            ?.div(2) ?: -1
        hostNavController().navigate(
            ActionFactory.actionGlobalAuth(
                cx = centerX,
                cy = centerY,
                showBiometrics = showBiometrics,
                showCredentials = showCredentials
            )
        )
    }


    override fun showTaskEditorDialog(
        position: Int,
        total: Int,
        timezoneOffset: Int,
        buttons: Boolean,
        owner: LifecycleOwner,
        observer: Observer<TaskEditorDialog.TaskEditorResult.TaskEditorAction>
    ) {
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            TaskEditorDialog.resultKey
        )
        hostNavController().navigate(
            ActionFactory.actionGlobalTaskEditor(
                position = position,
                total = total,
                timezoneOffset = timezoneOffset,
                buttons = buttons
            )
        )
    }

    // Closes the task editor dialog when it is the one showing
    override fun closeTaskEditor() {
        // A no-op unless the task editor dialog is on top, so it never pops some other
        // destination.
        if (hostNavController().currentDestination?.id == R.id.taskEditorDialog) {
            hostNavController().popBackStack()
        }
    }

    override fun showTaskDraftDialog(
        position: Int,
        total: Int,
        timezoneOffset: Int,
        buttons: Boolean,
        owner: LifecycleOwner,
        observer: Observer<TaskDraftDialog.TaskDraftResult.TaskDraftAction>
    ) {
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            TaskDraftDialog.resultKey
        )
        hostNavController().navigate(
            ActionFactory.actionGlobalTaskDraft(
                position = position,
                total = total,
                timezoneOffset = timezoneOffset,
                buttons = buttons
            )
        )
    }

    override fun showAddTaskNoteDialog(
        editing: Boolean,
        oldNote: String,
        owner: LifecycleOwner,
        observer: Observer<String>
    ) {
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            AddTaskNoteDialog.resultKey
        )
        hostNavController().navigate(
            ActionFactory.actionGlobalAddTaskNote(editing, oldNote)
        )
    }

    override fun showCameraReaderDialog(
        enableCameraOnly: Boolean,
        owner: LifecycleOwner,
        observer: Observer<String>
    ) {
        hostNavController().observeSavedStateHandle(
            owner,
            observer,
            CameraReaderDialog.resultKey
        )
        hostNavController().navigate(
            ActionFactory.actionGlobalCameraReader(
                enableCameraOnly = enableCameraOnly
            )
        )
    }

    override fun canGoBack(): Boolean {
        // True means the recorder panel was asked to close and the back press is handled here;
        // false leaves it to the caller.
        if (recorderFragmentIds.contains(hostNavController().currentDestination?.id)) {
            (
                    findCurrentFragment() as? PanelCallbacks
                    )?.close()
            return true
        }
        return false
    }

    override fun navigateBack() {
        // Only acts while the auth destination is current; clearing after invoking keeps the
        // callback from running twice.
        if (hostNavController().currentDestination?.id == R.id.authFragment) {
            pendingCallback?.invoke()
            pendingCallback = null
        }
    }

    override fun setActivityCallbacks(mainActivity: BaseActivity) {
        _activity = mainActivity
        // Updates the activity with a null destination before any destination change arrives.
        mainActivity.updateForDestination(null)
    }

    override fun setNavController(controller: NavController) {
        navController = controller
    }

}
