/*
 * Exercises sign-in and the screens around it (EULA, contact mail, signature and password
 * recovery) through their presenters, interactors and the shared manager, against seeded server
 * users 41 and 52. SignInScreen logs one name per callback in order, so tests compare the whole
 * event list to tell which path the presenter chose. A seeded user goes straight to "loaded",
 * while user 52 has to accept the EULA, save a contact address and upload a signature.
 * AuthPresenter's goToNextScreen moves between those steps, and separate presenters do the saving.
 * Results are checked on the recording view, on the server state and on the stored user.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.AuthInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.RecoveryPasswordInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.UpdateUserContactEmailInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.UpdateUserSignatureInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.model.User
import com.garmevex.dictate.rules.domain.request.OkHttpClientManager
import com.garmevex.dictate.rules.domain.request.SERVER_ADDRESS_PROPERTY
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class SignInTest : AccountTestSupport() {

    /** The sign-in screen as AuthPresenter sees it: it records what it is told. */
    private class SignInScreen : AuthPresenter.AuthView {
        /**
         * Each callback appends exactly one name, so a list such as ["eula", "loaded"] shows both
         * the order and the number of calls.
         */
        val events = mutableListOf<String>()
        var user: User? = null
        /**
         * Holds the intuitiveTranscodeOn argument from the latest onUserLoaded; user 52 gets true
         * on the load right after the EULA and false once the signature step completes.
         */
        var pending: Boolean? = null
        var error: ErrorMessage? = null
        override fun ready() = true
        override fun showSignatureFragment() { events += "signature" }
        override fun showContactMailFragment() { events += "contactMail" }
        override fun showEulaFragment() { events += "eula" }
        override fun onUserLoaded(user: User, accountNumber: String, folder: String, isNewAccount: Boolean, isSignatureRequired: Boolean,
                                  maxRecordingTime: Int, isPatientRequired: Boolean, intuitiveRedactionOn: Boolean, intuitiveTranscodeOn: Boolean) {
            events += "loaded"; this.user = user; pending = intuitiveTranscodeOn
        }
        override fun showError(error: ErrorMessage, delayed: Boolean) { events += "error"; this.error = error }
        override fun showInvalidField() { events += "invalidField" }
        override fun showNoUser() { events += "noUser" }
        override fun notifyWaitingNetwork() {}
        override fun notifyRetry(countdown: Int) {}
    }

    /**
     * Defaults to the shared manager; the offline case passes its own client aimed at a closed
     * port.
     */
    private fun authPresenter(clientManager: OkHttpClientManager = manager) =
        AuthPresenterImpl_Factory.newInstance(AuthInteractorImpl_Factory.newInstance(runner, dispatcher, clientManager))

    @Test fun seededUserSignsInAndIsStored_wrongPasswordAndNoNetworkAreErrors() {
        val seeded = server.state.users.first { it.id == 41 }
        val screen = SignInScreen()
        val presenter = authPresenter().apply { attachView(screen) }

        // "push-1" is the push token, which the server stores on the device record checked below.
        presenter.requestAuth(seeded.email, seeded.password, "push-1", "com.garmevex.dictate", false)
        await("sign-in") { screen.events.isNotEmpty() }

        assertEquals(listOf("loaded"), screen.events)
        assertEquals(false, screen.pending)
        assertEquals(41, screen.user!!.id)
        val stored = storedUser()!!
        assertEquals(seeded.email, stored.email)
        // The server's token table must map the stored token back to user 41, so the stored user
        // carries the issued token.
        assertTrue(server.state.tokens[stored.token] == 41)
        assertEquals("push-1", server.state.users.first { it.id == 41 }.device.getString("pushToken"))
        // The stored user keeps the seeded groups 7 and 8 and document type 71.
        assertEquals(listOf(7, 8), stored.groups.map { it.id })
        assertEquals(71, stored.documentType!!.id)

        val wrong = SignInScreen()
        // A wrong password reaches showError with the server's 401 as the code, and nothing is
        // stored for this screen.
        authPresenter().apply { attachView(wrong) }.requestAuth(seeded.email, "not-it", "", "com.garmevex.dictate", false)
        await("wrong password") { wrong.events.isNotEmpty() }
        assertEquals(listOf("error"), wrong.events)
        assertEquals(401, wrong.error!!.code)

        // No network: nothing listens at the address any more. A client without the retry
        // interceptor's waits keeps this short.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        // Opening a socket on port 0 and closing it leaves a free port with no listener, so
        // requests to this address are refused.
        System.setProperty(SERVER_ADDRESS_PROPERTY, "http://127.0.0.1:$port")
        val app = RuntimeEnvironment.getApplication()
        val offline = SignInScreen()
        // The callback calls its second argument at once, so the client does not hold the request
        // back before it fails.
        authPresenter(OkHttpClientManager(app.filesDir.path, app.cacheDir, { _, done, _ -> done() }, disablePinning = true))
            .apply { attachView(offline) }.requestAuth(seeded.email, seeded.password, "", "com.garmevex.dictate", false)
        await("offline sign-in") { offline.events.isNotEmpty() }
        assertEquals(listOf("error"), offline.events)
        assertEquals(600, offline.error!!.code)
    }

    /**
     * User 52 is expected to pass eula, loaded, contactMail, signature and loaded in that order.
     */
    @Test fun newUserIsSentThroughEulaContactMailAndSignatureBeforeSignInCompletes() {
        val seeded = server.state.users.first { it.id == 52 }
        val screen = SignInScreen()
        val presenter = authPresenter().apply { attachView(screen) }

        presenter.requestAuth(seeded.email, seeded.password, "", "com.garmevex.dictate", false)
        await("EULA request") { screen.events.isNotEmpty() }
        assertEquals(listOf("eula"), screen.events)
        // Nothing is stored while the EULA is still unanswered.
        assertNull(storedUser())

        // After acceptance the server records "eula" as true and the user is loaded with pending
        // true, since the remaining steps are still open.
        presenter.onEulaAccepted()
        await("sign-in after the EULA") { screen.events.size == 2 }
        assertEquals("loaded", screen.events[1])
        assertEquals(true, screen.pending)
        assertTrue(seeded.settings.getBoolean("eula"))

        // goToNextScreen answers synchronously, which is why the event is checked with no await.
        presenter.goToNextScreen()
        assertEquals("contactMail", screen.events.last())
        val mailScreen = object : ContactMailPresenter.ContactMailView {
            var saved = false
            override fun ready() = true
            override fun onUserContactMailSaved() { saved = true }
            override fun onUserContactMailUpdateError(error: ErrorMessage) = throw AssertionError(error.message)
        }
        // The contact address is saved by its own presenter on the shared manager; it lands both
        // in the server's notification settings and in the stored user settings.
        ContactMailPresenterImpl_Factory.newInstance(UpdateUserContactEmailInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
            .apply { attachView(mailScreen) }.updateContactMail("mia.ortiz@clinic.example")
        await("contact mail") { mailScreen.saved }
        assertEquals("mia.ortiz@clinic.example", seeded.notifications.getString("contact_email"))
        assertEquals("mia.ortiz@clinic.example", storedUser()!!.userSettings!!.contactEmailAddress)

        presenter.goToNextScreen()
        assertEquals("signature", screen.events.last())
        // 5000 bytes in a repeating pattern, so assertArrayEquals on the server copy catches any
        // truncation or reordering.
        val png = ByteArray(5000) { (it * 7).toByte() }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "signature.png").apply { writeBytes(png) }
        val signatureScreen = object : SignaturePresenter.SignatureView {
            var saved = false
            override fun ready() = true
            override fun onSignatureUpdateSaved() { saved = true }
            override fun onSignatureUpdateError(errorMessage: ErrorMessage) = throw AssertionError(errorMessage.message)
        }
        SignaturePresenterImpl_Factory.newInstance(UpdateUserSignatureInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
            .apply { attachView(signatureScreen) }.updateSignature(file)
        await("signature") { signatureScreen.saved }
        assertArrayEquals(png, seeded.signaturePng)
        // The signature file is deleted once the upload succeeds.
        assertFalse(file.exists())

        // With every step done, the next screen is a final load with pending false, and user 52 is
        // now stored.
        presenter.goToNextScreen()
        assertEquals("loaded", screen.events.last())
        assertEquals(false, screen.pending)
        assertEquals(52, storedUser()!!.id)
    }

    /**
     * retry is called with no signature file ever given, so the presenter has to report an error
     * and must not report a save.
     */
    @Test fun aSignatureSentWithoutAFileReportsAnError() {
        var error: ErrorMessage? = null
        SignaturePresenterImpl_Factory.newInstance(UpdateUserSignatureInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
            .apply {
                attachView(object : SignaturePresenter.SignatureView {
                    override fun ready() = true
                    override fun onSignatureUpdateSaved() = throw AssertionError("nothing was sent")
                    override fun onSignatureUpdateError(errorMessage: ErrorMessage) { error = errorMessage }
                })
            }.retry()
        await("the signature error") { error != null }
    }

    /**
     * The server's message reaches showRecoverySent unchanged, and the seeded user's recovery
     * counter rises by one.
     */
    @Test fun passwordRecoverySendsTheAddressAndShowsTheServersMessage() {
        val seeded = server.state.users.first { it.id == 41 }
        var shown: String? = null
        val screen = object : RecoveryPasswordPresenter.RecoveryPasswordView {
            override fun ready() = true
            override fun showError(message: ErrorMessage?) = throw AssertionError(message?.message)
            override fun showRecoverySent(message: String?) { shown = message }
        }
        RecoveryPasswordPresenterImpl_Factory.newInstance(RecoveryPasswordInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
            .apply { attachView(screen) }.recoveryUser(seeded.email)
        await("recovery") { shown != null }
        assertEquals("Password reset instructions were sent to ${seeded.email}", shown)
        assertEquals(1, seeded.recoveryRequests)
    }
}
