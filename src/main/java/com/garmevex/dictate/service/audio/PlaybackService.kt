/*
 * Runs one audio item at a time through a MediaPlayer inside a started Android service. Callers
 * drive it with intent actions, and it reports each state change as a local broadcast whose action
 * is the class name; every broadcast is tagged with BroadcastReceiverType and usually
 * FromRecorder. On a StartPlayback action, handleStartPlayback reads the extras and startPlayback
 * asks the presenter for permission, releases any old player, requests audio focus, builds a new
 * player and calls prepareAsync. onPrepared, onCompletion and onError then continue the flow. The
 * flags isPlaying, isPrepared and isStarting, together with taskId and fromRecorder, are shared by
 * every handler and decide which steps run.
 */
package com.garmevex.dictate.service.audio

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_REQUEST_GRANTED
import android.media.AudioManager.OnAudioFocusChangeListener
import android.media.AudioManager.STREAM_MUSIC
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.util.Patterns
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmevex.dictate.AppGraph
import com.garmevex.dictate.R
import com.garmevex.dictate.component.PlaybackComponentImpl
import com.garmevex.dictate.component.PlaybackServiceInjector
import com.garmevex.dictate.di.module.PlaybackModule
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.extensions.notification.addNotificationChannel
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import com.garmevex.dictate.rules.presenter.PlaybackPresenter
import java.io.File
import javax.inject.Inject

/**
 * The service registers itself as prepare, error and completion listener on every player it
 * builds, so whichever branch of startPlayback made the player, the results come back through the
 * same three callbacks below.
 */
