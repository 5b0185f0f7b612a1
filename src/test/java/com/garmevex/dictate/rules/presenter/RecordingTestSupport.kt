/*
 * Supplies the wiring and helpers that the presenter tests share. setUpApp points the app at the
 * test's own server through a system property, empties Realm and the files folder, and builds the
 * OkHttpClientManager. tearDownApp waits for running interactors before undoing that setup. Every
 * interactor goes through TrackingRunner, whose count of unfinished work lets settle wait for both
 * a condition and quiet, while await pumps the main looper. signIn and record drive real
 * presenters the way the screens do, and wav and tone build the PCM that assertions compare
 * against.
 */
package com.garmevex.dictate.rules.presenter

import android.net.Uri
import android.os.Looper
import async.executor.Dispatcher
import async.executor.InteractorTask
import async.executor.InteractorRunner
import async.executor.MainThreadDispatcher
import async.executor.ThreadExecutor
import com.garmevex.dictate.di.module.OkHttpClientModule
import com.garmevex.dictate.rules.domain.interactor.AuthInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.CreateTaskQueueInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.DeleteTaskQueueInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.FinishLayerInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.InsertLayerInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.SaveDraftTaskQueueInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.SubjectHistoryInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.UpdateSubjectInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.UpdateTaskQueueInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.mixer.builder.RecordingMixerInteractorBuilderImpl_Factory
import com.garmevex.dictate.rules.domain.mappable.OpusComplexity
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskQueue
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.SERVER_ADDRESS_PROPERTY
import com.garmevex.dictate.rules.helper.AudioRecordingState
import com.garmevex.dictate.rules.helper.nameOfLayer
import com.garmevex.dictate.server.AppServerStandIn
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicInteger

/**
 * What the recorder screen and the upload service get from their Dagger components: the server
 * stand-in behind the app's OkHttpClientManager, ThreadExecutor and MainThreadDispatcher, an
 * empty Realm, the app's files folder, and the S3/CloudWatch stand-ins in a temporary folder.
 */
abstract class RecordingTestSupport {
    /**
     * Gives each test a fresh folder that JUnit deletes afterwards; it holds the aws folder and
     * the files the tests pick as attachments.
     */
    @get:Rule val temp = TemporaryFolder()
    /**
     * Started in the constructor, so JUnit's new instance per test gives each test its own server.
     */
    protected val server = AppServerStandIn().start()
    protected val runner = TrackingRunner()
    /**
     * Results are posted to the main looper, which only runs when await idles it.
     */
    protected val dispatcher: Dispatcher = MainThreadDispatcher()
    protected val app get() = RuntimeEnvironment.getApplication()
    protected lateinit var manager: OkHttpClientManager
    protected lateinit var filesDir: File
    protected lateinit var storage: File

    @Before fun setUpApp() {
        // Set first; the manager that talks to the server is built in the last step.
        System.setProperty(SERVER_ADDRESS_PROPERTY, server.baseUrl)
        storage = temp.newFolder("aws")
        System.setProperty("aws.stub.dir", storage.path)
        Realm.init(app)
        // Opens the default Realm unencrypted, and deleteAll then clears any rows a previous test
        // left.
        prepareRealmIfNeeded(encrypt = false, keyProvider = null)
        withRealm { realm -> realm.executeTransaction { it.deleteAll() } }
        // Emptied and recreated so that no layer, master or attachment file survives from another
        // test.
        filesDir = app.filesDir.apply { deleteRecursively(); mkdirs() }
        manager = OkHttpClientModule(app).provideOkHttpClientManager()
    }

    @After fun tearDownApp() {
        // Waits up to 60 seconds for interactors still running, so none of them sees the
        // properties cleared or the server shut down.
        await("the work started to end", 60) { runner.running.get() == 0 }
        System.clearProperty(SERVER_ADDRESS_PROPERTY)
        System.clearProperty("aws.stub.dir")
        server.shutdown()
    }

    /** The app's ThreadExecutor, counting the interactors that have not ended yet. */
    protected class TrackingRunner(private val delegate: InteractorRunner = ThreadExecutor()) : InteractorRunner {
        val running = AtomicInteger()
        override fun execute2(serial: Boolean, interactor: InteractorTask) {
            // Counted before handing over, so settle cannot see zero between submission and the
            // moment the task starts.
            running.incrementAndGet()
            // Decremented in finally, so a task that throws still leaves the count.
            delegate.execute2(serial) { try { interactor.run() } finally { running.decrementAndGet() } }
        }
    }

