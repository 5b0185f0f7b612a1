/*
 * Feeds hand-written JSON, as okio Buffers or plain strings, to the mapping functions in
 * domain.mappable and checks the model objects they return. Each test mixes a complete item with
 * partial items, non-object items and bodies of the wrong shape. Together they pin down the
 * defaults each mapper fills in, which items it skips, and when it returns null, returns an empty
 * list or throws.
 */
package com.garmevex.dictate.rules.domain

import com.garmevex.dictate.rules.domain.mappable.mapCredential
import com.garmevex.dictate.rules.domain.mappable.mapCredentialInfo
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListDocumentType
import com.garmevex.dictate.rules.domain.mappable.mapListMapGroup
import com.garmevex.dictate.rules.domain.mappable.mapListSubject
import com.garmevex.dictate.rules.domain.mappable.mapListTask
import com.garmevex.dictate.rules.domain.mappable.mapListTaskAttachments
import com.garmevex.dictate.rules.domain.mappable.mapListTaskHistory
import com.garmevex.dictate.rules.domain.mappable.mapListTaskNotes
import com.garmevex.dictate.rules.domain.mappable.mapTaskNote
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.TaskAttachmentUploadStatus
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MapperTest {

    /**
     * Wraps a JSON string in an okio Buffer, the source type that the body-reading mappers take.
     */
    private fun body(json: String) = Buffer().writeUtf8(json)

    /**
     * Every well-formed created_at, Expiration and admit_date value below, in both the millisecond
     * form and the plain ISO form, must parse to this instant.
     */
    private val noon = Date(1_622_548_800_000) // 2021-06-01T12:00:00Z

    @Test
    fun tasksAndTaskHistory() {
        val tasks = mapListTask(body("""[{"id":7,"created_at":"2021-06-01T12:00:00.000Z","status":"wfa","priority":3,
            "approved":true,"printed":true,"latestComment":{"text":"see"},"latestAttachment":{"name":""},
            "audio_url":{"mp3":"a.mp3"},"audio_meta":{"duration":42},"latestTranscription":{"mergeFields":
            {"subject_first_name":"Ann","subject_id":"V1"}}}, {"status":"new","created_at":"not a date"}, 5]"""))
        val task = tasks[0]
        // hasNotes comes out true from the latestComment object. hasAttachments stays false even
        // though latestAttachment is present, because its name is empty.
        assertEquals(listOf(7, "wfa", 3, true, true, noon, true, false),
            task.run { listOf(id, status, priority, approved, documentPrinted, createdAt, hasNotes, hasAttachments) })
        // The audio and audioMeta parts take the task's id, 7. The missing wav becomes an empty
        // string.
        assertEquals(listOf(7, "a.mp3", "", 7, 42.0), listOf(task.audio?.id, task.audio?.mp3, task.audio?.wav, task.audioMeta?.id, task.audioMeta?.duration))
        assertEquals(listOf(7, "Ann", "V1", ""), task.latestTranscription!!.mergeFields.run { listOf(id, firstName, visitorId, lastName) })
        // A task without id or priority, with a bad date, and an item that is no object.
        assertEquals(listOf(-1, 0, null, 0.0), tasks.drop(1).single().run { listOf(id, priority, createdAt, audioMeta?.duration) })
        // An object where a list is expected gives an empty list, not null.
        assertEquals(emptyList<Any>(), mapListTask(body("""{"rows":[]}""")))

        // The string x among the rows is skipped, and count becomes totalCount.
        val history = mapListTaskHistory(body("""{"rows":[{"id":1},"x"],"count":30}"""))!!
        assertEquals(listOf(1) to 30, history.tasks.map { it.id } to history.totalCount)
        // An empty body still yields a history, with count 0. A top-level array yields null.
        assertEquals(0, mapListTaskHistory(body(""))!!.totalCount)
        assertNull(mapListTaskHistory(body("[]")))
    }

    @Test
    fun userSettingsAndTheirEulaRule() {
        // The first argument becomes the settings id. androidOpusComplexity is kept as a raw JSON
        // string.
        val settings = mapUserSettings(4, """{"debug":true,"notifications":{"push":true,"contact_email":"a@b.c"},
            "patientListUser":["p1"],"category":"Legal","androidOpusComplexity":"{\"low_end\":1}","intercomEnabled":false,
            "rememberPatientsLimit":8,"patientHistoryDeleteSeconds":60,"eula":false}""")!!
        assertEquals(listOf(4, true, true, "a@b.c", true, listOf("p1"), "Legal", "{\"low_end\":1}", false, 8, 60),
            settings.run { listOf(id, debug, notifyPendingApproval, contactEmailAddress, hasPatients, patientListUser.toList(),
                category, opusComplexity, intercomEnabled, rememberSubjectsLimit, patientHistoryDeleteSeconds) })
        // eula false asks for it; the contact mail is asked only when none is known.
        assertEquals(listOf(true, false, true), settings.run { listOf(eulaRequested, contactMailRequested, signatureRequested) })

        // An empty string still maps to settings, with these defaults: category Medical, intercom
        // on and a subjects limit of 0.
        val empty = mapUserSettings(4, "")!!
        assertEquals(listOf(false, "Medical", true, 0, true, true), empty.run { listOf(hasPatients, category, intercomEnabled, rememberSubjectsLimit, eulaRequested, contactMailRequested) })
        // Without the flag, three sign-ins or more no longer ask; an explicit true never does.
        assertEquals(listOf(false, false), listOf("""{"sign_in_count":3}""", """{"eula":true}""").map { mapUserSettings(4, it)!!.eulaRequested })
        // A JSON array is the input here that makes mapUserSettings return null.
        assertNull(mapUserSettings(4, "[]"))
    }

    @Test
    fun credentials() {
        val json = """{"credentials":{"Credentials":{"AccessKeyId":"AK","SecretAccessKey":"SK","SessionToken":"ST",
            "Expiration":"2021-06-01T12:00:00Z"}},"bucket":"bkt","taskId":55,"fileName":"f-55"}"""
        // The nested Credentials object fills the credential, while bucket, taskId and fileName
        // come from the top level. mapCredential reads the same body but returns the credential
        // alone.
        val info = mapCredentialInfo(body(json))!!
        assertEquals(listOf("AK", "SK", "ST", "bkt", noon, 55, "f-55"),
            info.credential!!.run { listOf(accessKeyId, secretAccessKey, sessionToken, bucketName, expiration, info.taskId, info.fileName) })
        assertEquals("AK", mapCredential(body(json))?.accessKeyId)

        // An empty credentials object gives no credential at all. The missing taskId falls back to
        // -1 and the missing fileName to an empty string.
        val bare = mapCredentialInfo(body("""{"credentials":{},"bucket":"bkt"}"""))!!
        assertEquals(listOf(null, -1, ""), listOf(bare.credential, bare.taskId, bare.fileName))
        assertNull(mapCredential(body("[]")))
    }

    @Test
    fun groupsAndDocumentTypes() {
        // Non-object entries are skipped, both at the top level and inside documentTypes.
        val groups = mapListMapGroup(body("""[{"id":2,"name":"Cardio","default_template_id":9,
            "documentTypes":[{"id":9,"title":"Letter","old":true},"x"]},{"name":"Bare"},3]"""))
        assertEquals(listOf(2, "Cardio", 9), groups[0].run { listOf(id, name, defaultTemplateId) })
        assertEquals(listOf(Triple(9, "Letter", true)), groups[0].documentTypes!!.map { Triple(it.id, it.title, it.old) })
        // A group with no fields gets zeros and an empty documentTypes list, not a null one.
        assertEquals(listOf(0, 0, 0), groups.drop(1).single().run { listOf(id, defaultTemplateId, documentTypes!!.size) })

        val types = mapListDocumentType(body("""[{"id":4,"title":"Report"},{}]"""))
        // An empty object still becomes a document type, with id 0, an empty title and old set to
        // false.
        assertEquals(listOf(Triple(4, "Report", false), Triple(0, "", false)), types.map { Triple(it.id, it.title, it.old) })
        // Empty text, an object in place of an array, and an empty group body all give empty
        // lists.
        assertEquals(0, mapListDocumentType(body("")).size + mapListDocumentType(body("{}")).size + mapListMapGroup(body("")).size)
    }

    @Test
    fun subjects() {
        // Subjects are read from rows and the total from count. A non-object row is skipped, but
        // an empty object stays as a row.
        val list = mapListSubject(body("""{"count":41,"rows":[{"subject_id":"V1","subject_first_name":"Ann",
            "subject_last_name":"Lee","subject_dob":"1980-01-02","subject_sex":"F","admit_date":"2021-06-01T12:00:00.000Z",
            "patient_status":"in"},{},"x"]}"""))
        assertEquals(41, list.count)
        // The missing middle name becomes an empty string, and custom is false when it is not
        // given.
        assertEquals(listOf("V1", "Ann", "", "Lee", "1980-01-02", "F", noon, "in", false),
            list.rows[0].run { listOf(visitorId, name, middleName, lastName, birth, subjectSex, admitDate, patientStatus, custom) })
        assertEquals(listOf("", null), list.rows.drop(1).single().run { listOf(visitorId, admitDate) })
        // A top-level array gives a list with count 0 instead of failing.
        assertEquals(0, mapListSubject(body("[1]")).count)
    }

    @Test
    fun taskAttachments() {
        // The second argument, 12, replaces the body's taskId of 99 for every attachment.
        val list = mapListTaskAttachments(body("""[{"id":3,"taskId":99,"file":{"format":"pdf","token":"tok","name":"scan.pdf",
            "include":true,"md5":"abc"},"created_at":"2021-06-01T12:00:00Z","user":{"profile":{"name":"Dr B"}}},{}]"""), 12)
        // Fields missing from the body fall back to userId -1, lastModified null and an empty
        // uploadId.
        assertEquals(listOf(3, 12, -1, "pdf", "tok", "scan.pdf", noon, null, "Dr B", true, "abc", ""),
            list[0].run { listOf(id, taskId, userId, format, fileName, originalFileName, createdAt, lastModified, ownerName, include, fileMd5, uploadId) })
        assertEquals(listOf(0, 12, "", false), list[1].run { listOf(id, taskId, fileName, include) })
        // Every mapped attachment, including the empty one, is marked UPLOADED.
        assertEquals(setOf(TaskAttachmentUploadStatus.UPLOADED.value), list.map { it.uploadStatus }.toSet())
    }

    @Test
    fun taskNotes() {
        val notes = mapListTaskNotes(body("""[{"id":1,"text":"Hi","user":{"id":8,"profile":{"name":"Bo"}},
            "created_at":"2021-06-01T12:00:00Z"},{"id":2},7]"""))
        // The author's id and profile name become the note's user.
        assertEquals(listOf(1, "Hi", 8, "Bo", noon), notes[0].run { listOf(id, content, user?.id, user?.name, createdAt) })
        // Without text the content is empty, and without a user object the user is null. The
        // number 7 is skipped.
        assertEquals(listOf(2, "", null), notes.drop(1).single().run { listOf(id, content, user) })
        assertEquals(5, mapTaskNote(body("""{"id":5,"text":"Saved"}"""))?.id)
        // An object in place of an array gives no notes.
        assertEquals(0, mapListTaskNotes(body("{}")).size)
        // A note or a note author without id fails the whole answer.
        assertThrows(NullPointerException::class.java) { mapListTaskNotes(body("""[{"id":1},{"text":"no id"}]""")) }
        assertThrows(NullPointerException::class.java) { mapTaskNote(body("""{"id":1,"user":{"profile":{}}}""")) }
    }

    @Test
    fun errorBodies() {
        // The first argument is the HTTP status. It lands second in ErrorMessage, after the code
        // from the body.
        assertEquals(ErrorMessage(1004, 422, "Bad field"), mapErrorMessage(422, """{"code":1004,"message":"Bad field"}"""))
        // Without a code of its own the callers put the HTTP status in place of the 0.
        assertEquals(ErrorMessage(0, 500, ""), mapErrorMessage(500, """{"error":true}"""))
        // A body that is not a JSON object yields null.
        assertNull(mapErrorMessage(502, "[\"down\"]"))
    }
}
