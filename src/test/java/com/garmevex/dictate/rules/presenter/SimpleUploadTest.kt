package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.SimpleUploadInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.repository.getTaskQueue
import com.garmevex.dictate.rules.helper.nameOfMasterFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SimpleUploadTest : RecordingTestSupport() {

    @Test fun recordingSentAgainReplacesTheOldTaskWithANewOne() {
        signIn(41)
        // A recording the server already holds (pending), asked for again by the server itself
        val oldTask = server.state.tasks.single { it.id == 1003 && it.status == "pending" }
        val uuid = record(recorderPresenter(), RecorderScreen(), 8000, listOf(tone(8000, 8000, 40)))
        val master = File(filesDir, nameOfMasterFile(uuid)).apply { writeBytes(wav(8000, tone(8000, 8000, 40))) }
        // The recording was uploaded as the old task
        withRealm { realm -> realm.executeTransaction { getTaskQueue(it, uuid)!!.idAtServer = 1003 } }

        // As RecorderSimpleUploadService runs it when the server asks for a recording again.
        SimpleUploadInteractorImpl_Factory.newInstance(runner, dispatcher, manager).apply {
            masterFileDir = filesDir.path
            this.uuid = uuid
            oldTaskId = 1003
        }.execute()
        // A refused reset is retried every 5 s for minutes: the upload would not settle
        settle("upload and reset") { true }
        assertTrue(oldTask.deleted)

        val newTask = synchronized(server.state) { server.state.tasks.single { it.fileNameOnDevice == uuid } }
        assertEquals(listOf(newTask), server.state.tasks.filter { !it.deleted && (it.id == 1003 || it.fileNameOnDevice == uuid) })
        assertEquals("wav", newTask.audioFormat)
        assertEquals(1000, newTask.duration)
        assertArrayEquals(master.readBytes(), File(storage, "${server.state.bucket}/${newTask.fileName}.wav").readBytes())
    }

    @Test fun recordingNeverUploadedIsSentAsANewTaskWithNoReset() {
        signIn(41)
        val uuid = record(recorderPresenter(), RecorderScreen(), 8000, listOf(tone(8000, 8000, 40)))
        val master = File(filesDir, nameOfMasterFile(uuid)).apply { writeBytes(wav(8000, tone(8000, 8000, 40))) }

        SimpleUploadInteractorImpl_Factory.newInstance(runner, dispatcher, manager).apply {
            masterFileDir = filesDir.path
            this.uuid = uuid
        }.execute()
        // No old task: no reset is sent (one of task -1 is refused and retried for minutes)
        settle("upload") { true }
        val newTask = synchronized(server.state) { server.state.tasks.single { it.fileNameOnDevice == uuid } }
        assertArrayEquals(master.readBytes(), File(storage, "${server.state.bucket}/${newTask.fileName}.wav").readBytes())
    }
}
