/*
 * Shows the presenter's draft tasks in a RecyclerView with sticky headers, or a placeholder when
 * there are none, and sends row taps, long presses and dialog choices back to the presenter.
 * Dagger fills the presenter in onCreate before the fragment attaches itself as its view, and
 * pause, resume and destroy are forwarded from the lifecycle. The presenter reports through the
 * DraftView callbacks, and each of them reads presenter.tasks again rather than trusting the call
 * alone. A long press schedules a delayed runnable that opens the draft dialog, and that dialog's
 * observer finds the draft's current index by uuid before it asks for a priority change or a
 * mix-and-upload.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.common.adapter.tasks.DraftTasksAdapter
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.extensions.getOpusComplexitySetting
import com.garmevex.dictate.extensions.isFallbackAllowed
import com.garmevex.dictate.extensions.isModernMode
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.decoration.SeparatorDecoration
import com.garmevex.dictate.component.DaggerDraftFragmentComponent
import com.garmevex.dictate.component.DraftFragmentInjector
import com.garmevex.dictate.di.module.TaskPriorityModule
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.presenter.DraftPresenter
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.dialog.DeleteTaskDialog
import com.garmevex.dictate.ui.dialog.TaskDraftDialog
import com.garmevex.dictate.ui.dialog.TaskDraftDialog.TaskDraftResult.TaskDraftAction
import com.garmevex.dictate.ui.fragment.callbacks.QueueStateCallback
import com.garmevex.dictate.ui.fragment.callbacks.TabInterface
import com.garmevex.dictate.ui.fragment.callbacks.TaskActionCallback
import com.garmevex.dictate.ui.fragment.callbacks.TaskItemCallback
import com.garmevex.dictate.ui.view.custom.PlaceholderView
import io.realm.RealmResults
import javax.inject.Inject

/**
 * Lists the draft tasks and lets the user upload, re-prioritise or discard a draft.
 */
