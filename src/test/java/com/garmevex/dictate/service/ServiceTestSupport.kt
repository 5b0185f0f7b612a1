package com.garmevex.dictate.service

import android.app.Service
import android.content.Intent
import android.os.Looper
import androidx.core.app.JobIntentService
import com.amazonaws.services.logs.AmazonCloudWatchLogsClient
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import com.garmevex.dictate.rules.domain.request.SERVER_ADDRESS_PROPERTY
import com.garmevex.dictate.server.AppServerStandIn
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.InvocationTargetException

/**
 * The app as its services see it: TproApplication's graph behind the server stand-in, the S3 and
 * CloudWatch stand-ins in a temporary folder, and user 41 signed in (a stored user with a token
 * the server knows and the server's settings for that user).
 */
abstract class ServiceTestSupport {
    @get:Rule val folder = TemporaryFolder()

    protected val server = AppServerStandIn().start()
    protected val userId = 41
    protected lateinit var token: String
    protected lateinit var awsDir: File
    protected val app: TproApplication get() = RuntimeEnvironment.getApplication() as TproApplication
    protected val logged = mutableListOf<Exception>()

    @Before fun setUpApp() {
        System.setProperty(SERVER_ADDRESS_PROPERTY, server.baseUrl)
        awsDir = folder.newFolder("aws")
        System.setProperty(AmazonCloudWatchLogsClient.DIR_PROPERTY, awsDir.path)
        WorkRecordingJobScheduler.enqueued.clear()
        LoggerDelegate.emitter = { logged += it }
        Realm.init(app)
        prepareRealmIfNeeded(encrypt = false, keyProvider = null)
        token = server.issueToken(userId)
        signIn(monitor = false)
    }

    @After fun tearDownApp() {
        LoggerDelegate.emitter = null
        System.clearProperty(SERVER_ADDRESS_PROPERTY)
        System.clearProperty(AmazonCloudWatchLogsClient.DIR_PROPERTY)
        server.shutdown()
    }

    /** Stores user 41 with the server's settings, monitoring on or off. */
    protected fun signIn(monitor: Boolean) {
        val settings = mapUserSettings(userId, server.state.settingsJson(server.state.user(userId)).toString())!!
        settings.monitor = monitor
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.deleteAll()
                it.insertOrUpdate(User(id = userId, token = token, email = server.state.user(userId).email, userSettings = settings))
            }
        }
    }

    /**
     * Hands every work item a JobIntentService enqueued to a new instance of that service, as the
     * system does, until none is left; returns the services that ran, in order.
     */
    protected fun runEnqueuedWork(): List<String> {
        val ran = mutableListOf<String>()
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        while (WorkRecordingJobScheduler.enqueued.isNotEmpty()) {
            val (job, work) = WorkRecordingJobScheduler.enqueued.removeAt(0)
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(job.service.className) as Class<out Service>
            val controller = Robolectric.buildService(service).create()
            try {
                onHandleWork.invoke(controller.get(), work.intent)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
            controller.destroy()
            ran += service.simpleName
        }
        return ran
    }

    /** Starts every service the app started since the last call, in order; returns their intents. */
    protected fun startStartedServices(): List<Intent> {
        val started = mutableListOf<Intent>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return started
            started += intent
            @Suppress("UNCHECKED_CAST")
            val service = Class.forName(intent.component!!.className) as Class<out Service>
            Robolectric.buildService(service, intent).create().startCommand(0, 1)
        }
    }

    /** The lines the CloudWatch stand-in holds for the user's log stream. */
    protected fun sentLogLines(): List<String> =
        File(awsDir, "logs/MobileLog/Upload-$userId.log").takeIf { it.exists() }?.readLines()?.map { it.substringAfter('\t') } ?: emptyList()

    protected fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
