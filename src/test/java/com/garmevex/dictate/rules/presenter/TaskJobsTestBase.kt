/*
 * Sets each test up against a freshly started AppServerStandIn and a Realm holding only the
 * signed-in user. Setup runs in a fixed order: server start, SERVER_ADDRESS_PROPERTY, Realm init
 * and preparation, the client manager, then a token issued for user 41. That token is stored with
 * settings mapped from the server's settings JSON. Subclasses call syncTasks to fill Realm with
 * tasks and await to pump the main looper until results posted from worker threads arrive. After
 * each test the property is cleared and the server is shut down.
 */
package com.garmevex.dictate.rules.presenter

import android.os.Looper
import async.executor.Dispatcher
import async.executor.InteractorRunner
import async.executor.MainThreadDispatcher
import async.executor.ThreadExecutor
import com.garmevex.dictate.di.module.OkHttpClientModule
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import com.garmevex.dictate.rules.domain.repository.prepareTasks
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.SERVER_ADDRESS_PROPERTY
import com.garmevex.dictate.rules.domain.request.getAuthorTasks
import com.garmevex.dictate.server.AppServerStandIn
import io.realm.Realm
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Signed in as the stand-in's first author (user 41), with interactors wired as di/module does:
 * ThreadExecutor, MainThreadDispatcher and the OkHttpClientManager of OkHttpClientModule.
 */
abstract class TaskJobsTestBase {
    /**
     * Started anew for every test, so server state changed by one test never reaches another.
     */
    protected lateinit var server: AppServerStandIn
    protected val userId = 41
    /**
     * The same token is stored in Realm and used by syncTasks, so local and direct requests share
     * one session.
     */
    protected lateinit var token: String

    protected val executor: InteractorRunner = ThreadExecutor()
    protected val mainThread: Dispatcher = MainThreadDispatcher()
    protected lateinit var clientManager: OkHttpClientManager

    @Before
    fun startServerAndSignIn() {
        server = AppServerStandIn().start()
        // Routes the app's requests to this server's baseUrl before anything is sent.
        System.setProperty(SERVER_ADDRESS_PROPERTY, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // Realm.init must come before prepareRealmIfNeeded and the getDefaultInstance calls below.
        Realm.init(app)
        prepareRealmIfNeeded(false, null)
        clientManager = OkHttpClientModule(app).provideOkHttpClientManager()
        token = server.issueToken(userId)
        // Settings are mapped from the server's own JSON for this user, so the stored user matches
        // the server.
        val settings = mapUserSettings(userId, server.state.settingsJson(server.state.user(userId)).toString())
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // Removes rows an earlier test left, so every test starts with this one user.
                it.deleteAll()
                it.insertOrUpdate(User(id = userId, token = token, email = server.state.user(userId).email, userSettings = settings))
            }
        }
    }

    @After
    fun stopServer() {
        System.clearProperty(SERVER_ADDRESS_PROPERTY)
        server.shutdown()
    }

    /** The author's tasks as a first sync stores them on a device with no local rows. */
    protected fun syncTasks() {
        var fetched: List<Task>? = null
        // fetched!! below holds only if getAuthorTasks calls its success callback before it
        // returns; the error callback fails the test with the server's message.
        getAuthorTasks(clientManager.instance, token, { fetched = it }, { throw AssertionError(it.message) })
        val tasks = prepareTasks(fetched!!, listOf(), listOf())
        prepareTasks(tasks, userId)
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.insertOrUpdate(tasks) } }
    }

    /** Runs the main looper until the condition holds (results are posted there from worker threads). */
    protected fun await(what: String = "result", condition: () -> Boolean) {
        // Fifteen-second deadline; a condition that is already true on the first pass returns with
        // no sleep.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // check throws IllegalStateException naming what, so a hang shows which step stalled.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // A short pause lets worker threads make progress before the looper is idled again.
            Thread.sleep(10)
        }
    }
}
