// Stand-in for the app's own server (https://app.example, not reachable here): the HTTP API of
// rules/domain/request/URL.kt as its callers use it, on okhttp's MockWebServer, answers computed from
// ServerState (seeded from seed.json), Bearer tokens checked, errors as {"code","message"} with a non-2xx status.
package com.garmevex.dictate.server

import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.URLEncoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import java.util.Collections
import java.util.UUID

class AppServerStandIn(seed: File = File(DEFAULT_SEED)) {
    /** Everything the server knows; tests may read it (and change it) between calls. */
    val state = ServerState.load(seed)
    /** The user manuals, served at /user-manual/<name>, as the manuals' host serves them. */
    private val manuals = File(seed.parentFile, "user-manual")
    /** Text messages received on the /monitor websocket, in order. */
    val monitorMessages: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val server = MockWebServer()

    /** e.g. http://127.0.0.1:PORT, no trailing slash. */
    val baseUrl: String get() = "http://127.0.0.1:${server.port}"

    fun start(): AppServerStandIn = apply {
        server.dispatcher = Routes()
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun shutdown() = server.shutdown()

    /** A valid Bearer token for the user, as a sign-in would give. */
    fun issueToken(userId: Int): String = synchronized(state) {
        "tok-${UUID.randomUUID()}".also { state.tokens[it] = userId }
    }

    /** Stores file bytes under a token (what an attachment upload to storage leaves behind). */
    fun putFile(token: String, bytes: ByteArray) = synchronized(state) { state.files[token] = bytes }

    private class HttpError(val status: Int, message: String) : Exception(message)

    private class Call(val request: RecordedRequest) {
        val url = request.requestUrl!!
        val body: JSONObject by lazy {
            val text = request.body.readUtf8()
            try { JSONObject(text.ifBlank { "{}" }) } catch (e: JSONException) { throw HttpError(400, "Malformed JSON body") }
        }
        fun query(name: String) = url.queryParameter(name)?.takeIf { it.isNotEmpty() }
        fun intQuery(name: String, default: Int? = null): Int = query(name)?.toIntOrNull() ?: default ?: throw HttpError(400, "Query parameter $name is required")
        fun int(key: String): Int {
            if (!body.has(key)) throw HttpError(400, "$key is required")
            return body.optInt(key, Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE } ?: throw HttpError(400, "$key must be a number")
        }
        fun string(key: String): String = body.optString(key).takeIf { it.isNotBlank() } ?: throw HttpError(400, "$key is required")
    }

    private inner class Routes : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = synchronized(state) {
            try {
                route(Call(request))
            } catch (e: HttpError) {
                error(e.status, e.message ?: "")
            } catch (e: JSONException) {
                error(400, e.message ?: "Bad request")
            }
        }
    }

