/*
 * PlaybackService gets start, pause and stop commands through Robolectric, and the tests check the
 * local broadcasts it sends and the playPauseStatus it stores on the Task in Realm. Each test
 * writes a master WAV file and registers its duration with ShadowMediaPlayer so that preparation
 * can finish. It then records the broadcast types sent on the action named after the service
 * class. The second test has the audio manager refuse focus once and grant it the next time, so a
 * refused start must not keep the following start from playing.
 */
package com.garmevex.dictate.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmevex.dictate.TproApplication
import com.garmevex.dictate.rules.domain.model.Task
import com.garmevex.dictate.rules.domain.model.event.PlayPauseStatus
import com.garmevex.dictate.service.audio.PlaybackService
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = TproApplication::class, shadows = [WorkRecordingJobScheduler::class])
class PlaybackServiceTest : ServiceTestSupport() {

    @Test fun recordingPlaysPausesAndStopsWithItsBroadcasts() {
        // The file is 44 header bytes plus 96,000 zero bytes; the shadow player, not these bytes,
        // supplies the duration.
        val master = File(app.filesDir, "rec-7_master.wav").apply { writeBytes(ByteArray(44 + 96_000)) }
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, which is where the
        // OnPrepared 1000 event awaited below comes from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(master)), ShadowMediaPlayer.MediaInfo(1000, 0))
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.insertOrUpdate(Task(id = 1007)) } }
        val events = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val type = intent.getStringExtra("BroadcastReceiverType")!!
                // Only OnPrepared keeps its Duration extra in the recorded text; -1 would mean the
                // extra was missing.
                events += if (type == "OnPrepared") "$type ${intent.getIntExtra("Duration", -1)}" else type
            }
        }, IntentFilter(PlaybackService::class.java.name))
        // Builds a command intent; each extra must be an Int or a String, since anything else
        // fails the cast.
        fun command(action: String, vararg extras: Pair<String, Any>) = Intent(app, PlaybackService::class.java).setAction(action).apply {
            extras.forEach { (k, v) -> if (v is Int) putExtra(k, v) else putExtra(k, v as String) }
        }
        // Opens a new Realm instance for each read so that every wait sees the latest committed
        // status.
        fun playPause() = Realm.getDefaultInstance().use { realm -> realm.where(Task::class.java).equalTo("id", 1007).findFirst()!!.playPauseStatus }

        val controller = Robolectric.buildService(PlaybackService::class.java, command("StartPlayback", "uuid" to "rec-7", "taskId" to 1007)).create()
        controller.startCommand(0, 1)
        await("prepared") { events.contains("OnPrepared 1000") }
        assertEquals("OnBuffering", events.first())
        await("playing stored") { playPause() == PlayPauseStatus.PLAYING.value }

        // withIntent keeps the same service instance, so the pause reaches the player the start
        // created; start ids rise 1, 2, 3.
        controller.withIntent(command("PausePlayback", "taskId" to 1007, "Progress" to 250)).startCommand(0, 2)
        await("paused") { events.contains("OnPaused") && playPause() == PlayPauseStatus.PAUSED.value }

        // a paused player has nothing to stop: the task is reset and the service ends itself
        controller.withIntent(command("StopPlaybackService")).startCommand(0, 3)
        await("task reset") { playPause() == PlayPauseStatus.INIT.value }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        // a local recording also reports its position while it plays
        assertTrue(events.contains("OnCurrentPositionUpdated"))
        // Position updates are dropped because their number depends on timing; the rest must
        // arrive in exactly this order, with NotifyPlayingChanged once before and once after
        // preparation.
        assertEquals(listOf("OnBuffering", "NotifyPlayingChanged", "OnPrepared 1000", "NotifyPlayingChanged", "OnPaused"),
            events.filter { it != "OnCurrentPositionUpdated" })
    }

    @Test fun aStartRefusedAudioFocusDoesNotBlockTheNextStart() {
        val master = File(app.filesDir, "rec-8_master.wav").apply { writeBytes(ByteArray(44 + 96_000)) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(master)), ShadowMediaPlayer.MediaInfo(1000, 0))
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.insertOrUpdate(Task(id = 1008)) } }
        val events = mutableListOf<String>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                events += intent.getStringExtra("BroadcastReceiverType")!!
            }
        }, IntentFilter(PlaybackService::class.java.name))
        val start = Intent(app, PlaybackService::class.java).setAction("StartPlayback").putExtra("uuid", "rec-8").putExtra("taskId", 1008)
        fun playPause() = Realm.getDefaultInstance().use { realm -> realm.where(Task::class.java).equalTo("id", 1008).findFirst()!!.playPauseStatus }
        // The shadow audio manager lets the test set the answer to the next focus request.
        val audio = shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager)

        // another app holds the audio focus (a call, say): nothing plays
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        // Each start command gets its own copy of the intent.
        val controller = Robolectric.buildService(PlaybackService::class.java, Intent(start)).create()
        controller.startCommand(0, 1)
        // OnBuffering is sent even for the refused start, so it marks that the first command was
        // handled.
        await("the refused start handled") { events.contains("OnBuffering") }
        assertFalse(events.contains("OnPrepared"))

        // once the focus is free, the user's next tap plays
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
        controller.withIntent(Intent(start)).startCommand(0, 2)
        await("prepared") { events.contains("OnPrepared") }
        // Reaching PLAYING shows that the refused start left nothing behind that blocks this one.
        await("playing stored") { playPause() == PlayPauseStatus.PLAYING.value }
    }
}
