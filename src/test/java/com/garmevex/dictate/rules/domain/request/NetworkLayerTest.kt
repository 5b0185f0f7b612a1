/*
 * Tests the request layer against a freshly started AppServerStandIn, whose address is passed
 * through SERVER_ADDRESS_PROPERTY, and against a MockWebServer for retries. signIn calls auth with
 * the first seeded user's email and keeps whichever callback fires. The tests cover the token and
 * settings returned on success, the server's error codes, which paths RetryInterceptor repeats,
 * and whether the client from OkHttpClientModule reaches the configured server.
 */
package com.garmevex.dictate.rules.domain.request

import org.robolectric.RuntimeEnvironment
import android.content.Context
import com.garmevex.dictate.R
import com.garmevex.dictate.di.module.OkHttpClientModule
import com.garmevex.dictate.rules.domain.mappable.AuthContainer
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import com.garmevex.dictate.rules.domain.request.helper.RetryListener
import com.garmevex.dictate.server.AppServerStandIn
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    /**
     * The server starts when the test instance is built. JUnit builds one instance per test, so
     * each test has its own server, which stop shuts down.
     */
    private val server = AppServerStandIn().start()
    private val client = OkHttpClient()

    @Before fun pointAtStandIn() {
        // The request functions under test find the server through this property, so it is set
        // before any call.
        System.setProperty(SERVER_ADDRESS_PROPERTY, server.baseUrl)
    }

    @After fun stop() {
        System.clearProperty(SERVER_ADDRESS_PROPERTY)
        server.shutdown()
    }

    private fun signIn(okHttpClient: OkHttpClient, password: String): Pair<AuthContainer?, ErrorMessage?> {
        var user: AuthContainer? = null
        var error: ErrorMessage? = null
        val seeded = server.state.users.first()
        auth(okHttpClient, seeded.email, password, "push-token", success = { user = it }, error = { error = it })
        // The pair is read as soon as auth returns, so this helper relies on auth calling one of
        // its callbacks first. Nulls in both places mean neither callback ran.
        return user to error
    }

    @Test fun signInGivesTokenAndSettings_wrongPasswordGivesServerMessage() {
        val seeded = server.state.users.first()
        val (user, _) = signIn(client, seeded.password)
        assertEquals(seeded.id, user!!.requestUser.id)
        assertTrue(user.requestUser.token.isNotEmpty())
        assertEquals(7, user.defaultSettings.defaultGroupId)

        val (none, error) = signIn(client, "wrong")
        assertEquals(null, none)
        assertEquals(401, error!!.code)
        assertTrue(error.message.isNotEmpty())
    }

    @Test fun callWithoutValidTokenIsInvalidToken() {
        var error: ErrorMessage? = null
        // The success callback throws, so any group list returned for a made-up token fails the
        // test.
        getAuthorGroups(client, "not-a-token", { throw AssertionError("no groups without a token") }, { error = it })
        assertEquals(401, error!!.code)
    }

    @Test fun retryInterceptorRetriesSettingsUntilItsCountAndOtherPathsNot() {
        val failing = MockWebServer().apply { start() }
        // Ten 500 responses are more than the calls below use: one for groups and six for
        // settings.
        repeat(10) { failing.enqueue(MockResponse().setResponseCode(500).setBody("{}")) }
        val retries = mutableListOf<Int>()
        val retrying = OkHttpClient.Builder().addInterceptor(RetryInterceptor { it() }.apply {
            retryListener = object : RetryListener {
                override fun notifyRetry(tryCount: Int) { retries.add(tryCount) }
                override fun waitingNetwork() {}
            }
        }).build()
        try {
            retrying.newCall(okhttp3.Request.Builder().url(failing.url(URL.GROUPS.address!!)).build()).execute().close()
            assertEquals(1, failing.requestCount)

            retrying.newCall(okhttp3.Request.Builder().url(failing.url(URL.USER_SETTINGS.address!!)).build()).execute().close()
            // That makes seven requests in total: the single groups request and six for settings.
            // The listener still saw only the try counts 1 to 4.
            assertEquals(1 + 6, failing.requestCount)
            assertEquals(listOf(1, 2, 3, 4), retries)
        } finally {
            failing.shutdown()
        }
    }

    @Test fun okHttpClientManagerFromItsModuleReachesTheConfiguredServer() {
        val context: Context = RuntimeEnvironment.getApplication()
        val manager = OkHttpClientModule(context).provideOkHttpClientManager()
        val (user, _) = signIn(manager.instance, server.state.users.first().password)
        assertNotNull(user)

        val pem = File(context.filesDir, "tpro.pem")
        val deadline = System.currentTimeMillis() + 5000
        // The .pem file is written apart from the sign-in. The test polls for it every 20 ms for
        // up to 5 s, then compares its bytes with the bundled raw resource.
        while (!pem.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val bundled = context.resources.openRawResource(R.raw.tpro).use { it.readBytes() }
        assertArrayEquals(bundled, pem.readBytes())
    }
}