    private fun route(c: Call): MockResponse {
        val path = c.url.encodedPath
        val method = c.request.method ?: ""
        when {
            path == "/monitor" -> return monitor(c)
            method == "GET" && path.startsWith("/files/") -> return file(c.url.pathSegments.last())
            method == "GET" && path.startsWith("/audio/") -> return audio(c.url.pathSegments.last())
            method == "POST" && path == "/api/mobile/auth/token" -> return signIn(c)
            method == "POST" && path == "/api/auth/forgot" -> return forgotPassword(c)
            method == "GET" && path.startsWith("/user-manual/") -> return manual(c.url.pathSegments.last())
        }
        val token = c.request.getHeader("Authorization")?.removePrefix("Bearer ")?.trim() ?: ""
        val user = state.tokens[token]?.let(state::user) ?: throw HttpError(401, "Invalid or expired token")
        return when ("$method $path") {
            "POST /api/mobile/user/first-time-login-needed" -> {
                if (c.body.optBoolean("started")) user.settings.put("eula", true)
                ok(state.authJson(user, token))
            }
            "GET /api/mobile/auth/logout" -> { state.tokens.remove(token); ok(JSONObject()) }
            "POST /api/mobile/users/getSettings" -> settings(c, user)
            "POST /api/mobile/auth/verify-email" -> {
                sameUser(c, user)
                val email = c.string("userEmail")
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw HttpError(400, "Invalid email address")
                user.notifications.put("contact_email", email)
                ok(JSONObject().put("userId", user.id).put("userEmail", email))
            }
            "POST /api/mobile/user/replace-signature" -> {
                sameUser(c, user)
                val prefix = "data:image/png;base64,"
                val data = c.string("signature").takeIf { it.startsWith(prefix) } ?: throw HttpError(400, "signature must be a PNG data URL")
                user.signaturePng = try { Base64.getMimeDecoder().decode(data.removePrefix(prefix)) } catch (e: IllegalArgumentException) { throw HttpError(400, "signature is not valid base64") }
                ok(JSONObject().put("userId", user.id).put("size", user.signaturePng!!.size))
            }
            "GET /api/mobile/groups/getAuthorGroups" -> ok(JSONArray(groupsOf(user).map(state::groupJson)))
            "GET /api/mobile/templates/getGroupTemplatesByAuthor" ->
                ok(JSONArray(group(user, c.intQuery("groupId")).documentTypes.filter { !it.old }.map(state::documentTypeJson)))
            "GET /api/mobile/tasks/getAuthorTasks" ->
                ok(JSONArray(tasksOf(user).filter { it.status in ACTIVE_STATUSES }.map { state.taskJson(it, baseUrl) }))
            "GET /api/mobile/tasks" -> history(c, user)
            "POST /api/mobile/tasks" -> createTask(c, user)
            "POST /api/mobile/tasks/checkTasks" -> checkTasks(c, user)
            "GET /api/mobile/tasks/getCredentials" -> ok(credentials())
            "GET /api/mobile/comments/getCommentsByTask" -> {
                val task = task(user, c.intQuery("taskId"))
                ok(JSONArray(state.comments.filter { it.taskId == task.id }.sortedBy { it.createdAt }.map(state::commentJson)))
            }
            "POST /api/mobile/comments" -> {
                val task = task(user, c.int("taskId"))
                val at = c.body.optString("created_at").takeIf { it.isNotEmpty() }?.let(::instant) ?: Instant.now()
                val comment = Comment(state.nextId(state.comments.map { it.id }), task.id, user.id, c.string("text"), at)
                state.comments += comment
                task.updatedAt = Instant.now()
                ok(state.commentJson(comment))
            }
            "POST /api/mobile/tasks/attachments/create" -> createAttachment(c, user)
            "POST /api/mobile/tasks/attachments/delete" -> {
                val a = attachment(c, user)
                state.attachments.remove(a)
                ok(JSONObject().put("id", a.id).put("deleted", true))
            }
            "PUT /api/mobile/tasks/attachments/changeInclude" -> {
                val a = attachment(c, user)
                a.include = c.body.optBoolean("include", !a.include)
                ok(state.attachmentJson(a))
            }
            "POST /api/mobile/tasks/attachments/download" -> download(attachment(c, user))
            "GET /api/mobile/subjects" -> subjects(c)
            else -> taskRoute(c, method, path, user)
        }
    }

    private fun taskRoute(c: Call, method: String, path: String, user: User): MockResponse {
        val m = Regex("/api/mobile/tasks/(\\d+)(?:/(priority|transcriptionFields|attachments))?").matchEntire(path)
            ?: throw HttpError(404, "No route for $method $path")
        val task = task(user, m.groupValues[1].toInt())
        return when ("$method ${m.groupValues[2]}") {
            "PUT " -> taskAction(c, user, task)
            "POST priority" -> {
                task.priority = c.int("priority").takeIf { it in 0..3 } ?: throw HttpError(400, "priority must be 0 to 3")
                task.updatedAt = Instant.now()
                ok(state.taskJson(task, baseUrl))
            }
            "GET transcriptionFields" -> ok(state.transcriptionJson(task))
            "PUT transcriptionFields" -> {
                if (task.status !in APPROVAL_STATUSES) throw HttpError(409, "Task ${task.id} is not waiting for approval")
                val fields = c.body.optJSONObject("fields") ?: throw HttpError(400, "fields is required")
                fields.keys().forEach { k ->
                    val value = fields.optString(k)
                    if (k !in task.fields) throw HttpError(400, "Unknown field $k")
                    if (k in task.staticFields && value != task.fields[k]) throw HttpError(400, "Field $k cannot be changed")
                }
                fields.keys().forEach { k -> task.fields[k] = fields.optString(k); if (k in task.subject) task.subject[k] = fields.optString(k) }
                task.updatedAt = Instant.now()
                ok(state.transcriptionJson(task))
            }
            "GET attachments" -> ok(JSONArray(state.attachments.filter { it.taskId == task.id }.sortedBy { it.createdAt }.map(state::attachmentJson)))
            else -> throw HttpError(405, "$method not allowed on $path")
        }
    }

