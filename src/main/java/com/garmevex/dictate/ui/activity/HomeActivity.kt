package com.garmevex.dictate.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import app.garmerex.validation.DeviceValidator
import com.garmevex.dictate.R
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.HomeComponentImpl
import com.garmevex.dictate.device.AppUpdateHelper
import com.garmevex.dictate.device.CacheSizeCalculator
import com.garmevex.dictate.extensions.AuthenticityCallback
import com.garmevex.dictate.extensions.getAppVersionName
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.extensions.isGarmeRexEnabled
import com.garmevex.dictate.navigation.NavigatorHost
import com.garmevex.dictate.navigation.TaskNavigator
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.helper.HomeViewState
import com.garmevex.dictate.rules.helper.NetworkStateReceiver
import com.garmevex.dictate.rules.presenter.HomePresenter
import com.garmevex.dictate.service.audio.PlaybackService
import com.garmevex.dictate.service.backup.BackupTaskService
import com.garmevex.dictate.service.pushNotification.FirebaseTokenFetcher
import com.garmevex.dictate.service.recorderUpload.DeleteLayersService
import com.garmevex.dictate.service.recorderUpload.DeleteTaskService
import com.garmevex.dictate.service.recorderUpload.RecorderUploadService
import com.garmevex.dictate.ui.fragment.HomeViewStateProvider
import com.garmevex.dictate.ui.fragment.callbacks.HomeInterface
import com.garmevex.dictate.ui.fragment.callbacks.TasksInterface
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.realm.Realm
import java.io.File
import java.util.concurrent.Executor

/**
 * The app's one activity. It holds the nav host (nav_main) and the navigator that drives it,
 * decides between sign-in and home at start (the presenter's sync finds a valid user or not), keeps
 * the tasks synchronized, retries uploads left in error, and reports what the screens need from the
 * host (HomeInterface, TasksInterface).
 */