class DraftFragment :
    ViewCacheFragment(),
    DraftPresenter.DraftView,
    QueueStateCallback {

    /**
     * Filled by component.inject in onCreate. Every use goes through a safe call, and ready()
     * reports whether injection has happened.
     */
    @Inject
    @JvmField
    var presenter: DraftPresenter? = null

    /**
     * Reused buffer for getLocationOnScreen: after the call, index 0 holds the pressed row's
     * screen x and index 1 its screen y.
     */
    private val location = IntArray(2)
    /**
     * Built on first access, which is the inject call in onCreate, so the component is created
     * once per fragment instance.
     */
    private val component: DraftFragmentInjector by lazy {
        DaggerDraftFragmentComponent.newBuilder()
            .appComponent(app().appComponent)
            .recordingMixerModule(app().sessionStore)
            .taskPriorityModule(TaskPriorityModule())
            .build()
    }
    /**
     * Set only when the parent is a HomeFragment and cleared in both onDestroy and onDetach. Every
     * use checks for null, so count and recording updates are dropped when the fragment has any
     * other host.
     */
    private var tasksTabListener: TabInterface? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast to TabInterface throws if HomeFragment does not implement it.
        if (parentFragment is HomeFragment) {
            tasksTabListener = parentFragment as TabInterface
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before attachView, so the presenter is already
        // set when the base class and attachView need it.
        component.inject(this)
        super.onCreate(savedInstanceState)
        presenter?.attachView(this)
    }

    override fun onDestroy() {
        tasksTabListener = null
        // The tab listener is cleared first, so presenter teardown cannot reach the parent through
        // it.
        presenter?.destroy()
        super.onDestroy()
    }

    override fun onDetach() {
        tasksTabListener = null
        super.onDetach()
    }

    override fun onPause() {
        // Pauses the presenter before the base class handles onPause.
        presenter?.pause()
        super.onPause()
    }

    override fun onRecordingMixError(errorCode: Int) {
        (getActivity() as? HomeActivity)?.showRecordingMixError()
    }

    /**
     * Tells the tab host that recording has started, if a host is attached.
     */
    override fun onRecordingMixStarted(taskUuid: String) {
        if (tasksTabListener != null) {
            tasksTabListener!!.setRecording(true)
        }
    }

    /**
     * Does nothing unless the host activity is a HomeActivity. Otherwise it builds an "AddUpload"
     * intent carrying the draft uuid and sends it to RecorderUploadService through the application
     * context.
     */
    override fun onRecordingMixedToUpload(taskUuid: String) {
        (getActivity() as? HomeActivity)?.let {
            val intent = Intent(it.applicationContext, RecorderUploadService::class.java)
            intent.action = "AddUpload"
            intent.putExtra("uuid", taskUuid)
            // ContextCompat uses startForegroundService on API 26 and above and startService below
            // that.
            ContextCompat.startForegroundService(it.applicationContext, intent)
        }
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
        // The screen is tracked after the presenter resumes, on every resume.
        trackScreen(activity, "Draft screen")
    }

    override fun onTaskQueueDeleted() {
        (getActivity() as? HomeActivity)?.refreshTasks()
    }

    /**
     * Re-checks the presenter's tasks instead of trusting the callback. If they are null, both the
     * list and the placeholder are hidden. If they are empty, the list is hidden, the placeholder
     * texts are set and a count of zero is reported. If they are not empty, the call is treated as
     * onTasksLoaded.
     */
    override fun onTasksEmpty() {
        if (isAdded) {
            val tasks: RealmResults<Task>? = presenter?.tasks
            if (tasks != null) {
                if (tasks.isEmpty()) {
                    view?.findViewById<FrameLayout>(ViewIds.container)?.visibility = View.GONE
                    val placeholder = view?.findViewById<PlaceholderView>(ViewIds.placeholderView)
                    placeholder?.setTexts(
                        resources.getString(R.string.no_draft_task),
                        resources.getString(R.string.save_draft_message)!!
                    )
                    if (tasksTabListener != null) {
                        tasksTabListener!!.setTaskCount(0)
                    }
                } else {
                    onTasksLoaded()
                }
            } else {
                view?.findViewById<FrameLayout>(ViewIds.container)?.visibility = View.GONE
                view?.findViewById<PlaceholderView>(ViewIds.placeholderView)?.hide()
            }
        }
    }

    /**
     * Reports the task count before any view checks, so the tab count updates even when there is
     * no view yet. The first call with a view builds the list; later calls only push new results.
     * For example, a first call with 3 tasks reports 3 and creates the adapter, and a second call
     * just calls updateTasks.
     */
    override fun onTasksLoaded() {
        val tasks: RealmResults<Task>? = presenter?.tasks
        if (tasks != null && tasksTabListener != null) {
            tasksTabListener!!.setTaskCount(tasks.size)
        }

        val activity = activity ?: return

        // Stops when the fragment is detached or its view has no container yet, such as a callback
        // that arrives before or after the view exists.
        if (!isAdded || view?.findViewById<FrameLayout>(ViewIds.container) == null) {
            return
        }

        requireView().findViewById<FrameLayout>(ViewIds.container)?.visibility = View.VISIBLE
        requireView().findViewById<PlaceholderView>(ViewIds.placeholderView)?.hide()

        val recycler = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
        val currentAdapter = recycler?.adapter
        // An existing adapter means setup has already run, so only the data is refreshed.
        if (currentAdapter != null) {
            val presenterTasks: RealmResults<Task>? = presenter?.tasks
            if (presenterTasks != null) {
                (currentAdapter as? DraftTasksAdapter)?.updateTasks(presenterTasks)
            }
        } else {
            val recycler = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)
            // The divider is added only here, on first setup. Adding it on every load would stack
            // another decoration each time.
            recycler?.addItemDecoration(
                SeparatorDecoration(
                    activity,
                    R.drawable.recycler_view_queue_divider,
                    activity.resources.getDimensionPixelOffset(R.dimen.task_height)
                )
            )

            // The adapter gets its text styles and labels already resolved, so it never reads
            // resources itself.
            val adapter = DraftTasksAdapter(
                activity,
                taskRowListener,
                itemClickListener,
                TextAppearanceSpan(context, R.style.TaskTitle),
                TextAppearanceSpan(context, R.style.TaskVidDob),
                resources.getString(R.string.no_name),
                resources.getString(R.string.try_again),
                resources.getString(R.string.preparing_upload),
                resources.getString(R.string.buffering_playback),
                resources.getString(R.string.pending_upload),
                resources.getString(R.string.unavailable_audio),
                resources.getString(R.string.today)
            )
            val presenterTasks: RealmResults<Task>? = presenter?.tasks
            presenterTasks?.let { adapter.updateTasks(it) }
            // Stable ids must be set before setAdapter, because RecyclerView throws if this is
            // changed once the adapter has observers.
            adapter.setHasStableIds(true)
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView)!!.setAdapter(adapter)
            // StickyLayoutManager takes the adapter so it can find the header rows.
            requireView().findViewById<RecyclerView>(ViewIds.recyclerView)!!.setLayoutManager(StickyLayoutManager(context, adapter))
            val animator = requireView().findViewById<RecyclerView>(ViewIds.recyclerView)!!.itemAnimator
            // Turning off change animations makes updated rows redraw in place instead of
            // cross-fading.
            if (animator is SimpleItemAnimator) {
                animator.supportsChangeAnimations = false
            }
        }
    }

    /**
     * Read from settings on every call.
     */
    override fun opusComplexity(): OpusComplexity = getOpusComplexitySetting()

    /**
     * True once injection has set the presenter. The delayed menu runnable checks it before it
     * touches the list.
     */
    override fun ready(): Boolean = presenter != null

    override fun resumePresenter() {
        presenter?.resume()
    }

    /**
     * Dismisses every dialog the navigator has open.
     */
    override fun showNoUser(popToLogin: Boolean) {
        taskNavigator.dismissAll()
    }

    /**
     * Worked out again on each access from the application's files directory.
     */
    override val fileDir: String get() = getFilesDirPath(app())

    override fun getLayoutId(): Int =  R.layout.fragment_draft

    override fun onViewReady() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Created with the fragment and passed to the adapter on first setup.
     */
    private val taskRowListener = DraftTaskListener()

    /**
     * The position is resolved through the presenter, so a position with no task does nothing.
     */
    private val itemClickListener: TaskItemCallback = object : TaskItemCallback {
        override fun onTaskItemClick(position: Int, view: View) {
            val task: Task? = presenter?.getTask(position)
            task?.let {
                (getActivity() as HomeActivity?)?.openTask(task.uuid)
            }
        }
    }

    /**
     * Hides both the list container and the placeholder, the same as the null-tasks branch of
     * onTasksEmpty.
     */
    override fun showEmptyState() {
        if (isAdded) {
            view?.findViewById<FrameLayout>(ViewIds.container)?.visibility = View.GONE
            requireView().findViewById<PlaceholderView>(ViewIds.placeholderView)!!.hide()
        }
    }

    /**
     * Clears any saved value under the delete dialog's result key before the dialog is shown.
     */
    private fun confirmDiscard(task: Task) {
        removeSavedStateFromNavController<Int>(DeleteTaskDialog.resultKey)
        taskNavigator.showDeleteTaskDialog(
            title = resources.getString(R.string.discard_draft),
            description = resources.getString(R.string.discard_draft_desc),
            lifecycleOwner = this,
            observer = object : Observer<Int> {
                // Any emitted value deletes the task.
                override fun onChanged(value: Int) {
                    // The task object captured when the dialog was opened is the one deleted.
                    presenter?.deleteTask(task)
                }
            }
        )
    }

    /**
     * Handles row actions: a tap opens the task, and a long press opens the draft menu after a
     * delay.
     */
    private inner class DraftTaskListener : TaskActionCallback {
        override fun onItemClick(position: Int) {
            presenter?.getTask(position)?.let { task ->
                (getActivity() as HomeActivity?)?.openTask(task.uuid)
            }
        }

        override fun onItemLongPress(
            position: Int,
            touchX: Int,
            root: View,
            view: View,
        ) {
            // Handler() with no argument binds to the calling thread's Looper and throws if that
            // thread has none. The catch logs that instead of crashing.
            try {
                // The draft menu opens after a short delay, anchored at the pressed row.
                Handler().postDelayed(
                    DelayedTaskMenuRunnable(position, view),
                    300
                )
            } catch (e: Exception) {
                // Logging is skipped when no emitter is set.
                LoggerDelegate.emitter?.invoke(e)
            }
        }

        /**
         * Keeps the pressed position and row view. When it runs 300 ms later, the task is looked
         * up again at that position, so a row pressed at index 2 opens the menu for whatever task
         * is at index 2 by then.
         */
        inner class DelayedTaskMenuRunnable(
            private val position: Int,
            private val view: View,
        ) : Runnable {
            override fun run() {
                // Skips the menu if the presenter was never injected.
                if (ready()) {
                    presenter?.getTask(position)?.let { task ->
                        val isLayersDisabled = presenter?.taskQueueHasLayers(task.id) != true
                        // The dialog is anchored at the top-left screen corner of the pressed row.
                        view.getLocationOnScreen(location)
                        // Clears any TaskDraftAction saved under the dialog's tag before the
                        // dialog is shown again.
                        this@DraftFragment.removeSavedStateFromNavController<TaskDraftAction>(TaskDraftDialog.tag())
                        taskNavigator.showTaskDraftDialog(
                            x = location[0],
                            y = location[1],
                            priority = task.priority,
                            isLayersDisabled = isLayersDisabled,
                            lifecycleOwner = this@DraftFragment,
                            observer = TaskDraftChoiceObserver(task),
                        )
                    }
                }
            }

            /**
             * Holds the chosen draft and works out its index again for each action, so a reorder
             * between opening and choosing still targets the right row. For example, a draft
             * pressed at index 2 that has since moved to index 0 is updated at index 0. If the
             * draft has gone, the action is skipped.
             */
            inner class TaskDraftChoiceObserver(
                val task: Task

            ) : Observer<TaskDraftAction> {
                /**
                 * The uuid is read once, when the observer is created.
                 */
                private val taskUuid = task.uuid

                /**
                 * indexOfFirst gives -1 when no task matches, and takeIf turns that into null,
                 * which skips the action.
                 */
                private fun currentIndex(): Int? =
                    presenter?.tasks?.indexOfFirst { it.uuid == taskUuid }?.takeIf { it >= 0 }

                override fun onChanged(
                    action: TaskDraftAction,
                ) {
                    when (action) {
                        is TaskDraftAction.PriorityChanged -> {
                            // Uses the pressed draft's current position in the list.
                            currentIndex()?.let { index ->
                                presenter?.updateTaskPriority(
                                    index = index,
                                    priority = action.priority.value
                                )
                            }
                        }

                        is TaskDraftAction.MixAndUpload -> {
                            // The activity shows its preparing state before mixing starts. Encoder
                            // choices come from the current settings.
                            currentIndex()?.let { index ->
                                (activity as? HomeActivity)?.showUploadPreparing()
                                presenter?.mixAudioToUpload(
                                    index = index,
                                    vorbisEncoderEnabled = isFallbackAllowed(),
                                    opusEncoderEnabled = isModernMode()
                                )
                            }
                        }

                        is TaskDraftAction.Discard -> {
                            // The draft dialog is closed before the discard confirmation opens.
                            taskNavigator.closeDialog()
                            confirmDiscard(task)
                        }

                        else -> {}
                    }
                }
            }

        }
    }

}