    // ---- handlers ----

    private fun signIn(c: Call): MockResponse {
        val email = c.string("email")
        val user = state.users.firstOrNull { it.email.equals(email, ignoreCase = true) }
        if (user != null && user.failedLogins >= MAX_FAILED_LOGINS) throw HttpError(429, "Too many failed attempts; reset your password")
        if (user == null || user.password != c.body.optString("password")) {
            user?.let { it.failedLogins++ }
            throw HttpError(401, "Invalid email or password")
        }
        user.failedLogins = 0
        user.settings.put("sign_in_count", user.settings.optInt("sign_in_count") + 1)
        c.body.optString("pushToken").takeIf { it.isNotEmpty() }?.let { user.device.put("pushToken", it) }
        return ok(state.authJson(user, issueToken(user.id)))
    }

    private fun forgotPassword(c: Call): MockResponse {
        val email = c.string("email")
        val user = state.users.firstOrNull { it.email.equals(email, ignoreCase = true) } ?: throw HttpError(404, "No account uses $email")
        user.recoveryRequests++
        return ok(JSONObject().put("message", "Password reset instructions were sent to ${user.email}"))
    }

    private fun settings(c: Call, user: User): MockResponse {
        listOf("appName", "appVersion", "systemVersion", "pushToken", "deviceStatus", "onStart", "rooted", "dataSize")
            .filter(c.body::has).forEach { user.device.put(it, c.body.get(it)) }
        if (c.body.has("pushNotification")) user.notifications.put("push", c.body.getBoolean("pushNotification"))
        if (c.body.has("defaultGroupId")) {
            val g = group(user, c.int("defaultGroupId"))
            val templateId = if (c.body.has("defaultTemplateId")) c.int("defaultTemplateId") else g.defaultTemplateId
            if (g.documentTypes.none { it.id == templateId }) throw HttpError(400, "Document type $templateId is not in group ${g.id}")
            user.settings.put("default_group_id", g.id).put("default_template_id", templateId)
        }
        val versions = JSONArray(state.appVersions.keys().asSequence().map { JSONObject().put("key", it).put("value", state.appVersions.getString(it)) }.toList())
        return ok(state.settingsJson(user).put("serverAppVersions", versions))
    }

    private fun history(c: Call, user: User): MockResponse {
        val limit = c.intQuery("limit", 10).coerceAtLeast(0)
        val offset = c.intQuery("offset", 0).coerceAtLeast(0)
        val text = c.query("searchQuery")?.lowercase()
        fun day(name: String) = c.query(name)?.let { s ->
            s.split('-').mapNotNull { it.toIntOrNull() }.takeIf { it.size == 3 }?.let { LocalDate.of(it[0], it[1], it[2]) }
                ?: throw HttpError(400, "$name must be year-month-day")
        }
        val start = day("searchStart")
        val finish = day("searchFinish")
        val found = tasksOf(user).filter { t ->
            val d = t.createdAt.atZone(ZoneOffset.UTC).toLocalDate()
            (start == null || d >= start) && (finish == null || d <= finish) &&
                (text == null || t.id.toString() == text || t.status == text || t.subject.values.any { text in it.lowercase() })
        }
        return ok(JSONObject().put("count", found.size).put("rows", JSONArray(found.drop(offset).take(limit).map { state.taskJson(it, baseUrl) })))
    }

