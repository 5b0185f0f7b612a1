// Stand-in for the app's own server (https://app.example, not reachable here): the state it keeps in memory,
// seeded from seed.json, and the JSON shapes the app's mappers read (rules/domain/mappable).
package com.garmevex.dictate.server

import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.time.Instant
import java.time.OffsetDateTime

/** The statuses of a task still being worked on; getAuthorTasks lists these, the history lists every task. */
val ACTIVE_STATUSES = setOf("new", "vr", "pending", "wfa", "wfsa")
/** Waiting for (second) approval: the only statuses that can be approved, rejected or edited. */
val APPROVAL_STATUSES = setOf("wfa", "wfsa")

class User(val id: Int, val email: String, var password: String, val name: String, val groupIds: List<Int>,
           /** The UserSettings keys (UserSettingsMapper) plus default_group_id and default_template_id. */
           val settings: JSONObject) {
    var failedLogins = 0
    var recoveryRequests = 0
    var signaturePng: ByteArray? = null
    /** What the device last reported through users/getSettings (appVersion, pushToken, rooted, dataSize...). */
    val device = JSONObject()
    val notifications: JSONObject
        get() = settings.optJSONObject("notifications") ?: JSONObject().also { settings.put("notifications", it) }
}

class DocumentType(val id: Int, val title: String, val old: Boolean)
class Group(val id: Int, val name: String, val defaultTemplateId: Int, val documentTypes: List<DocumentType>)

class Task(val id: Int, val userId: Int, var status: String, var priority: Int, val createdAt: Instant) {
    var updatedAt: Instant = createdAt
    var approved = false
    var printed = false
    var deleted = false
    /** The server asks the app to send back its local recording (checkTasks tasksToBackup). */
    var backup = false
    var groupId = -1
    var documentTypeId = -1
    var duration = 0
    var audioSize = 0L
    var audioFormat = ""
    var fileName = ""
    var fileNameOnDevice = ""
    /** latestTranscription.mergeFields: subject_first_name, subject_last_name, subject_id, subject_dob... */
    val subject = linkedMapOf<String, String>()
    /** transcriptionFields, in their display order; static ones cannot be changed. */
    val fields = linkedMapOf<String, String>()
    val staticFields = mutableSetOf<String>()
}

class Comment(val id: Int, var taskId: Int, val userId: Int, val text: String, val createdAt: Instant)

class Attachment(val id: Int, var taskId: Int, val userId: Int, val name: String, val token: String, val format: String,
                 var include: Boolean, val md5: String, val createdAt: Instant, val lastModified: Instant?,
                 val quarantine: Boolean)

class Subject(val listType: String, val json: JSONObject)

class ServerState(seed: JSONObject) {
    val bucket: String = seed.getString("bucket")
    val appVersions: JSONObject = seed.getJSONObject("serverAppVersions")
    val users = seed.getJSONArray("users").objects().map {
        User(it.getInt("id"), it.getString("email"), it.getString("password"), it.getString("name"),
            it.getJSONArray("groups").ints(), it.getJSONObject("settings"))
    }
    val groups = seed.getJSONArray("groups").objects().map { g ->
        Group(g.getInt("id"), g.getString("name"), g.getInt("default_template_id"),
            g.getJSONArray("documentTypes").objects().map { DocumentType(it.getInt("id"), it.getString("title"), it.getBoolean("old")) })
    }
    val tasks = seed.getJSONArray("tasks").objects().map { t ->
        Task(t.getInt("id"), t.getInt("userId"), t.getString("status"), t.getInt("priority"), instant(t.getString("created_at"))).apply {
            approved = t.optBoolean("approved"); printed = t.optBoolean("printed"); backup = t.optBoolean("backup")
            groupId = t.getInt("group"); documentTypeId = t.getInt("documentType"); duration = t.getInt("duration")
            t.getJSONObject("subject").let { s -> s.keys().forEach { subject[it] = s.getString(it) } }
            t.optJSONObject("fields")?.let { f -> f.keys().forEach { fields[it] = f.getString(it) } }
            t.optJSONArray("static")?.let { a -> (0 until a.length()).forEach { staticFields += a.getString(it) } }
        }
    }.toMutableList()
    val comments = seed.getJSONArray("comments").objects().map {
        Comment(it.getInt("id"), it.getInt("taskId"), it.getInt("userId"), it.getString("text"), instant(it.getString("created_at")))
    }.toMutableList()
    /** Stored file bytes by token: attachments (GET /files/<token>). */
    val files = mutableMapOf<String, ByteArray>()
    val attachments = seed.getJSONArray("attachments").objects().map {
        val bytes = it.getString("content").toByteArray()
        files[it.getString("token")] = bytes
        Attachment(it.getInt("id"), it.getInt("taskId"), it.getInt("userId"), it.getString("name"), it.getString("token"),
            it.getString("format"), it.getBoolean("include"), md5(bytes), instant(it.getString("created_at")),
            it.optString("lastModified").takeIf { s -> s.isNotEmpty() }?.let(::instant), it.optBoolean("quarantine"))
    }.toMutableList()
    val subjects = seed.getJSONArray("subjects").objects().map { s ->
        Subject(s.getString("listType"), JSONObject(s.toString()).apply { remove("listType") })
    }
    /** Bearer token -> user id. */
    val tokens = mutableMapOf<String, Int>()

