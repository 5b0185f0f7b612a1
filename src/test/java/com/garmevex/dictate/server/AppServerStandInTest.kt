package com.garmevex.dictate.server

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppServerStandInTest {
    private val server = AppServerStandIn().start()
    private val client = OkHttpClient()

    @After fun stop() = server.shutdown()

    private fun call(path: String, body: JSONObject? = null, token: String? = null): Pair<Int, JSONObject> {
        val request = Request.Builder().url(server.baseUrl + path).apply {
            body?.let { post(it.toString().toRequestBody()) }
            token?.let { header("Authorization", "Bearer $it") }
        }.build()
        return client.newCall(request).execute().use { it.code to JSONObject(it.body!!.string()) }
    }

    @Test fun signInGivesTokenAndSettings_otherCallsNeedIt() {
        val user = server.state.users.first()
        val (code, auth) = call("/api/mobile/auth/token", JSONObject().put("email", user.email).put("password", user.password).put("deviceType", "android"))
        assertEquals(200, code)
        assertEquals(user.id, auth.getInt("userId"))
        assertEquals(7, auth.getJSONObject("settings").getInt("default_group_id"))

        val (wrong, error) = call("/api/mobile/auth/token", JSONObject().put("email", user.email).put("password", "nope"))
        assertEquals(401, wrong)
        assertTrue(error.getString("message").isNotEmpty())

        val settings = JSONObject().put("appName", "Dictate").put("appVersion", "android-142")
        assertEquals(200, call("/api/mobile/users/getSettings", settings, auth.getString("token")).first)
        val (denied, body) = call("/api/mobile/users/getSettings", settings, "not-a-token")
        assertEquals(401, denied)
        assertEquals(401, body.getInt("code"))
    }
}
