/*
 * Builds JSON request bodies for reading and updating a user's settings, contact email and
 * signature, and sends each one through post with a bearer token made from userToken. The settings
 * functions build their bodies with the matching create… helpers. They then parse the response
 * text with the map… functions and pass the result to success. The signature upload uses a
 * hand-written RequestBody that streams the image text from a fetch callback into the JSON, so the
 * whole image is never held in one string.
 */
package com.garmevex.dictate.rules.domain.request

import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.mappable.mapAppVersion
import com.garmevex.dictate.rules.domain.mappable.mapDefaultSettings
import com.garmevex.dictate.rules.domain.mappable.mapUserSettings
import com.garmevex.dictate.rules.domain.model.AppVersion
import com.garmevex.dictate.rules.domain.model.DefaultSettings
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.UserSettings
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import com.garmevex.dictate.rules.helper.JSON
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.BufferedSource
import org.json.JSONObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun getUserSettings(
    okHttpClient: OkHttpClient,
    onStart: Boolean,
    userId: Int,
    userToken: String,
    pushToken: String,
    appName: String,
    appVersionValue: String,
    deviceStatus: DeviceStatus,
    dataSize: Long,
    rooted: Boolean = false,
    systemVersion: String,
    listener: RetryListener? = null,
    success: (UserSettings, AppVersion, DefaultSettings) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    // Only the first RetryInterceptor on the shared client gets the listener, and it keeps it
    // after this call. Passing null clears any listener set by an earlier call. If the client has
    // no RetryInterceptor, nothing is set.
    val retryInterceptor = okHttpClient.interceptors.filterIsInstance<RetryInterceptor>().firstOrNull()
    retryInterceptor?.retryListener = listener

    val requestBody = createUserSettingsRequestBody(
        onStart = onStart,
        appName = appName,
        appVersionValue = appVersionValue,
        pushToken = pushToken,
        deviceStatus = deviceStatus,
        dataSize = dataSize,
        rooted = rooted,
        systemVersion = systemVersion
    )

    post(
        okHttpClient = okHttpClient,
        url = URL.value(URL.USER_SETTINGS),
        requestBody = requestBody,
        success = { _, body: BufferedSource ->
            try {
                // The response body is read once, and the same text is given to all three mappers.
                val data = body.readUtf8()
                val userSettings = mapUserSettings(userId, data)
                val appVersionInfo = mapAppVersion(data)
                val defaultSettings = mapDefaultSettings(data)

                // Only userSettings and appVersionInfo are checked here; defaultSettings is passed
                // on as the mapper returned it.
                if (userSettings != null && appVersionInfo != null) {
                    success(userSettings, appVersionInfo, defaultSettings)
                } else {
                    val message = "UserSettings or AppVersion is null, aborting UserSettingsRequest"
                    // This exception is caught just below. Since it is not an IOException, it is
                    // reported with code -1.
                    throw IllegalStateException(message)
                }
            } catch (e: Exception) {
                LoggerDelegate.emitter?.invoke(e)
                // Order matters because SocketTimeoutException extends InterruptedIOException, and
                // both extend IOException. A read timeout gives 602, an unresolved host gives 601,
                // any other IOException gives 600 and anything else gives -1.
                val code = when (e) {
                    is SocketTimeoutException, is InterruptedIOException -> 602
                    is UnknownHostException -> 601
                    is IOException -> 600
                    else -> -1
                }

                // The same code fills both numeric fields of ErrorMessage. A missing exception
                // message becomes an empty text.
                error(ErrorMessage(
                    code,
                    code,
                    "Error code: $code, Message: ${e.message ?: ""}"
                ))
            }
        },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

fun createUserSettingsRequestBody(
    onStart: Boolean,
    appName: String,
    appVersionValue: String,
    pushToken: String,
    deviceStatus: DeviceStatus,
    dataSize: Long,
    rooted: Boolean,
    systemVersion: String
): RequestBody {
    val info = JSONObject()
    info.put("appName", appName)
    // The version is prefixed with the platform, so appVersionValue "3.2" is sent as
    // "android-3.2".
    info.put("appVersion", "android-${appVersionValue}")
    info.put("systemVersion", systemVersion)
    // Optional members are left out of the JSON entirely rather than sent as false or empty. For
    // example, onStart false, rooted false and dataSize -1 add no keys at all.
    if (pushToken.isNotEmpty()) info.put("pushToken", pushToken)
    if (deviceStatus == DeviceStatus.INVALID) info.put("deviceStatus", "invalid")
    if (onStart) info.put("onStart", true)
    if (rooted) info.put("rooted", true)
    if (dataSize >= 0) info.put("dataSize", dataSize)
    return info.toString().toRequestBody(JSON)
}

fun updateUserSettings(
    okHttpClient: OkHttpClient,
    userToken: String,
    receiveNotification: Boolean?,
    autoGroupId: Int,
    autoTextTemplateId: Int,
    appName: String,
    appVersionValue: String,
    pushToken: String?,
    deviceStatus: DeviceStatus,
    dataSize: Long,
    systemVersion: String,
    success: (UserSettings) -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val requestBody = createUpdateUserSettingsRequestBody(
        receiveNotification = receiveNotification,
        autoGroupId = autoGroupId,
        autoTextTemplateId = autoTextTemplateId,
        appName = appName,
        appVersionValue = appVersionValue,
        pushToken = pushToken,
        deviceStatus = deviceStatus,
        dataSize = dataSize,
        systemVersion = systemVersion
    )

    post(
        okHttpClient = okHttpClient,
        url = URL.value(URL.USER_SETTINGS),
        requestBody = requestBody,
        success = { _, body: BufferedSource ->
            val userSettings = mapUserSettings(-1, body.readUtf8())
            success(userSettings!!)
        },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

fun createUpdateUserSettingsRequestBody(
    receiveNotification: Boolean?,
    autoGroupId: Int,
    autoTextTemplateId: Int,
    appName: String,
    appVersionValue: String,
    pushToken: String?,
    deviceStatus: DeviceStatus,
    dataSize: Long,
    systemVersion: String
): RequestBody {
    val info = JSONObject()
    // A null receiveNotification leaves pushNotification out; true or false is sent as given.
    receiveNotification?.let { info.put("pushNotification", it) }
    // The template id is only sent together with a group id. Group -1 with template 5 sends
    // neither, while group 2 with template -1 sends only defaultGroupId.
    if (autoGroupId >= 0) {
        info.put("defaultGroupId", autoGroupId)
        if (autoTextTemplateId >= 0) info.put("defaultTemplateId", autoTextTemplateId)
    }
    info.put("appName", appName)
    info.put("appVersion", "android-${appVersionValue}")
    info.put("systemVersion", systemVersion)
    if (!pushToken.isNullOrEmpty()) info.put("pushToken", pushToken)
    if (deviceStatus == DeviceStatus.INVALID) info.put("deviceStatus", "invalid")
    if (dataSize >= 0) info.put("dataSize", dataSize)
    return info.toString().toRequestBody(JSON)
}

fun updateUserContactEmail(
    okHttpClient: OkHttpClient,
    userToken: String,
    userId: Int,
    contactEmail: String,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val info = JSONObject()
    info.put("userId", userId)
    info.put("userEmail", contactEmail)
    val url = URL.value(URL.VERIFY_EMAIL)

    post(
        okHttpClient = okHttpClient,
        url = url,
        requestBody = info.toString().toRequestBody(JSON),
        success = { _, _ -> success() },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

fun updateUserSignature(
    okHttpClient: OkHttpClient,
    userToken: String,
    userId: Int,
    fetch: (consumer: (data: ByteArray, bytesRead: Int) -> Unit) -> Unit,
    success: () -> Unit,
    error: (ErrorMessage) -> Unit
) {
    val url = URL.value(URL.REPLACE_SIGNATURE)
    // The linked map keeps insertion order, so userId is written before the streamed member. The
    // null value marks signature as the member that receives the fetched data.
    val jsonKeyValues = linkedMapOf<String, Any?>("userId" to userId, "signature" to null)
    val requestBody = updateUserSignatureRequestBody(
        jsonKeyValue = jsonKeyValues,
        fetch = fetch
    )

    post(
        okHttpClient = okHttpClient,
        url = url,
        requestBody = requestBody,
        success = { _, _ -> success() },
        error = error,
        headers = mapOf("Authorization" to bearer(userToken))
    )
}

fun updateUserSignatureRequestBody(
    jsonKeyValue: LinkedHashMap<String, Any?>,
    fetch: (consumer: (data: ByteArray, bytesRead: Int) -> Unit) -> Unit
): RequestBody {
    return object: RequestBody() {
        /**
         * Escapes the JSON string specials in each streamed chunk. Backslashes are replaced first
         * so the backslashes added by later replacements are not doubled.
         */
        private fun escape(value: String) = value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\b", "\\b")
            .replace("\u000C", "\\f")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")

        /**
         * contentLength is not overridden, so OkHttp treats the body length as unknown.
         */
        override fun contentType() = "application/json; charset=utf-8".toMediaType()

        override fun writeTo(sink: BufferedSink) {
            // An empty map produces an empty body with no braces.
            if (jsonKeyValue.isEmpty()) return

            // Non-null fields are written as plain JSON members first
            jsonKeyValue.asSequence()
                .filter { it.value != null }
                .map { entry -> entry.value?.let { key -> JSONObject().put(entry.key, key) } }
                .filterNotNull()
                .map { info -> info.toString().replace("{", "").replace("}", "") }
                .toList()
                .also { list ->
                    sink.writeUtf8("{")
                    // Each non-null member is written with a trailing comma, because the streamed
                    // member always follows and completes the object. For example, userId 7 gives
                    // {"userId":7, before the signature member.
                    list.forEach { info ->
                        sink.writeUtf8(info)
                        sink.writeUtf8(",")
                    }
                }

            // The single null field receives the streamed image data
            jsonKeyValue.filter { it.value == null }.let {
                // Two or more null fields are rejected. With no null field at all, first() throws
                // NoSuchElementException instead.
                if (it.size > 1) throw IllegalArgumentException("Multiple null fields not supported")
                sink.writeUtf8("\"${it.entries.first().key}\":\"")
            }
            sink.writeUtf8("data:image/png;base64,")
            // fetch pushes the data in chunks, and only the first bytesRead bytes of each buffer
            // are decoded, escaped and written. It runs again on every writeTo, so a retried
            // request fetches the data again.
            fetch { data, bytesRead ->
                val string = String(data, 0, bytesRead)
                sink.writeUtf8(escape(string))
            }
            // Closes the signature string and then the JSON object opened before the plain
            // members.
            sink.writeUtf8("\"}")
        }
    }
}
