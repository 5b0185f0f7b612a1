/*
 * Sets up presenter tests with the same executors and OkHttpClientManager the app uses, against a
 * fresh AppServerStandIn and an emptied Realm. setUpApp first points requests at the server, then
 * prepares and clears Realm, and only then builds the manager. Subclasses sign in through
 * signInThroughApp or write users themselves, drive a presenter, and use await to pump the main
 * looper until its callbacks arrive. withRealm opens a short-lived default instance and closes it
 * again.
 */
package com.garmevex.dictate.rules.presenter

import android.os.Looper
import async.executor.Dispatcher
import async.executor.InteractorRunner
import async.executor.MainThreadDispatcher
import async.executor.ThreadExecutor
import com.garmevex.dictate.di.module.OkHttpClientModule
import com.garmevex.dictate.rules.domain.interactor.AuthInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.SERVER_ADDRESS_PROPERTY
import com.garmevex.dictate.server.AppServerStandIn
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the screens' Dagger components give the presenters: the server stand-in behind the
 * app's own OkHttpClientManager (OkHttpClientModule), ThreadExecutor and MainThreadDispatcher
 * (ExecutorModule), and an empty Realm.
 */
abstract class AccountTestSupport {
    /**
     * Each test instance gets its own server, started on construction and shut down in
     * tearDownApp.
     */
    protected val server = AppServerStandIn().start()
    protected val runner: InteractorRunner = ThreadExecutor()
    protected val dispatcher: Dispatcher = MainThreadDispatcher()
    protected lateinit var manager: OkHttpClientManager

    @Before fun setUpApp() {
        System.setProperty(SERVER_ADDRESS_PROPERTY, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        Realm.init(app)
        prepareRealmIfNeeded(encrypt = false, keyProvider = null)
        withRealm { realm -> realm.executeTransaction { it.deleteAll() } }
        manager = OkHttpClientModule(app).provideOkHttpClientManager()
    }

    @After fun tearDownApp() {
        System.clearProperty(SERVER_ADDRESS_PROPERTY)
        server.shutdown()
    }

    /** Runs the main looper until the condition holds (interactors post their results there). */
    protected fun await(what: String, condition: () -> Boolean) {
        // The wait has a 20-second ceiling. The condition is checked first, and the assertion
        // fails once the deadline has passed. Otherwise, pending main-looper tasks run and the
        // thread sleeps 5 ms before checking again.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Signs a seeded user in as the sign-in screen does; returns the stored token. */
    protected fun signInThroughApp(userId: Int): String {
        val seeded = server.state.user(userId)
        var signedIn = false
        // The presenter and interactor are built through their _Factory classes with this class's
        // runner, dispatcher and manager.
        val presenter = AuthPresenterImpl_Factory.newInstance(AuthInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
        presenter.attachView(object : AuthPresenter.AuthView {
            override fun ready() = true
            override fun showSignatureFragment() {}
            override fun showContactMailFragment() {}
            override fun showEulaFragment() {}
            // Only this callback sets signedIn, and the await below waits on it.
            override fun onUserLoaded(user: User, accountNumber: String, folder: String, isNewAccount: Boolean, isSignatureRequired: Boolean,
                                      maxRecordingTime: Int, isPatientRequired: Boolean, intuitiveRedactionOn: Boolean, intuitiveTranscodeOn: Boolean) { signedIn = true }
            // Any error the presenter reports throws an AssertionError carrying the error's
            // message.
            override fun showError(error: ErrorMessage, delayed: Boolean) = throw AssertionError(error.message)
            override fun showInvalidField() {}
            override fun showNoUser() {}
            override fun notifyWaitingNetwork() {}
            override fun notifyRetry(countdown: Int) {}
        })
        // The credentials are the ones seeded on the server for userId. The token returned below
        // is read from Realm, not from the callback.
        presenter.requestAuth(seeded.email, seeded.password, "", "com.garmevex.dictate", false)
        await("sign-in") { signedIn }
        return storedUser()!!.token
    }

    /** A detached copy of the signed-in user, or null. */
    protected fun storedUser(): User? = withRealm { realm ->
        loadValidUser(realm)?.let { realm.copyFromRealm(it) }
    }

    protected fun <T> withRealm(block: (Realm) -> T): T {
        val realm = Realm.getDefaultInstance()
        try {
            // The instance is closed in finally even when block throws. Because of that, block
            // must hand back unmanaged data: storedUser uses copyFromRealm so its User stays
            // readable after the close.
            return block(realm)
        } finally {
            realm.close()
        }
    }
}
