/*
 * Pages task history through TaskHistoryInteractor into a local list, filtered by an optional date
 * range and a search query, and passes results to the attached view only while it reports ready.
 * The filter calls reset the page, the list and the end flag before requesting page 0, and
 * nextPage moves to the following page. onTasksLoaded merges each result and sets endLoaded once
 * the total count is reached; after that, further loads are skipped. getTask also mirrors the
 * selected task into Realm and listens for its changes until pause closes the Realm. Priority
 * updates go through a separate interactor whose callback reports back to the view.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.interactor.TaskHistoryInteractor
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskPriorityInteractor
import com.garmevex.dictate.rules.domain.mappable.TaskHistoryResult
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.repository.saveTask
import io.realm.Realm
import io.realm.RealmObjectChangeListener
import org.threeten.bp.LocalDate

class TaskHistoryPresenterImpl(
    private val taskHistoryInteractor: TaskHistoryInteractor,
    private val updateTaskPriorityInteractor: UpdateTaskPriorityInteractor

) : TaskHistoryPresenter, TaskHistoryInteractor.Callback {

    private var view: TaskHistoryPresenter.TaskHistoryView? = null
    private var page: Int = 0
    private val _tasks = ArrayList<Task>()
    override var dateRange: ClosedRange<LocalDate>? = null
        private set
    private var searchQuery: String = ""
    private var taskIdPlaying: Int = -1

    private var realm: Realm? = null
    private var managedTask: Task? = null

    /**
     * Pushes Realm-side edits of the managed task to the view; a null change set, a deletion or a
     * change set with no changed fields is ignored.
     */
    private val taskChangeListener = RealmObjectChangeListener<Task> { task, changeSet ->
        if (changeSet != null) {
            if (!changeSet.isDeleted) {
                val changedFields = changeSet.changedFields
                if (changedFields.isNotEmpty()) {
                    notifyView { view ->
                        view.update(task)
                    }
                }
            }
        }
    }

    /**
     * Relays each priority-update outcome to the view through notifyView; exceptions go to the
     * logger instead of the view.
     */
    private val updateTaskPriorityInteractorCallback =
        object : UpdateTaskPriorityInteractor.Callback {

            override fun onTaskPriorityUpdateError(
                errorMessage: ErrorMessage,
                taskManagerId: Int
            ) {
                notifyView { view ->
                    view.onUpdatePriorityError(errorMessage, taskManagerId)
                }
            }

            override fun onInvalidToken() {
                notifyView { view ->
                    view.notifyInvalidToken()
                }
            }

            override fun onTaskPriorityUpdated(taskHistoryId: Int) {
                notifyView { view ->
                    view.onPriorityUpdated(taskHistoryId)
                }
            }

            override fun notifyException(e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
            }
        }

    /**
     * Set once the list holds at least the server's total count; while it is true, loadData,
     * nextPage and onTasksLoaded return early.
     */
    private var endLoaded = false

    init {
        // Results of loadData come back to this object through onTasksLoaded and onError.
        taskHistoryInteractor.callback = this
    }

    /**
     * Events are dropped, not queued, when no view is attached or the view is not ready.
     */
    private fun notifyView(l: (View: TaskHistoryPresenter.TaskHistoryView) -> Unit){
        view.takeIf { view -> view != null && view.ready() }
            ?.let {
                l(it)
            }
    }

    override fun attachView(view: TaskHistoryPresenter.TaskHistoryView) {
        this.view = view
    }

    /**
     * Changing a filter restarts paging: the page, list and end flag are reset before page 0 is
     * requested with the new filter.
     */
    override fun filter(dateRange: ClosedRange<LocalDate>?) {
        this.dateRange = dateRange
        page = 0
        _tasks.clear()
        endLoaded = false
        loadData()
    }

    override fun filter(searchQuery: String) {
        this.searchQuery = searchQuery
        page = 0
        _tasks.clear()
        endLoaded = false
        loadData()
    }

    // Keeps a managed Realm copy of the requested task so that its changes reach the view;
    // the task from the list is returned unless it is already the managed one.
    override fun getTask(position: Int): Task? {
        return _tasks.getOrNull(position)?.id?.let { taskId ->
            managedTask.takeIf { managedTask ->
                val task = managedTask
                val bool = task != null
                val bool2: Boolean
                if(bool){
                    bool2 = (task!!.id == taskId)
                }
                else{
                    bool2 = false
                }
                bool2
            } ?: run {
                // Opens the default Realm when none is open yet or when pause has closed it.
                var realm = this.realm
                val bool = (realm == null || realm.isClosed)
                this.realm = if(bool){Realm.getDefaultInstance()}else{realm}
                realm = this.realm
                if(realm != null){
                    // Only one task is observed at a time: the listener moves from the previous
                    // managed task to the new copy.
                    managedTask?.removeAllChangeListeners()
                    managedTask = saveTask(realm, _tasks[position])
                    managedTask?.addChangeListener(taskChangeListener)
                }
                // On this first call the list element is returned, not the managed copy; later
                // calls for the same id return the managed copy. A position past the end of the
                // list gives null without touching Realm.
                _tasks[position]
            }
        }
    }

    override fun getTasks(): List<Task> {
        return _tasks
    }

    override fun loadData() {
        if(endLoaded){
            return
        }
        taskHistoryInteractor.loadData(page = this.page, dateRange = dateRange, searchQuery = searchQuery)
    }

    /**
     * The page advances before the request; onError steps it back if the request fails.
     */
    override fun nextPage() {
        if(endLoaded){
            return
        }

        page++
        loadData()
    }

    override fun notifyInvalidToken() {
        view.takeIf { view -> view != null && view.ready() }
            ?.let { view ->
                view.notifyInvalidToken()
            }
    }

    override fun onError(errorMessage: ErrorMessage) {
        // Undoes the increment from nextPage so that the same page is requested again; page 0
        // stays at 0.
        if(page > 0){
            page--
        }

        view.takeIf { view -> view != null && view.ready() }
            ?.let { view ->
                view.onError(errorMessage, _tasks.isEmpty())
            }
    }

    override fun onTasksLoaded(result: TaskHistoryResult?) {
        if(endLoaded){
            return
        }
        // A null result changes nothing and tells the view nothing.
        result?.let { r ->
            val ids = _tasks.map { it.id }
            r.tasks.forEach {
                if (!ids.contains(it.id)) {
                    _tasks.add(it)
                }
            }

            // Example: with totalCount 45 and 40 tasks held, paging stays open; a page that adds
            // the last 5 brings the size to 45 and ends paging.
            if(r.totalCount <= _tasks.size){
                endLoaded = true
            }

            view.takeIf { view -> view != null && view.ready() }
                ?.let { view ->
                    view.onTasksLoaded()
                }
        }
    }

    /**
     * Releases the Realm and the observed task and clears the end flag, but keeps the page and the
     * list; getTask reopens Realm on demand.
     */
    override fun pause() {
        managedTask?.removeAllChangeListeners()
        managedTask = null
        realm?.close()
        realm = null
        endLoaded = false
    }

    override fun resetData() {
        page = 0
        _tasks.clear()
        endLoaded = false
    }

    /**
     * Detaches the view as well as clearing the paging state, unlike resetData.
     */
    override fun stop() {
        view = null
        page = 0
        _tasks.clear()
        endLoaded = false
    }

    override fun updateTaskIdPlaying(taskIdPlaying: Int) {
        this.taskIdPlaying = taskIdPlaying
    }

    /**
     * Positions outside the list are ignored; the interactor is configured through its properties
     * and then executed with the shared callback.
     */
    override fun updateTaskPriority(position: Int, priority: Int) {
        _tasks.getOrNull(position)?.let { task ->
            updateTaskPriorityInteractor.updateOnServer = true
            updateTaskPriorityInteractor.taskId = task.id
            updateTaskPriorityInteractor.priority = priority

            updateTaskPriorityInteractor.execute(updateTaskPriorityInteractorCallback)
        }
    }

    override fun wasEndLoaded(): Boolean{
        return endLoaded
    }
}