    private fun createTask(c: Call, user: User): MockResponse {
        val priority = if (c.body.has("priority")) c.int("priority") else 1
        if (priority !in 0..3) throw HttpError(400, "priority must be 0 to 3")
        val g = group(user, if (c.body.has("authorGroupId")) c.int("authorGroupId") else user.settings.optInt("default_group_id"))
        val docType = if (c.body.has("documentTypeId")) c.int("documentTypeId") else g.defaultTemplateId
        if (g.documentTypes.none { it.id == docType }) throw HttpError(400, "Document type $docType is not in group ${g.id}")
        val task = Task(state.nextId(state.tasks.map { it.id }), user.id, "new", priority, Instant.now()).apply {
            groupId = g.id
            documentTypeId = docType
            duration = c.body.optJSONObject("audioMeta")?.optInt("duration") ?: 0
            audioSize = c.body.optJSONObject("audioMeta")?.optLong("size") ?: 0L
            audioFormat = c.body.optJSONObject("properties")?.optString("audioFormat") ?: ""
            fileNameOnDevice = c.body.optJSONObject("properties")?.optString("fileNameOnDevice") ?: ""
            fileName = "$userId-$id-${UUID.randomUUID().toString().take(8)}"
            val names = c.body.optString("subjectName").split(' ').filter { it.isNotBlank() }
            if (names.isNotEmpty()) {
                subject["subject_first_name"] = names.first()
                subject["subject_middle_name"] = names.drop(1).dropLast(1).joinToString(" ")
                subject["subject_last_name"] = if (names.size > 1) names.last() else ""
                subject["subject_id"] = c.body.optString("vid")
                subject["subject_dob"] = c.body.optString("date_birth")
            }
        }
        state.tasks += task
        val answer = if (c.body.optBoolean("skipCredential")) JSONObject().put("bucket", state.bucket) else credentials()
        return ok(answer.put("taskId", task.id).put("fileName", task.fileName))
    }

    private fun checkTasks(c: Call, user: User): MockResponse {
        val ids = c.body.optJSONArray("tasksOnApp") ?: throw HttpError(400, "tasksOnApp is required")
        val transcoding = c.body.optBoolean("checkTranscoding")
        val reset = JSONArray(); val delete = JSONArray(); val backup = JSONArray(); val transcoded = JSONArray()
        for (i in 0 until ids.length()) {
            val id = ids.getInt(i)
            val task = tasksOf(user).firstOrNull { it.id == id }
            when {
                task == null -> delete.put(id)                       // gone from the server: drop it on the device
                transcoding -> {                                     // a "new" task is transcoded once its recording is in storage
                    if (task.status == "new" && recordingStored(task)) { task.status = "pending"; task.updatedAt = Instant.now() }
                    if (task.status != "new") transcoded.put(JSONObject().put("taskId", id).put("status", task.status))
                }
                task.status == "new" -> reset.put(id)                // recording never arrived: upload again
            }
            if (task != null && task.backup) backup.put(id)
        }
        return ok(JSONObject().put("tasksToReset", reset).put("tasksToDelete", delete).put("tasksToBackup", backup).put("tasksTranscoded", transcoded))
    }

    private fun taskAction(c: Call, user: User, task: Task): MockResponse {
        val action = c.string("action")
        if (action in setOf("next", "reject", "previous") && task.status !in APPROVAL_STATUSES)
            throw HttpError(409, "Task ${task.id} is not waiting for approval")
        when (action) {
            "next" -> { task.status = "completed"; task.approved = true }
            "reject" -> task.status = "rejected"
            "previous" -> task.status = "pending"
            "reset" -> {
                val newTask = task(user, c.int("newTaskId"))
                if (newTask.id == task.id) throw HttpError(400, "newTaskId must differ from the task reset")
                task.deleted = true
                state.comments.filter { it.taskId == task.id }.forEach { it.taskId = newTask.id }
                state.attachments.filter { it.taskId == task.id }.forEach { it.taskId = newTask.id }
                newTask.updatedAt = Instant.now()
                return ok(state.taskJson(newTask, baseUrl))
            }
            else -> throw HttpError(400, "Unknown action $action")
        }
        task.updatedAt = Instant.now()
        return ok(state.taskJson(task, baseUrl))
    }