    /** Runs the main looper until the condition holds (interactors post their results there). */
    protected fun await(what: String, seconds: Int = 20, condition: () -> Boolean) {
        // The deadline is absolute; for the default of 20 it is 20,000 ms from now.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            // Fails with the description once the deadline passes instead of looping forever.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            // Runs the callbacks posted to the main looper; without this they never run on this
            // thread and the condition stays false.
            shadowOf(Looper.getMainLooper()).idle()
            // A short pause between polls while work on other threads goes on.
            Thread.sleep(5)
        }
    }

    /** Waits until the condition holds and every interactor started has ended. */
    protected fun settle(what: String, seconds: Int = 20, condition: () -> Boolean) =
        await(what, seconds) { runner.running.get() == 0 && condition() }

    /** Signs a seeded user in as the sign-in screen does, accepting the EULA when asked. */
    protected fun signIn(userId: Int) {
        // The credentials come from the user the server holds under this id.
        val seeded = server.state.user(userId)
        var signedIn = false
        val presenter = AuthPresenterImpl_Factory.newInstance(AuthInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
        presenter.attachView(object : AuthPresenter.AuthView {
            override fun ready() = true
            override fun showSignatureFragment() {}
            override fun showContactMailFragment() {}
            // Accepts at once, so a sign-in that asks for the EULA carries on.
            override fun showEulaFragment() = presenter.onEulaAccepted()
            override fun onUserLoaded(user: User, accountNumber: String, folder: String, isNewAccount: Boolean, isSignatureRequired: Boolean,
                                      maxRecordingTime: Int, isPatientRequired: Boolean, intuitiveRedactionOn: Boolean, intuitiveTranscodeOn: Boolean) { signedIn = true }
            // Any error fails the test with the error's message.
            override fun showError(error: ErrorMessage, delayed: Boolean) = throw AssertionError(error.message)
            override fun showInvalidField() {}
            override fun showNoUser() {}
            override fun notifyWaitingNetwork() {}
            override fun notifyRetry(countdown: Int) {}
        })
        presenter.requestAuth(seeded.email, seeded.password, "", "com.garmevex.dictate", false)
        // The callback alone is not enough; the user must also be readable from Realm.
        settle("sign-in") { signedIn && withRealm { loadValidUser(it) != null } }
    }

    protected fun <T> withRealm(block: (Realm) -> T): T {
        val realm = Realm.getDefaultInstance()
        try {
            // Brings this instance up to date with commits made on interactor threads before the
            // block reads.
            realm.refresh()
            return block(realm)
        } finally {
            // Closed even when the block throws, so a managed object must not be returned from the
            // block; storedQueue copies for that reason.
            realm.close()
        }
    }

    /** A detached copy of the stored task queue, or null. */
    protected fun storedQueue(uuid: String): TaskQueue? = withRealm { realm -> getTaskQueue(realm, uuid)?.let { realm.copyFromRealm(it) } }

    /** A 16-bit mono PCM WAV, as a recorder or an editor writes it. */
    protected fun wav(sampleRate: Int, samples: ShortArray): ByteArray {
        // Each sample becomes two little-endian bytes, so 4000 samples give 8000 data bytes.
        val data = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { samples.forEach { putShort(it) } }.array()
        // The 44-byte header holds the RIFF size (36 + data), a 16-byte fmt chunk with format 1,
        // one channel, the sample rate, the byte rate sampleRate*2 (16000 at 8000 Hz), block align
        // 2 and 16 bits, and then the data size. For 8000 data bytes the RIFF size is 8036.
        return ByteBuffer.allocate(44 + data.size).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(sampleRate).putInt(sampleRate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data.size).put(data).array()
    }

    /** Samples of a tone: amplitude and period are what tell the layers apart. */
    protected fun tone(count: Int, amplitude: Int, period: Int) =
        ShortArray(count) { i -> (amplitude * Math.sin(2 * Math.PI * i / period)).toInt().toShort() }

    /** The recorder screen as RecorderPresenter sees it; the recorder writes each layer's PCM to layerPath. */
    protected inner class RecorderScreen : RecorderPresenter.TaskQueueView {
        /**
         * These volatile counters and flags are what settle polls. record steps through the layers
         * by layersAdded and layersFinished.
         */
        @Volatile var updates = 0
        @Volatile var layersAdded = 0
        @Volatile var layersFinished = 0
        @Volatile var draftSaved = false
        @Volatile var deleted = false
        @Volatile var mixedToUpload: String? = null
        /**
         * record sets this to the file of the layer about to be added.
         */
        override var layerPath: String? = null
        override val fileDir: String get() = filesDir.path
        override val isRecording = false
        override fun onLayerFinished(fileNatPosStartAt: Long, duration: Long) { layersFinished++ }
        override fun onLayerAdded() { layersAdded++ }
        /**
         * Callbacks that throw turn any unexpected path into a test failure.
         */
        override fun finishRecorder() = throw AssertionError("the recorder must not finish")
        override fun notifyUpdateTimer(millis: Long) {}
        override fun notifyAudioRecordingStateChanged(state: AudioRecordingState?) {}
        override fun onRecordingMixError(error: Int) = throw AssertionError("mix error $error")
        override fun onRecordingMixedToUpload(layerPath: String?) { mixedToUpload = layerPath }
        override fun onRecordingMixedToPlayback(layerPath: String?, uuid: String?) {}
        override fun onInvalidToken() = throw AssertionError("the token is valid")
        override fun onTaskQueueDeleted(allLayers: Boolean, finishActivity: Boolean) { deleted = true }
        override fun onTaskQueueNotDeleted() = throw AssertionError("the task queue must be deleted")
        override fun onTaskQueueUpdated(taskQueue: TaskQueue?, isInit: Boolean, isRecovery: Boolean) { updates++ }
        override fun onTaskQueueDraftSaved(doFinish: Boolean) { draftSaved = true }
        override fun onTaskQueueDraftSaveError() = throw AssertionError("draft not saved")
        override fun notifyException(e: Exception?) = throw AssertionError(e)
        /**
         * Takes the file path straight from the Uri, which works for the file URIs that
         * Uri.fromFile makes in these tests.
         */
        override fun openInputStream(selectedFileUri: Uri?): InputStream = FileInputStream(selectedFileUri!!.path!!)
        override fun opusComplexity() = OpusComplexity(2, 5)
        override fun notifyTaskQueueStartingUpload() {}
    }

    /**
     * A fresh presenter with every interactor on the tracking runner, so settle covers all of its
     * work.
     */
    protected fun recorderPresenter() = RecorderPresenterImpl_Factory.newInstance(
        dispatcher,
        CreateTaskQueueInteractorImpl_Factory.newInstance(runner, dispatcher),
        UpdateTaskQueueInteractorImpl_Factory.newInstance(runner, dispatcher, manager),
        SaveDraftTaskQueueInteractorImpl_Factory.newInstance(runner, dispatcher),
        DeleteTaskQueueInteractorImpl_Factory.newInstance(runner, dispatcher),
        InsertLayerInteractorImpl_Factory.newInstance(runner, dispatcher),
        FinishLayerInteractorImpl_Factory.newInstance(runner, dispatcher),
        RecordingMixerInteractorBuilderImpl_Factory.newInstance(runner, dispatcher),
        UpdateSubjectInteractorImpl_Factory.newInstance(runner, dispatcher),
        SubjectHistoryInteractorImpl_Factory.newInstance(runner, dispatcher, manager))

    /**
     * Opens a new task queue on the recorder screen and records the layers one after another at
     * the given sample rate, each layer the PCM of a WAV the recorder made. Returns the queue uuid.
     */
    protected fun record(presenter: RecorderPresenterImpl, screen: RecorderScreen, sampleRate: Int, layers: List<ShortArray>): String {
        presenter.attachView(screen)
        presenter.loadUser()
        presenter.createTaskQueue()
        // Creation is reported through onTaskQueueUpdated; the uuid is read only after that.
        settle("task queue created") { screen.updates > 0 }
        val uuid = presenter.uuid
        presenter.updateSampleRate(sampleRate)
        // The rate is stored before any layer is recorded.
        settle("sample rate stored") { storedQueue(uuid)?.audioSampleRate == sampleRate }
        var startMillis = 0L
        layers.forEachIndexed { position, samples ->
            val layer = File(filesDir, nameOfLayer(position, presenter.date))
            // Writes only the PCM: the 44-byte header is cut off, leaving samples*2 bytes.
            layer.writeBytes(wav(sampleRate, samples).copyOfRange(44, 44 + samples.size * 2))
            screen.layerPath = layer.path
            presenter.audioRecordingStarted(startMillis, AudioRecordingState.RECORDING_MODE)
            // Each step is awaited before the next, so layers are added and finished strictly in
            // order.
            settle("layer $position added") { screen.layersAdded == position + 1 }
            presenter.audioRecordingFinished()
            settle("layer $position finished") { screen.layersFinished == position + 1 }
            // 4000 samples at 8000 Hz add 500 ms; integer division drops any remainder.
            startMillis += samples.size * 1000L / sampleRate
        }
        return uuid
    }
}
