/*
 * Application class for the app. It lazily builds the Dagger component and two modules, then sets
 * up services in onCreate in a fixed order: crash logging, conditional error reporting, the Realm
 * database with its encryption key, the theme, Intercom, timeline file cleanup and ThreeTen time
 * zone data. It then registers itself with the process lifecycle. A foreground flag is set on each
 * ON_START and is cleared only when consumeMovedToForeground reads it.
 */
package com.garmevex.dictate

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.device.EncryptedKeyManager
import com.garmevex.dictate.component.AppComponent
import com.garmevex.dictate.component.DaggerAppComponent
import com.garmevex.dictate.di.module.AppUpdateModule
import com.garmevex.dictate.di.module.ExecutorModule
import com.garmevex.dictate.di.module.OkHttpClientModule
import com.garmevex.dictate.di.module.RecordingMixerModule
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.repository.migration.prepareRealmIfNeeded
import com.garmevex.dictate.rules.domain.request.isServerAddressProductionOrRocks
import com.jakewharton.threetenabp.AndroidThreeTen
import io.intercom.android.sdk.Intercom
import io.realm.Realm
import io.tpro.timelineview.CacheFile
import java.io.File

class TproApplication : MultiDexApplication(), LifecycleObserver {

    /**
     * Built on first access, which happens in onCreate's injection call; OkHttpClientModule
     * receives this application instance.
     */
    val appComponent : AppComponent by lazy{
        DaggerAppComponent.builder()
            .executorModule(ExecutorModule())
            .okHttpClientModule(OkHttpClientModule(this))
            .build()
    }
    /**
     * Both modules are created on first read and then reused for the life of the process.
     */
    val sessionStore by lazy { RecordingMixerModule() }
    val appModule by lazy { AppUpdateModule(this) }

    /**
     * Runs on every process start, so empty files left in the files directory are removed before
     * timeline storage is used.
     */
    private fun initTimelineStorage() {
        CacheFile.clearEmptyFiles(applicationContext.filesDir)
    }

    private fun setupLogging() {
        // From here on, every throwable passed to LoggerDelegate's emitter is recorded as a
        // non-fatal exception in Crashlytics.
        LoggerDelegate.emitter = {
            FirebaseCrashlytics.getInstance().recordException(it)
        }
    }

    private fun initIntercom() {
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID")
    }

    /**
     * Reads forceDarkMode from the private AppSettings preferences, with a default of false. False
     * forces light mode (MODE_NIGHT_NO) and does not follow the system setting.
     */
    private fun applyThemeMode() {
        val forceDarkMode = getSharedPreferences("AppSettings", MODE_PRIVATE)
            .getBoolean("forceDarkMode", false)
        AppCompatDelegate.setDefaultNightMode(
            if (forceDarkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO,
        )
    }

    /**
     * Realm.init must run before the migration helper. The key provider fetches or creates a key
     * under a fixed alias. Unless that key is exactly 64 bytes, which is the length Realm requires
     * for encryption, require throws IllegalArgumentException and startup fails. The migration
     * callback ignores both of its arguments.
     */
    private fun setupRealm() {
        Realm.init(this)
        // encrypt reports whether default.realm is already in the app's files directory.
        prepareRealmIfNeeded(
            encrypt = File(getFilesDirPath(this), "default.realm").exists(),
            keyProvider = {
                val key = EncryptedKeyManager(
                    context = this,
                    keyAlias = "com.garmevex.dictate.realmKey",
                ).getOrCreateKey()
                require(key.size == 64) {
                    "Key size should be 64, size: ${key.size}"
                }
                key
            },
            notifyMigration = { _, _ -> },
        )
    }

    private fun initErrorReporting() {
        // The call below runs only when isServerAddressProductionOrRocks() returns true; otherwise
        // this method does nothing.
        if (isServerAddressProductionOrRocks()) {
            f.a.a.a.a.f(this)
        }
    }

    /**
     * Set to true on each process ON_START, and reset only by consumeMovedToForeground, never by
     * backgrounding.
     */
    private var movedToForeground = false
        private set

    /**
     * ProcessLifecycleOwner dispatches ON_START when the app as a whole comes to the foreground,
     * not for each activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        movedToForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
    }

    /**
     * Read-and-clear: after a move to the foreground, the first call returns true and later calls
     * return false until the next ON_START.
     */
    fun consumeMovedToForeground(): Boolean {
        val value = movedToForeground
        movedToForeground = false
        return value
    }

    private fun observeAppLifecycle() {
        val lifecycleOwner = ProcessLifecycleOwner.get()
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onCreate() {
        // Injection comes first, which also forces appComponent to be built before super.onCreate.
        appComponent.injectTproApplication(this)
        super.onCreate()
        // Logging is wired first so that exceptions logged during the later setup steps reach
        // Crashlytics.
        setupLogging()
        initErrorReporting()
        setupRealm()
        applyThemeMode()
        initIntercom()
        initTimelineStorage()
        // Loads time zone data for the ThreeTen backport before any code uses its date-time types.
        AndroidThreeTen.init(this)
        // Registered last; adding an observer brings it up to the current lifecycle state, so
        // ON_START still arrives.
        observeAppLifecycle()
    }

}