    private fun createAttachment(c: Call, user: User): MockResponse {
        val task = task(user, c.int("taskId"))
        val token = c.string("fileName")
        val md5 = c.body.optString("md5")
        val known = if (md5.isEmpty()) null else state.files.values.firstOrNull { md5(it) == md5 }
        known?.let { state.files[token] = it }
        val a = Attachment(state.nextId(state.attachments.map { it.id }), task.id, user.id, c.string("name"), token,
            c.string("format"), c.body.optBoolean("include"), md5, Instant.now(),
            c.body.optString("lastModified").takeIf { it.isNotEmpty() }?.let(::instant), false)
        state.attachments += a
        return ok(JSONObject().put("id", a.id).put("skipUpload", known != null))
    }

    private fun download(a: Attachment): MockResponse {
        val bytes = fileBytes(a.token)
        val status = when { a.quarantine -> "quarantine"; bytes == null -> "unavailable"; else -> "success" }
        // As a storage link: the name travels in the query, after ';' (DownloadRequestResultMapper.findFileName).
        val disposition = URLEncoder.encode("attachment; filename=\"${a.name}\"", "UTF-8").replace("+", "%20")
        val url = if (status == "success") "$baseUrl/files/${a.token}?response-content-disposition=$disposition" else ""
        return ok(JSONObject().put("status", status).put("url", url).put("md5", a.md5.ifEmpty { bytes?.let(::md5) ?: "" }))
    }

    private fun subjects(c: Call): MockResponse {
        val limit = c.intQuery("searchLimit", 10).coerceAtLeast(0)
        val page = c.intQuery("searchPage", 0).coerceAtLeast(0)
        val all = c.query("allSubjects") == "true"
        val text = c.query("searchQuery")?.lowercase()
        val dayEnd = (c.query("date")?.toLongOrNull()?.let(Instant::ofEpochMilli) ?: Instant.now())
            .atZone(ZoneOffset.UTC).toLocalDate().plusDays(1).atStartOfDay().toInstant(ZoneOffset.UTC)
        val listType = c.query("listType")
        val keys = listOf("subject_first_name", "subject_middle_name", "subject_last_name", "subject_id", "subject_alternative_id")
        val found = state.subjects.filter { s ->
            val admitted = s.json.optString("admit_date").takeIf { it.isNotEmpty() }?.let(::instant)
            // The schedule (allSubjects=false): patients admitted by the end of that day and not discharged.
            (all || (admitted != null && admitted < dayEnd && s.json.optString("patient_status") != "discharged")) &&
                (listType == null || s.listType == listType) &&
                (text == null || keys.any { text in s.json.optString(it).lowercase() })
        }.sortedBy { "${it.json.optString("subject_last_name")} ${it.json.optString("subject_first_name")}" }
        return ok(JSONObject().put("count", found.size).put("rows", JSONArray(found.drop(page * limit).take(limit).map { it.json })))
    }

    private fun file(token: String): MockResponse {
        val bytes = fileBytes(token) ?: throw HttpError(404, "No file $token")
        return MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(Buffer().write(bytes))
    }

    /** A silent 8 kHz 8-bit mono WAV as long as the task's recording (its duration in ms; at most 10 minutes). */
    private fun audio(name: String): MockResponse {
        val task = state.tasks.firstOrNull { "${it.id}.wav" == name && !it.deleted && it.status != "new" } ?: throw HttpError(404, "No audio $name")
        val n = 8 * task.duration.coerceIn(0, 600_000)
        val b = Buffer().writeUtf8("RIFF").writeIntLe(36 + n).writeUtf8("WAVEfmt ").writeIntLe(16).writeShortLe(1).writeShortLe(1)
            .writeIntLe(8000).writeIntLe(8000).writeShortLe(1).writeShortLe(8).writeUtf8("data").writeIntLe(n)
        repeat(n) { b.writeByte(0x80) }
        return MockResponse().setHeader("Content-Type", "audio/wav").setBody(b)
    }