class HomeActivity : BaseActivity(), NavigatorHost, HomePresenter.HomeView, HomeInterface,
    TasksInterface, HomeViewStateProvider {

    // Set by HomeActivityInjector (HomeComponentImpl) before super.onCreate
    lateinit var presenter: HomePresenter

    lateinit var executor: Executor

    lateinit var manager: AppUpdateManager

    override lateinit var taskNavigator: TaskNavigator

    lateinit var firebaseTokenFetcher: FirebaseTokenFetcher

    private val networkStateReceiver = NetworkStateReceiver()

    // Set until the first sync has been asked of the presenter
    private var startingApp = true

    private var viewState = HomeViewState(false, false, -1, false, -1, null)

    // The listener QueueFragment hands in through getProgressListener; fed by PlaybackService
    private var playbackProgressListener: ((Double) -> Unit)? = null

    private val playbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("BroadcastReceiverType")) {
                "OnCurrentPositionUpdated" ->
                    playbackProgressListener?.invoke(intent.getIntExtra("Progress", 0).toDouble())
                "OnError" -> {
                    val what = intent.getIntExtra("What", 0)
                    val message = ErrorMessageResolver(intent.getIntExtra("Extra", 0)).resolveMessage {
                        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) ServerDiedPlaybackErrorMessage()
                        else UnknownPlaybackErrorMessage()
                    }
                    Toast.makeText(this@HomeActivity, message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_home

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injected before the layout is inflated, as the screens of the nav host reach the
        // navigator through this activity.
        HomeComponentImpl.builder()
            .setAppComponent(app().appComponent)
            .setAppModule(app().appModule)
            .setRecordingModule(app().sessionStore)
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        taskNavigator.setActivityCallbacks(this)
        // The recorder's own host exists only in the tablet layout
        (supportFragmentManager.findFragmentById(R.id.navHostRecorder) as? NavHostFragment)?.let {
            taskNavigator.setNavController(it.navController)
        }
        presenter.attachView(this)
        firebaseTokenFetcher.refresh()
        AppUpdateHelper(manager, executor).checkForUpdate(this)
        startingApp = savedInstanceState == null
        // Turned on the lock: the restored lock shows the stored user's e-mail and PIN length again
        if (!startingApp) securityPinState()?.let { viewState = it }
    }

    override fun onStart() {
        super.onStart()
        // The nav host makes itself the primary navigation fragment in a transaction of its own;
        // the navigator looks the current screen up through it.
        supportFragmentManager.executePendingTransactions()
    }

    // The view state with the e-mail and PIN length of the stored user; null when it has no security PIN
    private fun securityPinState(): HomeViewState? = Realm.getDefaultInstance().use { realm ->
        realm.loadValidUser()?.takeUnless { it.securityPin.isNullOrEmpty() }?.let {
            HomeViewState(viewState.draftEnabled, viewState.approvalEnabled, viewState.approvalCount, viewState.monitoring, it.securityPin!!.length, it.email)
        }
    }

    override fun onResume() {
        super.onResume()
        // Read once this start's ON_START has reached the app (androidx dispatches it after onStart
        // returns): a turn of the screen brings none, a return from the background one.
        val movedToForeground = app().consumeMovedToForeground()
        val lockState = if (startingApp || movedToForeground) securityPinState() else null
        if (lockState != null) {
            // At launch and back from the background a user with a security PIN unlocks first, on
            // the lock that shows this view state; the sync (at launch the first one) follows.
            viewState = lockState
            taskNavigator.showAuthFragment(true, false) { refreshTasks(); startingApp = false }
        } else if (startingApp) {
            // A valid user gets home and a sync; without one the presenter answers showNoUserFound.
            presenter.sync(fetchToken())
            startingApp = false
            // Opened from an upload notification: the task it names opens for the signed-in user,
            // once the screen is laid out (the navigator takes a snapshot of it).
            intent.getStringExtra("uuid")?.takeIf { presenter.user != null }?.let { window.decorView.post { openTask(it) } }
        }
        @Suppress("DEPRECATION")
        registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(playbackReceiver, IntentFilter(PlaybackService.getClassName()))
    }

    override fun onPause() {
        unregisterReceiver(networkStateReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        presenter.attachView(null)
        presenter.destroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // On a recorder screen the back press closes its panel
        if (taskNavigator.canGoBack()) return
        // On home and on the sign-in screen, the lock among them, Back leaves the app: it does not
        // pass the lock to home
        if (taskNavigator.isOnHomeOrAuth()) finish()
        if (!isFinishing) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    private fun app(): TproApplication = application as TproApplication

    // NavigatorHost

    override fun fetchToken(): String = firebaseTokenFetcher.getToken()

    // Called by the screens

    fun getHomePresenter(): HomePresenter? = presenter

    fun refreshTasks() {
        presenter.sync(fetchToken())
    }

    fun openTask(uuid: String?) {
        // A draft opens in the recorder; the task list is reloaded when the recorder closes.
        taskNavigator.showRecorder(uuid ?: return, false, false, false, false, false, false, this, Observer { refreshTasks() })
    }

    fun showRecordingMixError() = toast(R.string.home_recording_mix_error)

    fun showUploadPreparing() = toast(R.string.home_upload_preparing)

    fun showTaskDiscarded() = toast(R.string.home_task_discarded)

    fun showTaskNotDiscarded() = toast(R.string.home_task_not_discarded)

    fun showTaskNotReset() = toast(R.string.home_task_not_reset)

    // The upload starts again once, with the server id of the task it replaces
    fun showTaskReset(uuid: String, oldTaskId: Int) {
        toast(R.string.home_task_reset)
        startUpload(uuid, oldTaskId)
    }

    private fun toast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    private fun startUpload(uuid: String, oldTaskId: Int = -1) {
        val intent = Intent(applicationContext, RecorderUploadService::class.java)
        intent.action = "AddUpload"
        intent.putExtra("uuid", uuid)
        intent.putExtra("oldTaskId", oldTaskId)
        ContextCompat.startForegroundService(applicationContext, intent)
    }

    // HomeInterface

    override fun updateProgress(progress: Float) {
        // The upload progress of the queue, 0..1
        findViewById<ProgressBar>(ViewIds.progressBar)?.apply {
            this.progress = (progress * 100).toInt()
            visibility = if (progress > 0f && progress < 1f) android.view.View.VISIBLE else android.view.View.GONE
        }
    }

    override fun refreshTasks(isLoading: Boolean) {
        if (isLoading) refreshTasks()
    }

    override fun openTask(action: Int, position: Int, task: Task) {
        taskNavigator.showTaskDetail(action == 1, task.id)
    }

    override fun retryUpload(uuid: String, priority: Int?) = startUpload(uuid)

    override fun isRefreshing(): Boolean = presenter.syncing

    override fun tasksMixing(): List<String> = presenter.tasksMixing()

    // TasksInterface

    override fun stopPlayback() {
        startService(Intent(this, PlaybackService::class.java).setAction("StopPlaybackService"))
    }

    override fun playbackProgress(): ((Double) -> Unit) -> Unit = { playbackProgressListener = it }

    // HomeViewStateProvider

    override fun getViewState(): HomeViewState = viewState

    // HomePresenter.HomeView

    override fun ready(): Boolean = !isFinishing && !isDestroyed

    // The API level, as the settings screen sends it
    override fun systemVersion(): String = Build.VERSION.SDK_INT.toString()

    override fun onRootDevice(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    override fun onStartApp(): Boolean = startingApp

    override fun notifyCrashlyticsUserSignUp(user: User) {
        Log.i(TAG, "Signed in as user ${user.id}")
    }

    override fun notifyCrashlyticsNoValidUserFound() {
        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("No valid user found"))
    }

    override fun notifyUserSettingsSynchronized(viewState: HomeViewState) {
        this.viewState = viewState
        if (isGarmeRexEnabled()) {
            DeviceValidator.start(GARMEREX_API_KEY, this, AuthenticityCallback(
                invalidDevice = {
                    taskNavigator.showMessage(
                        getString(R.string.home_invalid_device_title),
                        getString(R.string.home_invalid_device_description)
                    )
                    presenter.removeSecurityPin(false, false)
                },
                completed = {}
            ))
        }
    }

    override fun notifyUserSettingsChanged(viewState: HomeViewState) {
        this.viewState = viewState
    }

    override fun notifyTasksToDelete(idTasks: Array<Int>) {
        ContextCompat.startForegroundService(
            this,
            Intent(this, DeleteTaskService::class.java).putExtra("TasksIdToDelete", idTasks.toIntArray())
        )
    }

    override fun notifyTasksToBackup(idTasks: Array<Int>) {
        if (idTasks.isNotEmpty()) startService(Intent(this, BackupTaskService::class.java).setAction("ActionBackupTask").putExtra("TasksIdToBackup", idTasks.toIntArray()))
    }

    override fun notifyAuthorTasksSynchronized() {
        updateProgress(0f)
    }

    override fun notifyAuthorTasksSyncError(error: ErrorMessage) {
        Toast.makeText(this, getString(R.string.home_sync_error, error.code), Toast.LENGTH_LONG).show()
    }

    override fun notifyOldApp() {
        taskNavigator.showMessage(
            getString(R.string.home_old_app_title),
            getString(R.string.home_old_app_description)
        )
    }

    override fun notifySyncUserSettingsRetry(attempt: Int) {
        Toast.makeText(this, getString(R.string.home_sync_retry, attempt), Toast.LENGTH_SHORT).show()
    }

    override fun notifySyncUserSettingsWaitingNetwork() = toast(R.string.home_waiting_network)

    override fun showNoUserFound(resetError: Boolean, isTimeout: Boolean) {
        // Sign-in; once it completes, the signed-in user's settings and tasks are synced
        taskNavigator.showAuthFragment(false, true) { refreshTasks() }
    }

    override fun removeInvalidPendentTasks(tasksUuid: List<String?>) {
        // Their recorded layers go from the files directory
        DeleteLayersService.enqueue(
            this,
            Intent()
                .putExtra("fileDir", getFilesDirPath(this))
                .putExtra("uuids", tasksUuid.filterNotNull().toTypedArray())
        )
    }

    override fun pendentTaskFound(uuid: String) = openTask(uuid)

    override fun uploadErrorTasksFound(uuids: List<String?>) {
        uuids.filterNotNull().forEach { startUpload(it) }
    }

    override fun notifySynchronizing() {
        Log.i(TAG, "Synchronizing")
    }

    override fun estimateAppFileSize(): Long = CacheSizeCalculator.getCachedSize(this)

    override fun getAppInfo(): Pair<String, String>? =
        Pair(getAppVersionName(this), packageName)

    companion object {
        private const val TAG = "HomeActivity"

        // The device-validation service's key for this app (placeholder, as the Intercom keys)
        private const val GARMEREX_API_KEY = "YOUR_GARMEREX_API_KEY"
    }
}