    fun user(id: Int) = users.first { it.id == id }
    fun nextId(ids: List<Int>) = (ids.maxOrNull() ?: 0) + 1

    // ---- the JSON the app reads ----

    fun settingsJson(user: User): JSONObject = JSONObject(user.settings.toString())

    fun authJson(user: User, token: String): JSONObject = JSONObject()
        .put("userId", user.id).put("token", token)
        .put("userHash", hex(MessageDigest.getInstance("SHA-256").digest("${user.id}:${user.email}".toByteArray())))
        .put("settings", settingsJson(user))

    fun documentTypeJson(d: DocumentType): JSONObject = JSONObject().put("id", d.id).put("title", d.title).put("old", d.old)

    fun groupJson(g: Group): JSONObject = JSONObject().put("id", g.id).put("name", g.name)
        .put("default_template_id", g.defaultTemplateId)
        .put("documentTypes", JSONArray(g.documentTypes.filter { !it.old }.map(::documentTypeJson)))

    fun taskJson(t: Task, baseUrl: String): JSONObject {
        val recorded = t.status != "new"
        return JSONObject().put("id", t.id).put("created_at", t.createdAt.toString()).put("updated_at", t.updatedAt.toString())
            .put("status", t.status).put("priority", t.priority).put("approved", t.approved).put("printed", t.printed)
            .put("authorGroupId", t.groupId).put("documentTypeId", t.documentTypeId)
            .putOpt("latestComment", comments.filter { it.taskId == t.id }.maxByOrNull { it.createdAt }?.let { JSONObject().put("text", it.text) })
            .putOpt("latestAttachment", attachments.filter { it.taskId == t.id }.maxByOrNull { it.createdAt }?.let { JSONObject().put("name", it.name) })
            .put("audio_url", JSONObject().put("mp3", "").put("wav", if (recorded) "$baseUrl/audio/${t.id}.wav" else ""))
            .put("audio_meta", JSONObject().put("duration", t.duration))
            .put("latestTranscription", JSONObject().put("mergeFields", JSONObject(t.subject as Map<*, *>)))
    }

    fun transcriptionJson(t: Task): JSONObject {
        val info = JSONObject().put("\$order", JSONArray(t.fields.keys.toList()))
        t.staticFields.forEach { info.put(it, JSONObject().put("static", true)) }
        return JSONObject().put("fields", JSONObject(t.fields as Map<*, *>)).put("fields_info", info)
    }

    fun commentJson(c: Comment): JSONObject = JSONObject().put("id", c.id).put("text", c.text).put("created_at", c.createdAt.toString())
        .put("user", JSONObject().put("id", c.userId).put("profile", JSONObject().put("name", user(c.userId).name)))

    fun attachmentJson(a: Attachment): JSONObject = JSONObject().put("id", a.id)
        .put("file", JSONObject().put("format", a.format).put("token", a.token).put("name", a.name).put("include", a.include).put("md5", a.md5))
        .put("created_at", a.createdAt.toString()).putOpt("lastModified", a.lastModified?.toString())
        .put("user", JSONObject().put("id", a.userId).put("profile", JSONObject().put("name", user(a.userId).name)))

    companion object {
        fun load(file: File) = ServerState(JSONObject(file.readText()))
    }
}

/** ISO-8601 with an offset or Z, seconds optional (the app sends yyyy-MM-dd'T'HH:mm'Z'). */
fun instant(text: String): Instant = OffsetDateTime.parse(text).toInstant()

fun md5(bytes: ByteArray): String = hex(MessageDigest.getInstance("MD5").digest(bytes))
fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
private fun JSONArray.ints(): List<Int> = (0 until length()).map { getInt(it) }