    private fun monitor(c: Call): MockResponse {
        if (!c.request.getHeader("Upgrade").equals("websocket", ignoreCase = true)) throw HttpError(400, "/monitor expects a websocket upgrade")
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { monitorMessages += text }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(code, null) }
        })
    }

    private fun manual(name: String): MockResponse {
        val pdf = File(manuals, name).takeIf { it.isFile } ?: throw HttpError(404, "No user manual $name")
        return MockResponse().setHeader("Content-Type", "application/pdf").setBody(Buffer().write(pdf.readBytes()))
    }

    // ---- lookups and answers ----

    private fun groupsOf(user: User) = user.groupIds.map { id -> state.groups.first { it.id == id } }
    private fun group(user: User, id: Int) = groupsOf(user).firstOrNull { it.id == id } ?: throw HttpError(404, "Group $id not found")
    private fun tasksOf(user: User) = state.tasks.filter { it.userId == user.id && !it.deleted }.sortedByDescending { it.createdAt }
    private fun task(user: User, id: Int) = tasksOf(user).firstOrNull { it.id == id } ?: throw HttpError(404, "Task $id not found")
    private fun attachment(c: Call, user: User): Attachment {
        val task = task(user, c.int("taskId"))
        val id = c.int("attachmentId")
        return state.attachments.firstOrNull { it.id == id && it.taskId == task.id } ?: throw HttpError(404, "Attachment $id not found")
    }
    private fun sameUser(c: Call, user: User) {
        if (c.int("userId") != user.id) throw HttpError(403, "userId does not match the signed-in user")
    }

    /** An attachment's bytes: kept here, or put by the app to the S3 stand-in's folder (<bucket>/attachments/<token>). */
    private fun fileBytes(token: String): ByteArray? = state.files[token]
        ?: File(System.getProperty("aws.stub.dir", "target/aws-stub"), "$ATTACHMENT_BUCKET/attachments/$token").takeIf { it.isFile }?.readBytes()

    /** The recording uploaded for the task: <bucket>/[original/]<fileName>.<ext> in the S3 stand-in's folder. */
    private fun recordingStored(task: Task): Boolean {
        val bucket = File(System.getProperty("aws.stub.dir", "target/aws-stub"), state.bucket)
        return task.fileName.isNotEmpty() && listOf(bucket, File(bucket, "original"))
            .any { dir -> dir.listFiles()?.any { it.isFile && it.nameWithoutExtension == task.fileName } == true }
    }

    /**
     * Short-lived storage credentials, as the mappers read them (credentials.Credentials.*, bucket). The
     * session token ends in "-<expiry epoch seconds>", which the S3 stand-in checks.
     */
    private fun credentials(): JSONObject {
        fun key(n: Int) = UUID.randomUUID().toString().replace("-", "").repeat(2).take(n).uppercase()
        val expiration = Instant.now().plusSeconds(3600)
        return JSONObject().put("bucket", state.bucket).put("credentials", JSONObject().put("Credentials", JSONObject()
            .put("AccessKeyId", "ASIA" + key(16)).put("SecretAccessKey", key(40)).put("SessionToken", key(64) + "-" + expiration.epochSecond)
            .put("Expiration", expiration.toString())))
    }

    private fun ok(json: Any) = MockResponse().setHeader("Content-Type", JSON_TYPE).setBody(json.toString())

    private fun error(status: Int, message: String) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", JSON_TYPE).setBody(JSONObject().put("code", status).put("message", message).toString())

    companion object {
        /** Relative to the working directory, which is the project dir for tests and the start command. */
        const val DEFAULT_SEED = "stubs/com/garmevex/dictate/server/seed.json"
        const val MAX_FAILED_LOGINS = 5
        /** The bucket the app puts attachments to (UploadTaskAttachmentS3). */
        private const val ATTACHMENT_BUCKET = "example-documents"
        private const val JSON_TYPE = "application/json; charset=utf-8"
    }
}
