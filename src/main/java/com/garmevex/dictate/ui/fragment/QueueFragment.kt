/*
 * Shows the task queue as a sticky-header list with swipe-to-refresh, or a placeholder when there
 * are no tasks or an error occurs. The injected QueuePresenter drives it through the view
 * callbacks: onTasksLoaded builds the adapter on its first call and after that only pushes the
 * presenter's tasks into it, while onTasksEmpty and updateEmptyState swap the list for the
 * placeholder. The home-screen hooks come from a HomeActivity host in onAttach and the tab hook
 * from a HomeFragment parent in onCreate. Each hook is nullable and skipped when absent. Row
 * actions go to TaskActionHandler and TaskItemClickListener, which share locationBuffer for the
 * tapped view's screen position.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.style.TextAppearanceSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.common.adapter.task.RefreshTasksProvider
import com.garmevex.dictate.common.adapter.task.TaskListAdapter
import com.garmevex.dictate.decoration.SeparatorDecoration
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.component.QueueComponentImpl
import com.garmevex.dictate.di.module.QueueModule
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.QueuePresenter
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.fragment.callbacks.HomeInterface
import com.garmevex.dictate.ui.fragment.callbacks.ProgressCallback
import com.garmevex.dictate.ui.fragment.callbacks.QueueStateCallback
import com.garmevex.dictate.ui.fragment.callbacks.TaskListCallback
import com.garmevex.dictate.ui.fragment.callbacks.TasksInterface
import com.garmevex.dictate.ui.fragment.callback.TasksTabInterface
import com.garmevex.dictate.ui.view.custom.PlaceholderView
import com.garmevex.dictate.ui.view.custom.ProgressListener
import javax.inject.Inject

class QueueFragment: ViewCacheFragment(),QueuePresenter.QueueView,TaskListCallback, ProgressCallback,QueueStateCallback, ProgressListener {
    override fun getLayoutId(): Int {
        return R.layout.fragment_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Set in onCreate only when the parent fragment is a HomeFragment; otherwise it stays null and
     * enableTab and disableTab do nothing.
     */
    private var tabInterface: TasksTabInterface?=null
    /**
     * homeInterface and tasksInterface are set in onAttach only when the host is a HomeActivity;
     * with any other host both stay null.
     */
    internal var homeInterface: HomeInterface?=null
    internal var tasksInterface: TasksInterface?=null

    private fun initRefreshLayout() {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setColorSchemeResources(R.color.progressBarPrimary, R.color.colorAccentSecondary,R.color.colorAccentQuaternary)
        // A pull first stops any playback, then asks the home screen to reload the tasks.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener {
            if(tasksInterface!=null){
                tasksInterface?.stopPlayback()
            }
            if(homeInterface!=null){
                homeInterface?.refreshTasks(true)
            }

        }
    }

    /**
     * Stays null until presenterComponent.inject runs in onCreate.
     */
    @Inject
    @JvmField
    var presenter: QueuePresenter?=null

    /**
     * Built lazily from the application's component and a new QueueModule; onCreate is the first
     * to touch it.
     */
    private val presenterComponent by lazy {
        val queueBuilder = QueueComponentImpl.builder()
        queueBuilder.setAppComponent(app().appComponent)
        queueBuilder.setQueueModule(QueueModule())
        queueBuilder.build()
    }

    /**
     * Clears the spinner only if the layout exists and is spinning, so it does nothing before the
     * view is created or after it is gone.
     */
    fun stopRefreshing() {
        if(view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!=null&&view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.isRefreshing){
            view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.setRefreshing(false)
        }
    }

    override fun onProgress(progress: Float) {
        homeInterface?.let {
            homeInterface?.updateProgress(progress)
        }
    }

    override fun enableTab() {
        tabInterface?.let {
            tabInterface?.setTabEnabled(true)
        }
    }

    override fun showPlaceholder() {
        if (!isAdded) {
            return
        }
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.visibility = View.GONE
        view?.findViewById<PlaceholderView>(ViewIds.placeholderView)?.visibility = View.VISIBLE
    }

    /**
     * Shows the loading placeholder only when the presenter's list exists and is empty. A null
     * list hides both the list and the placeholder, and a non-empty list changes nothing here.
     */
    override fun updateEmptyState() {
        if(presenter?.tasks!=null) {
            if (presenter?.tasks!!.isEmpty()) {
                var dataLoadingPun = R.string.data_loading_pun_1
                // Pun 1 is kept when random() returns 0.5 or less, so each pun has an even chance.
                if(Math.random()>0.5){
                    dataLoadingPun = R.string.data_loading_pun_2
                }
                if (isAdded) {
                    view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.visibility = View.GONE
                    // The placeholder's current text state is passed back into setMessages along
                    // with the new messages.
                    val hasTextBefore = view!!.findViewById<PlaceholderView>(ViewIds.placeholderView)!!.hasText()
                    view!!.findViewById<PlaceholderView>(ViewIds.placeholderView)?.setMessages(hasTextBefore,R.string.data_loading, dataLoadingPun)
                }
            }
        }else{
            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.visibility = View.GONE
            view?.findViewById<PlaceholderView>(ViewIds.placeholderView)?.hide()
        }
    }


    override fun notifyException(e: Exception?) {
        e?.let { LoggerDelegate.emitter?.invoke(it) }
    }

    /**
     * The spinner is stopped first so it is not left running behind the auth screen.
     */
    override fun notifyInvalidToken() {
        //stop:
        stopRefreshing()
        //logout goes after:
        navigator().showAuthFragment(true, true)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if(context is HomeActivity){
            homeInterface = context as HomeInterface
            tasksInterface = context as TasksInterface
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come before attachView, because presenter stays null until inject fills
        // it.
        presenterComponent.inject(this)
        super.onCreate(savedInstanceState)
        //Set tab listener:
        if(parentFragment is HomeFragment)
            tabInterface = parentFragment as TasksTabInterface
        // From here on the presenter can call back into this fragment; onDestroy releases it with
        // destroy.
        presenter?.attachView(this)
    }

    override fun onDestroy() {
        presenter?.destroy()
        super.onDestroy()
    }

    override fun onError(errorMessage: ErrorMessage?) {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.visibility = View.GONE
        // Hides the list and writes the error title and the formatted error code into the
        // placeholder.
        view?.findViewById<PlaceholderView>(ViewIds.placeholderView)?.setTexts(resources.getString(R.string.error_happen), String.format(resources.getString(R.string.error_code), errorMessage?.code))
    }

    override fun onPause() {
        // The presenter is paused and playback is stopped before super.onPause, so no audio keeps
        // playing while the queue is not in front.
        presenter?.pause()
        tasksInterface?.stopPlayback()
        super.onPause()
    }

    override fun onPriorityUpdated(priority: Int) {
        // The answer may come after the user left the queue, when the list view is gone
        val adapter = view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()

        presenter?.resume()

        // Reports the screen view each time the queue returns to the foreground.
        trackScreen(activity, "Queue screen")
    }

    /**
     * Messages go through HomeActivity; with any other host nothing is shown.
     */
    override fun onTaskDiscarded(discarded: Boolean) {
        if(discarded){
            (activity as? HomeActivity)?.showTaskDiscarded()
        }else{
            (activity as? HomeActivity)?.showTaskNotDiscarded()
        }
    }

    override fun onTaskNotReset() {
        (activity as? HomeActivity)?.showTaskNotReset()
    }

    /**
     * A rejected task gets the same message as a discarded one.
     */
    override fun onTaskRejected() {
        (activity as? HomeActivity)?.showTaskDiscarded()
    }

    override fun onTaskReset(uuid: String, oldTaskId: Int) {
        (activity as? HomeActivity)?.showTaskReset(uuid, oldTaskId)
    }

    /**
     * A list that is non-empty by the time this arrives is handled as loaded. Otherwise, if the
     * placeholder already shows text, the messages change after one second, which leaves the
     * current text on screen for that time. With no text they change at once. A null list hides
     * both views.
     */
    override fun onTasksEmpty() {
        if(presenter?.tasks!=null) {
            if (presenter?.tasks!!.isNotEmpty()) {
                onTasksLoaded()
                return
            }
            if(!isAdded){
                return
            }

            view?.findViewById<PlaceholderView>(ViewIds.placeholderView)?.apply {
                val hasTextBefore = (view!!.findViewById<PlaceholderView>(ViewIds.placeholderView) as? PlaceholderView)?.hasText() ?: false
                // hasTextBefore is read now, so a delayed action passes the state seen when it was
                // posted, not when it runs.
                val action: () -> Unit = PlaceholderRefreshAction(hasTextBefore, this@QueueFragment)
                if(hasTextBefore){
                    try {
                        // Handler() binds to the calling thread's Looper. If creating or posting
                        // fails, the error is only logged and the placeholder stays as it was.
                        Handler().postDelayed(action,1000)
                    } catch (e:Exception) {
                        LoggerDelegate.emitter?.invoke(e)
                    }
                }else{
                    action()
                }
            }

        }else{
            view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.visibility = View.GONE
            view?.findViewById<PlaceholderView>(ViewIds.placeholderView)?.hide()
        }
    }

    /**
     * Does nothing unless the fragment is attached and has both a view and an activity. On the
     * first call no adapter exists yet, so it builds the adapter, the separators, the sticky
     * layout manager and the animator settings. Later calls only push the presenter's tasks into
     * the existing adapter and return early. Both paths show the list and stop the spinner.
     */
    override fun onTasksLoaded() {
        if(isAdded&&view!=null&&activity!=null){


            // Visibility is switched only when the list is missing or not visible, so repeated
            // loads leave the views alone.
            if(view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)==null||view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.visibility != View.VISIBLE){
                view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.visibility = View.VISIBLE
                view!!.findViewById<PlaceholderView>(ViewIds.placeholderView)?.hide()
            }

            stopRefreshing()

            val indicatorAdapter = view!!.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter
            if(indicatorAdapter!=null){
                presenter?.tasks?.let {
                    (indicatorAdapter as? TaskListAdapter)?.updateTasks(it)
                }
                return
            }

            // The task row height goes to SeparatorDecoration together with the divider drawable.
            val defaultHeight = activity!!.resources.getDimensionPixelOffset(R.dimen.task_height)

            view!!.findViewById<RecyclerView>(ViewIds.recyclerView)!!.addItemDecoration(SeparatorDecoration(activity!!, R.drawable.recycler_view_queue_divider, defaultHeight))
            val resources = activity!!.resources

            val taskActionHandler = taskActionHandler
            val itemClickListener = itemClickListener
            val taskProvider = tasksProvider

            val docTitleSpan = TextAppearanceSpan(context, R.style.TaskTitle)
            val timeSpan = TextAppearanceSpan(context, R.style.TaskVidDob)
            val noName =  resources.getString(R.string.no_name)
            val tryAgain = resources.getString(R.string.try_again)
            val preparingUpload = resources.getString(R.string.preparing_upload)
            val bufferingPlayback = resources.getString(R.string.buffering_playback)
            val pendingUpload = resources.getString(R.string.pending_upload)
            val unavailableAudio = resources.getString(R.string.unavailable_audio)
            val today = resources.getString(R.string.today)
            // The strings and spans built above are resolved once here and handed to the adapter,
            // together with the shared row handlers and the progress provider.
            val queueAdapter = TaskListAdapter(activity!!, taskActionHandler, itemClickListener, taskProvider, this
                    , docTitleSpan, timeSpan, noName, tryAgain, preparingUpload, bufferingPlayback
                    , pendingUpload, unavailableAudio, today)


            presenter?.tasks?.let {
                queueAdapter.updateTasks(it)
            }

            // Stable ids must be set before the adapter is attached, because RecyclerView rejects
            // this change once the adapter has observers.
            queueAdapter.setHasStableIds(true)
            view!!.findViewById<RecyclerView>(ViewIds.recyclerView)!!.adapter = queueAdapter

            // The adapter is also passed as the sticky-header source for the layout manager.
            view!!.findViewById<RecyclerView>(ViewIds.recyclerView)!!.setLayoutManager(StickyLayoutManager(context, queueAdapter))
            val animator = view!!.findViewById<RecyclerView>(ViewIds.recyclerView)!!.itemAnimator
            if (animator is SimpleItemAnimator) {
                // Change animations are turned off, so in-place updates such as progress rebind a
                // row without a cross-fade.
                animator.setSupportsChangeAnimations(false)
            }

        }
    }

    override fun onUpdatePriorityError(errorMessage: ErrorMessage?, priority: Int) {
        // The answer may come after the user left the queue, when the list view is gone
        val adapter = view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter
        adapter?.notifyDataSetChanged()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRefreshLayout()
    }


    /**
     * Row handlers check this before acting: the fragment must be attached and already injected.
     */
    override fun ready(): Boolean {
        return isAdded && presenter!=null
    }

    override fun resumeQueue() {
        presenter?.resume()
    }

    /**
     * Two-slot buffer for getLocationOnScreen, reused by the row handlers and observers to place
     * dialogs; slot 0 holds x and slot 1 holds y.
     */
    internal val locationBuffer = IntArray(2)

    /**
     * Forwards a row's playback progress to the adapter; if the list has no TaskListAdapter yet,
     * the update is dropped.
     */
    override fun onTaskProgress(position: Int, taskId: Long) {


        (view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter as? TaskListAdapter)?.updateTaskProgress(position,taskId)
    }

    /**
     * These are created with the fragment, before any view exists, and reach back into it through
     * its fields only when a click arrives.
     */
    internal val taskActionHandler = TaskActionHandler(this)
    private val itemClickListener = TaskItemClickListener(this)
    /**
     * tasksInterface is read only when progressProvider is called, and the call throws if no
     * HomeActivity host set it.
     */
    private val tasksProvider = object : RefreshTasksProvider {
        override fun progressProvider(): ((Double)-> Unit) -> Unit = tasksInterface?.playbackProgress() ?: throw IllegalArgumentException("tasksInterface is null")
    }

    override fun tasksMixing(): List<String> {
        // Throws when homeInterface is null instead of returning an empty list.
        return homeInterface?.tasksMixing()?:throw KotlinNullPointerException("tasksInterface is null")
    }

    override fun disableTab() {
        tabInterface?.let {
            tabInterface?.setTabEnabled(false)
        }
    }

    /**
     * Stops playback, then turns the spinner on only if the layout exists and is not already
     * spinning.
     */
    override fun showRefreshing() {
        tasksInterface?.stopPlayback()
        val refreshLayout = view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout);
        if(refreshLayout!=null&&!refreshLayout.isRefreshing) {
            view!!.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)!!.setRefreshing(true)
        }
    }


}