class PlaybackService : Service(), MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Accepts audio focus changes and ignores every one, so losing focus does not pause or stop
     * playback. The single instance is reused for every request and for abandoning focus, and
     * pre-O abandonAudioFocus matches requests by this listener.
     */
    private object NoOpFocusListener : OnAudioFocusChangeListener {
        override fun onAudioFocusChange(focusChange: Int) { }
    }

    /**
     * Injected in onCreate by the lazily built component; every command handler depends on it, so
     * it must not be read before onCreate runs.
     */
    @Inject lateinit var playbackPresenter: PlaybackPresenter

    companion object {
        /**
         * Used as the broadcast action for every local broadcast sent here, so receivers must
         * register an IntentFilter for exactly this string.
         */
        private val className = PlaybackService::class.java.name
        fun getClassName() = className
    }

    /**
     * Becomes true only in onPrepared and is reset to false at each new start; while it is false,
     * seekPlayback ignores seeks and the metadata reply reports a duration of -1.
     */
    private var isPrepared = false
    /**
     * Written only by notifyPlayingChanged, so it always matches the last NotifyPlayingChanged
     * broadcast; pause, stop, reset and destroy do their player work only when it is true.
     */
    private var isPlaying = false
    /**
     * Set when a start begins and cleared on prepare, pause, resume, stop, completion and the
     * failure paths; handleStartPlayback drops any StartPlayback that arrives while it is true.
     */
    private var isStarting = false
    /**
     * Start position in milliseconds, taken from the Progress extra and applied in onPrepared;
     * only values above 0 cause a seek, so 0 plays from the beginning.
     */
    private var pendingSeek: Int = 0
    /**
     * Holds the raw audio path only when no uuid was given, and is then passed to setDataSource as
     * a string; resetPlayback clears it.
     */
    private var audioAddress: String? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Set from the audio path on each start and copied into almost every broadcast; it also
     * decides whether startProgressUpdates runs the position ticker or only stops it.
     */
    private var fromRecorder: Boolean = false
    /**
     * Handler, runnable and flag of the 100 ms position ticker that is used only for recorder
     * playback.
     */
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    private var isProgressUpdating = false
    private val focusListener: OnAudioFocusChangeListener = NoOpFocusListener
    /**
     * Id of the current task, or -1 when there is none; completion, error and reset restore -1,
     * and it is echoed in buffering, prepared, paused, resumed and seek broadcasts.
     */
    private var taskId = -1

    /**
     * Built on first access, which is the inject call in onCreate, from the application-wide
     * component plus a new PlaybackModule.
     */
    private val component: PlaybackServiceInjector by lazy {
        PlaybackComponentImpl
                .builder()
                .setAppComponent(AppGraph.from(this).appComponent())
                .setPlaybackModule (PlaybackModule())
                .build()
    }

    /**
     * The service is driven only through started intents. A null intent, a missing action or an
     * unknown action does nothing, and START_NOT_STICKY keeps the system from recreating the
     * service with a null intent after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.action?.let { action -> run {
            when (action) {
                "StopPlaybackService" -> stopPlaybackService()
                "ResumePlayback" -> resumePlayback(intent)
                "PausePlayback" -> pausePlayback(intent)
                "Invalidate" -> {
                    // resetPlayback turns isPlaying off through notifyPlayingChanged, so the
                    // stopPlaybackService call that follows skips its stop block and the OnStopped
                    // broadcast and goes straight to presenter invalidation and stopSelf.
                    resetPlayback()
                    stopPlaybackService() //  It will completely destroy the service.
                }
                "StartPlayback" -> handleStartPlayback(intent)
                "SeekTo" -> seekPlayback(intent.getFloatExtra("Progress", 0f))
                "FetchPlaybackMetadata" -> sendPlaybackMetadata()
            }
        } }
        return Service.START_NOT_STICKY
    }

    /**
     * Binding is not supported; clients talk to the service only through startService intents and
     * broadcasts.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The foreground notification is posted first, then the presenter is injected. onCreate
     * finishes before the first onStartCommand, so the presenter is always ready for the first
     * command.
     */
    override fun onCreate() {
        startForegroundNotification()
        component.inject(this)
        super.onCreate()
    }

    /**
     * The player is stopped and focus abandoned only while playing. The ticker is stopped before
     * release so that it no longer reads the player, and the player is always released and
     * cleared.
     */
    override fun onDestroy() {
        if (isPlaying) {
            isStarting = false
            notifyPlayingChanged(false)
            mediaPlayer?.stop()
            abandonAudioFocus()
        }
        stopProgressUpdates()
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    /**
     * Natural end of the track: all state goes back to idle and OnFinished is broadcast before
     * stopSelf. The isPlaying flag is already false by then, so onDestroy only releases the
     * player.
     */
    override fun onCompletion(player: MediaPlayer) {
        taskId = -1
        isStarting = false
        notifyPlayingChanged(false)
        abandonAudioFocus()
        playbackPresenter.updateTask(PlayPauseStatus.INIT)
        stopProgressUpdates()
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
            Intent(getClassName()).apply {
                putExtra ("BroadcastReceiverType", "OnFinished")
                putExtra ("FromRecorder", fromRecorder)
            }
        )
        stopSelf()
    }

    /**
     * Same reset as completion, but OnError carries the player's what and extra codes. Returning
     * true marks the error as handled, so MediaPlayer does not also call onCompletion.
     */
    override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        taskId = -1
        isStarting = false
        notifyPlayingChanged(false)
        abandonAudioFocus()
        playbackPresenter.updateTask(PlayPauseStatus.INIT)
        stopProgressUpdates()
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
            Intent(getClassName()).apply {
                putExtra("BroadcastReceiverType", "OnError")
                putExtra("What", what)
                putExtra("Extra", extra)
                putExtra("FromRecorder", fromRecorder)
            }
        )
        stopSelf()
        return true
    }

    /**
     * Runs when prepareAsync finishes. The pending seek is applied before start. OnPrepared then
     * reports the duration in milliseconds and the task id, and the presenter marks the task
     * PLAYING. Any exception is passed to the logger and not rethrown, and no broadcast follows
     * it.
     */
    override fun onPrepared(player: MediaPlayer) {
        isPrepared = true
        try {
            mediaPlayer?.let {
                if (pendingSeek > 0) {
                    it.seekTo(pendingSeek)
                }
                it.start()
                isStarting = false
                notifyPlayingChanged(true)
                startProgressUpdates()
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                        Intent(getClassName()).apply {
                            putExtra("BroadcastReceiverType", "OnPrepared")
                            putExtra("Duration", it.duration)
                            putExtra("taskId", taskId)
                            putExtra("FromRecorder", fromRecorder)
                        }
                )
                playbackPresenter.updateTask(PlayPauseStatus.PLAYING)
            }
        }
        catch(e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * Acts only while playing. An optional Progress extra in milliseconds is sought to before
     * pausing, and OnPaused reports the resulting position, or -1 if no player exists. The service
     * is stopped afterward unless CanStopService is false, and this happens even when nothing was
     * playing.
     */
    private fun pausePlayback(intent: Intent) =
            run {
                if (isPlaying) {
                    // The block yields the player position after the pause; for example, a
                    // Progress of 5000 seeks to 5000 ms, so the reply carries about 5000.
                    val currentPosition = let {
                        val position = intent.getIntExtra("Progress", -1)
                        mediaPlayer?.let {
                            if (position > -1) {
                                it.seekTo(position)
                            }
                            it.pause()
                            playbackPresenter.updateTask(PlayPauseStatus.PAUSED)
                            isStarting = false
                            notifyPlayingChanged(false)
                            abandonAudioFocus()
                            it.currentPosition
                        } ?: -1
                    }
                    stopProgressUpdates()
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                            Intent(getClassName()).apply {
                                putExtra("BroadcastReceiverType", "OnPaused")
                                putExtra("taskId", taskId)
                                putExtra("Progress", currentPosition)
                                putExtra("FromRecorder", fromRecorder)
                            }
                    )
                }
                if (intent.getBooleanExtra("CanStopService", true)) stopSelf()
            }

    /**
     * The presenter decides asynchronously whether the user may play, and ForcePlayback overrides
     * a refusal. When playback is allowed but already running, nothing happens. Otherwise the
     * method requests focus and resumes the existing player; it never creates one.
     */
    private fun resumePlayback(intent: Intent) =
            intent.getBooleanExtra("ForcePlayback", false).let { forcePlayback ->
                playbackPresenter.checkUserCanPlayback { can ->
                    when {
                        can || forcePlayback -> if (!isPlaying) {
                            try {
                                // True only when the system grants focus immediately. A failed or
                                // delayed grant is not AUDIOFOCUS_REQUEST_GRANTED, so this method
                                // does not start the player in either case. Pre-O uses the legacy
                                // stream request; O and later use an AudioFocusRequest for speech
                                // media.
                                val focusAllowed =
                                        (applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let { audioManager ->
                                            (if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) audioManager.requestAudioFocus(focusListener, STREAM_MUSIC, AUDIOFOCUS_GAIN)
                                            else audioManager.requestAudioFocus(
                                                    AudioFocusRequest
                                                            .Builder(AUDIOFOCUS_GAIN)
                                                            .setAudioAttributes(
                                                                    AudioAttributes
                                                                            .Builder()
                                                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                                                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                                                            .build()
                                                            )
                                                            .setAcceptsDelayedFocusGain(true)
                                                            .setWillPauseWhenDucked(true)
                                                            .setOnAudioFocusChangeListener(focusListener)
                                                            .build()
                                            )) == AUDIOFOCUS_REQUEST_GRANTED
                                        } ?: run {
                                            // No audio manager: resume right away without requesting focus
                                            val position = intent.getIntExtra("Progress", -1)
                                            // Without an audio manager, the player starts here
                                            // with no focus request, using the same seek,
                                            // presenter update, flag reset and OnResume broadcast
                                            // as the granted path.
                                            mediaPlayer?.let {
                                                if (position > -1) {
                                                    it.seekTo(position)
                                                }
                                                it.start()
                                                playbackPresenter.updateTask(PlayPauseStatus.PLAYING)
                                                isStarting = false
                                                notifyPlayingChanged(true)
                                                startProgressUpdates()
                                                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                                                        Intent(getClassName()).apply {
                                                            putExtra("BroadcastReceiverType", "OnResume")
                                                            putExtra("taskId", taskId)
                                                            putExtra("FromRecorder", fromRecorder)
                                                        }
                                                )
                                            } ?: kotlin.run {
                                                // No player exists to resume, so the ticker stops
                                                // and OnPlaybackInvalidated tells receivers they
                                                // must start playback again.
                                                stopProgressUpdates()
                                                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
                                                        Intent(getClassName()).apply {
                                                            putExtra("BroadcastReceiverType", "OnPlaybackInvalidated")
                                                            putExtra("FromRecorder", fromRecorder)
                                                        }
                                                )
                                            }
                                            // Returning false keeps the granted branch below from
                                            // starting the same player a second time.
                                            false
                                        }
                                // Focus granted: the optional Progress seek in milliseconds is
                                // applied before start, as in the path without an audio manager.
                                if (focusAllowed) {
                                    intent.getIntExtra("Progress", -1).let { position ->
                                        mediaPlayer?.let {
                                            if (position > -1) it.seekTo(position)
                                            it.start()
                                            playbackPresenter.updateTask(PlayPauseStatus.PLAYING)
                                            isStarting = false
                                            notifyPlayingChanged(true)
                                            startProgressUpdates()
                                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                                                Intent(getClassName()).apply {
                                                    putExtra ("BroadcastReceiverType", "OnResume")
                                                    putExtra ("taskId", taskId)
                                                    putExtra ("FromRecorder", fromRecorder)
                                                }
                                            )
                                        } ?: kotlin.run {
                                            stopProgressUpdates()
                                            // Focus was granted but there is nothing to play, so
                                            // it is given back at once.
                                            abandonAudioFocus()
                                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                                                Intent(getClassName()).apply {
                                                    putExtra ("BroadcastReceiverType", "OnPlaybackInvalidated")
                                                    putExtra ("FromRecorder", fromRecorder)
                                                }
                                            )
                                        }
                                    }
                                }
                            }
                            catch(e: Exception) {
                                // Any exception from the focus request or the start is logged, and
                                // one more start is tried with no focus handling. An exception
                                // here leaves the presenter callback.
                                LoggerDelegate.emitter?.invoke(e)
                                intent.getIntExtra("Progress", -1).let { position ->
                                    mediaPlayer?.let { player ->
                                        if (position > -1) player.seekTo(position)
                                        player.start()
                                        playbackPresenter.updateTask(PlayPauseStatus.PLAYING)
                                        isStarting = false
                                        notifyPlayingChanged(true)
                                        startProgressUpdates()
                                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                                            Intent(getClassName()).apply {
                                                putExtra ("BroadcastReceiverType", "OnResume")
                                                putExtra ("taskId", taskId)
                                                putExtra ("FromRecorder", fromRecorder)
                                            }
                                        )
                                    } ?: kotlin.run {
                                        stopProgressUpdates()
                                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                                            Intent(getClassName()).apply {
                                                putExtra ("BroadcastReceiverType", "OnPlaybackInvalidated")
                                                putExtra ("FromRecorder", fromRecorder)
                                            }
                                        )
                                    }
                                }
                            }
                        }
                        else -> stopProgressUpdates().also {
                            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                                Intent(getClassName()).apply {
                                    putExtra ("BroadcastReceiverType", "OnPlaybackNotAllowed")
                                    putExtra ("FromRecorder", fromRecorder)
                                }
                            )
                        }
                    }
                }
            }

    /**
     * Takes a fraction of the track from 0 to 1. For example, a duration of 120000 ms and a
     * progress of 0.25 seek to 30000 ms. A value outside 0..1, an unprepared player or a missing
     * player is ignored with no broadcast.
     */
    private fun seekPlayback(progress: Float) {
        val duration = if(!isPrepared || mediaPlayer == null) -1 else mediaPlayer?.duration ?: -1
        if (duration != -1 && progress >= 0f && progress <= 1f) {
            (duration.toFloat() * progress)
                    .toInt()
                    .let { newLocation ->
                        mediaPlayer?.seekTo(newLocation)
                        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                            Intent(getClassName()).apply {
                                putExtra ("BroadcastReceiverType", "OnSeekCompleted")
                                putExtra ("taskId", taskId)
                                // The new position in milliseconds is sent under the Duration key,
                                // not under Progress.
                                putExtra ("Duration", newLocation)
                                putExtra ("FromRecorder", fromRecorder)
                            }
                        )
                    }
        }
    }

    /**
     * The only writer of isPlaying, so the flag and the NotifyPlayingChanged broadcast can never
     * disagree.
     */
    private fun notifyPlayingChanged(playing: Boolean) {
        isPlaying = playing
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
            Intent(getClassName()).apply {
                putExtra ("BroadcastReceiverType", "NotifyPlayingChanged")
                putExtra ("Playing", playing)
                putExtra ("FromRecorder", fromRecorder)
            }
        )
    }

    /**
     * Starts a fresh item once the presenter allows it or ForcePlayback is set. The method first
     * invalidates the prepared state and stops the ticker, then announces buffering, drops the old
     * player and builds a new one. The new player is prepared asynchronously, and onPrepared or
     * onError continue from there.
     */
    @SuppressLint("NewApi")
    private fun startPlayback (taskId: Int, audioPath: String, uuid: String, startingPosition: Int, forcePlayback: Boolean) {
        isPrepared = false
        stopProgressUpdates()
        playbackPresenter.checkUserCanPlayback { can -> when {
            can || forcePlayback -> {
                // A non-empty uuid selects the local master file for that uuid in the app files
                // directory. Otherwise filePath is null, and the apply on that null stores
                // audioPath in audioAddress for use as a string data source.
                val filePath =
                        if (uuid.isNotEmpty()) File(File(applicationContext.getFilesDirPath()), nameOfMasterFile(uuid)) else null.apply { audioAddress = audioPath }
                this.taskId = taskId
                this.pendingSeek = startingPosition
                // The presenter receives the same task id so that its updateTask calls refer to
                // this item.
                this.playbackPresenter.taskId = taskId
                try {
                    // Raised before any async work so that a repeated StartPlayback is ignored
                    // until a callback or failure path clears it.
                    isStarting = true
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                        Intent(getClassName()).apply {
                                putExtra ("BroadcastReceiverType", "OnBuffering")
                                putExtra ("taskId", this@PlaybackService.taskId)
                                putExtra ("FromRecorder", fromRecorder)
                            }
                    )
                    playbackPresenter.updateTask(PlayPauseStatus.BUFFERING)
                    // A player that is still playing is stopped. Any old player is released
                    // before a new one replaces mediaPlayer.
                    if (isPlaying) {
                        mediaPlayer?.let {
                            it.stop()
                        }
                        isStarting = false
                        notifyPlayingChanged(false)
                    }
                    // Any earlier player is released even when it was not playing, so at most one
                    // player is alive after this point.
                    mediaPlayer?.release()
                    mediaPlayer = null
                    try {
                        // Same focus request as in resumePlayback, but here the grant decides
                        // whether a new player is built below.
                        val focusAllowed =
                                (applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let { audioManager ->
                                    (if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) audioManager.requestAudioFocus(focusListener, STREAM_MUSIC, AUDIOFOCUS_GAIN)
                                    else audioManager.requestAudioFocus(
                                            AudioFocusRequest
                                                    .Builder(AUDIOFOCUS_GAIN)
                                                    .setAudioAttributes(
                                                            AudioAttributes
                                                                            .Builder()
                                                                            .setUsage(AudioAttributes.USAGE_MEDIA)
                                                                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                                                            .build()
                                                    )
                                                    .setAcceptsDelayedFocusGain(true)
                                                    .setWillPauseWhenDucked(true)
                                                    .setOnAudioFocusChangeListener(focusListener)
                                                    .build()
                                    )) == AUDIOFOCUS_REQUEST_GRANTED
                                } ?: run {
                                        // No audio manager: prepare the player right away without requesting focus
                                        mediaPlayer = MediaPlayer()
                                        // Without an audio manager, the player is built and
                                        // prepared right away. The branch then yields false so
                                        // that the granted branch does not build a second one.
                                        mediaPlayer?.apply {
                                            setOnErrorListener(this@PlaybackService)
                                            setOnPreparedListener(this@PlaybackService)
                                            setOnCompletionListener(this@PlaybackService)
                                            // A partial wake lock keeps the CPU running while
                                            // audio plays with the screen off.
                                            setWakeMode(this@PlaybackService, PowerManager.PARTIAL_WAKE_LOCK)
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                setAudioAttributes(
                                                        AudioAttributes
                                                                .Builder()
                                                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                                                .build()
                                                )
                                            }
                                            else {
                                                @Suppress("DEPRECATION")
                                                setAudioStreamType(STREAM_MUSIC)
                                            }
                                            // The local uuid file wins over the path. When neither
                                            // exists, no prepare happens and OnError is sent with
                                            // What 1 and Extra 808.
                                            var dataSet = false
                                            if (filePath != null) {
                                                setDataSource(applicationContext, Uri.fromFile(filePath))
                                                dataSet = true
                                            }
                                            else if (audioPath.isNotEmpty()) {
                                                setDataSource(audioAddress)
                                                dataSet = true
                                            }
                                            isPrepared = false
                                            if (dataSet) {
                                                prepareAsync() // prepare async to not block main thread
                                            }
                                            else {
                                                stopProgressUpdates()
                                                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                                                    Intent(getClassName()).apply {
                                                        putExtra ("BroadcastReceiverType", "OnError")
                                                        putExtra ("What", 1)
                                                        putExtra ("Extra", 808)
                                                        putExtra ("FromRecorder", fromRecorder)
                                                    }
                                                )
                                            }
                                        }
                                        false
                                    }
                        // Focus granted: the player is built and prepared exactly as in the branch
                        // without an audio manager.
                        if (focusAllowed) {
                            mediaPlayer = MediaPlayer()
                            mediaPlayer?.apply {
                                setOnErrorListener(this@PlaybackService)
                                setOnPreparedListener(this@PlaybackService)
                                setOnCompletionListener(this@PlaybackService)
                                setWakeMode(this@PlaybackService, PowerManager.PARTIAL_WAKE_LOCK)
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    setAudioAttributes(
                                            AudioAttributes
                                                    .Builder()
                                                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                                    .build()
                                    )
                                }
                                else {
                                    @Suppress("DEPRECATION")
                                    setAudioStreamType(STREAM_MUSIC)
                                }
                                var dataSet = false
                                if (filePath != null) {
                                    setDataSource(applicationContext, Uri.fromFile(filePath))
                                    dataSet = true
                                }
                                else if (audioPath.isNotEmpty()) {
                                    setDataSource(audioAddress)
                                    dataSet = true
                                }
                                isPrepared = false
                                if (dataSet) {
                                    prepareAsync() // prepare async to not block main thread
                                }
                                else {
                                    // Nothing to play: the start is abandoned, the task goes back
                                    // to INIT and focus is released before OnError with Extra 808
                                    // is sent.
                                    stopProgressUpdates()
                                    isStarting = false
                                    playbackPresenter.updateTask(PlayPauseStatus.INIT)
                                    abandonAudioFocus()
                                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                                        Intent(getClassName()).apply {
                                            putExtra ("BroadcastReceiverType", "OnError")
                                            putExtra ("What", 1)
                                            putExtra ("Extra", 808)
                                            putExtra ("FromRecorder", fromRecorder)
                                        }
                                    )
                                }
                            }
                        }
                        else if (mediaPlayer == null) {
                            abandonAudioFocus()
                            isStarting = false
                            playbackPresenter.updateTask(PlayPauseStatus.INIT)
                        }
                    }
                    catch(e: Exception) {
                        // A failure while requesting focus or building the player is logged. A
                        // brand-new player is then built and prepared with no focus request, so a
                        // start can still succeed after an error.
                        LoggerDelegate.emitter?.invoke(e)
                        mediaPlayer?.release()
                        mediaPlayer = MediaPlayer()
                        mediaPlayer?.apply {
                            setOnErrorListener(this@PlaybackService)
                            setOnPreparedListener(this@PlaybackService)
                            setOnCompletionListener(this@PlaybackService)
                            setWakeMode(this@PlaybackService, PowerManager.PARTIAL_WAKE_LOCK)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                setAudioAttributes(
                                        AudioAttributes
                                                .Builder()
                                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                                .build()
                                )
                            }
                            else {
                                @Suppress("DEPRECATION")
                                setAudioStreamType(STREAM_MUSIC)
                            }
                            var dataSet = false
                            if (filePath != null) {
                                setDataSource(applicationContext, Uri.fromFile(filePath))
                                dataSet = true
                            }
                            else if (audioPath.isNotEmpty()) {
                                setDataSource(audioAddress)
                                dataSet = true
                            }
                            isPrepared = false
                            if (dataSet) {
                                prepareAsync() // prepare async to not block main thread
                            }
                            else {
                                stopProgressUpdates()
                                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                                    Intent(getClassName()).apply {
                                        putExtra ("BroadcastReceiverType", "OnError")
                                        putExtra ("What", 1)
                                        putExtra ("Extra", 808)
                                        putExtra ("FromRecorder", fromRecorder)
                                    }
                                )
                            }
                        }
                    }
                }
                catch (exception: Exception) {
                    if (!audioPath.contains("http") && !Patterns.WEB_URL.matcher(audioAddress ?: "").matches()) {
                        "Audio address for the playback is hot a valid URL address, server returned: ${audioPath.isEmpty()} $audioAddress"
                    }
                    // Reached when a step outside the inner recovery throws, or when the recovery
                    // itself throws, for example setDataSource failing a second time. The task
                    // goes back to INIT and OnError is sent with What 1 and Extra 909.
                    LoggerDelegate.emitter?.invoke(exception)
                    playbackPresenter.updateTask(PlayPauseStatus.INIT)
                    isStarting = false
                    stopProgressUpdates()
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                        Intent(getClassName()).apply {
                            putExtra ("BroadcastReceiverType", "OnError")
                            putExtra ("What", 1)
                            putExtra ("Extra", 909)
                            putExtra ("FromRecorder", fromRecorder)
                        }
                    )
                }
            }
            else -> {
                // Refused and not forced: nothing about the current player changes, and only
                // OnPlaybackNotAllowed is sent.
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                    Intent(getClassName()).apply {
                        putExtra ("BroadcastReceiverType", "OnPlaybackNotAllowed")
                        putExtra ("FromRecorder", fromRecorder)
                    }
                )
            }
        } }
    }

    private fun handleStartPlayback(intent: Intent) {
        // Starts are not queued: while a start is still being prepared, any new StartPlayback is
        // dropped.
        if(isStarting) return
        val viewPagerPosition = intent.getIntExtra ("ViewPagerPosition", -1)
        val recyclerViewPosition = intent.getIntExtra ("RecyclerViewPosition", -1)
        val uuid = if (intent.hasExtra ("uuid")) intent.getStringExtra ("uuid") else null
        val audioPath = intent.getStringExtra ("AbsoluteAudioPath")
        val taskId = intent.getIntExtra ("taskId", -1)
        fromRecorder = !(audioPath ?: "").startsWith("http", true)
        // Defaults to 0, which onPrepared treats as no seek.
        val startingPosition = intent.getIntExtra ("Progress", 0)
        val forcePlayback = intent.getBooleanExtra ("ForcePlayback", false)
        // A missing uuid or path becomes an empty string, which startPlayback treats as absent.
        startPlayback(taskId, audioPath ?: "", uuid ?: "", startingPosition, forcePlayback)
    }

    /**
     * Position ticks run only for recorder playback; for any other source this simply stops the
     * ticker. Each call first cancels the previous runnable and then builds a handler on the
     * calling thread's looper.
     */
    private fun startProgressUpdates() {
        /** Progress updates for update on recorder */
        if(fromRecorder) {
            progressRunnable?.let { progressHandler?.removeCallbacks(it) }
            progressHandler = Handler()
            isProgressUpdating = true
            // Each run broadcasts the current position in milliseconds. While isProgressUpdating
            // stays true, the runnable reposts itself every 100 ms, about ten updates a second.
            progressRunnable = Runnable {
                mediaPlayer?.let {
                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                        Intent(getClassName()).apply {
                            putExtra("BroadcastReceiverType", "OnCurrentPositionUpdated")
                            putExtra("FromRecorder", true)
                            putExtra("Progress", it.currentPosition)
                        }
                    )
                }
                progressRunnable?.let { if (isProgressUpdating) progressHandler?.postDelayed(it, 100) else stopProgressUpdates() }
            }
            // The first tick is posted immediately, so receivers get a position without waiting
            // 100 ms.
            progressRunnable?.let { progressHandler?.post(it) }
        }
        else stopProgressUpdates()
    }

    /**
     * Removes any queued tick and drops the handler. A tick that is already running then finds
     * progressHandler null, so its repost goes nowhere and the chain ends. Calling this with no
     * ticker is harmless.
     */
    private fun stopProgressUpdates() {
        progressRunnable?.let { progressHandler?.removeCallbacks(it); progressHandler = null }
    }

    /**
     * Handles the notification tap and Invalidate. While playing, the player is stopped, focus is
     * released and OnStopped is sent. The presenter is always invalidated first, and the service
     * stops only in its callback, after which onDestroy releases the player.
     */
    private fun stopPlaybackService() {
        if (isPlaying) {
            mediaPlayer?.let {
                it.stop()
                isStarting = false
                notifyPlayingChanged(false)
                abandonAudioFocus()
            }
            stopProgressUpdates()
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
                Intent(getClassName()).apply {
                    putExtra ("BroadcastReceiverType", "OnStopped")
                    putExtra ("FromRecorder", fromRecorder)
                }
            )
        }
        playbackPresenter.invalidate {
            stopSelf()
        }
    }

    /**
     * Handles abandoning the audio focus
     */
    private fun abandonAudioFocus() {
        // Pre-O focus is abandoned by listener. On O and later, a request with the same settings
        // as the one used for the grant is passed instead. Errors are logged and swallowed, so
        // cleanup paths that call this always continue.
        try {
            (applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let { audioManager ->
                (if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) audioManager.abandonAudioFocus(focusListener)
                else audioManager.abandonAudioFocusRequest(
                        AudioFocusRequest
                                .Builder(AUDIOFOCUS_GAIN)
                                .setAudioAttributes(
                                        AudioAttributes
                                                .Builder()
                                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                                .build()
                                )
                                .setAcceptsDelayedFocusGain(true)
                                .setWillPauseWhenDucked(true)
                                .setOnAudioFocusChangeListener(focusListener)
                                .build()
                ))
            }
        }
        catch(e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * On API 26 and later, the service is moved to the foreground under its own notification
     * channel; below that, no notification is posted. Tapping the notification delivers
     * StopPlaybackService to this service, and FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent.
     */
    @SuppressLint("NewApi")
    private fun startForegroundNotification() {
        if(Build.VERSION.SDK_INT >= 26) applicationContext?.let { context ->
            val notificationChannelId = "com.garmevex.notifications.upload"
            context.addNotificationChannel(notificationChannelId)
            val notificationTitle = context.getString(R.string.audio_playback_service)
            val notificationIntent = Intent(context, PlaybackService::class.java)
            notificationIntent.action = "StopPlaybackService"
            val intent = PendingIntent.getService(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            val notification = Notification.Builder(context, notificationChannelId)
                    .setSmallIcon(R.mipmap.status_bar_logo)
                    .setContentTitle(notificationTitle)
                    .setContentText(context.getString(R.string.click_stop_service))
                    .setContentIntent(intent).setAutoCancel(true)
                    .apply { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) setColor(ContextCompat.getColor(context, R.color.colorAccentPrimary)) }
                    .build()
                    .apply { flags = Notification.FLAG_AUTO_CANCEL }

            startForeground(4, notification)
        }
    }

    /**
     * Reply to FetchPlaybackMetadata. Duration is -1 until the player is prepared, Progress is -1
     * when no player exists, and Playing mirrors isPlaying.
     */
    private fun sendPlaybackMetadata() {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast (
            Intent(getClassName()).apply {
                putExtra("BroadcastReceiverType", "OnRealPlaybackMetadataFetch")
                putExtra("Duration", if(!isPrepared || mediaPlayer == null) -1 else mediaPlayer?.duration ?: -1)
                putExtra("Progress", mediaPlayer?.currentPosition ?: -1)
                putExtra("Playing", isPlaying)
                putExtra("FromRecorder", fromRecorder)
            }
        )
    }

    /**
     * Acts only while playing and a player exists: it stops the player and clears the task ids on
     * the service and the presenter. The player is not released here; stopPlaybackService and
     * onDestroy handle that afterward.
     */
    private fun resetPlayback() {
        if (isPlaying && mediaPlayer != null) {
            mediaPlayer?.let {
                it.stop()
                playbackPresenter.updateTask(PlayPauseStatus.INIT)
                playbackPresenter.taskId = -1
                isStarting = false
                notifyPlayingChanged(false)
                audioAddress = null
                taskId = -1
                abandonAudioFocus()
            }
        }
    }
}
