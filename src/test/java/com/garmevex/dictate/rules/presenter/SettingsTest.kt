/*
 * Runs the settings, security PIN and sign-out presenters against the server state and local store
 * that AccountTestSupport provides, after signing in user 41 through the app. SettingsScreen
 * stands in for the view: it counts finished updates, records whether settings were shown and
 * whether the user was logged out, and throws on callbacks a passing run must not reach. Each step
 * starts one change on a presenter and awaits the counter or flag the view sets. Only then does it
 * check the seeded server user and the stored user, so every assertion depends on the await before
 * it.
 */
package com.garmevex.dictate.rules.presenter

import com.garmevex.dictate.rules.domain.interactor.DocumentTypeInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.InvalidateUserInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.RegisterSecurityPinInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.SettingsInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.ToggleConfirmUploadInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.ToggleReceiveNotificationInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.interactor.UpdateUserInteractorImpl_Factory
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AccountTestSupport() {

    /** The settings screen as SettingsPresenter sees it. */
    private class SettingsScreen : SettingsPresenter.SettingsView {
        /**
         * Atomic and volatile so the await loop on the test thread sees writes made by whichever
         * thread delivers the callbacks; the first test waits for 1, 2 and then 3, so each step
         * must finish exactly one update.
         */
        val updates = AtomicInteger()
        @Volatile var loggedOut = false
        @Volatile var shown = false
        override fun ready() = true
        override fun showSettings() { shown = true }
        override fun showLoading() {}
        override fun showSyncError() {}
        /**
         * Throwing makes a rejected token fail the test at once; the sign-out test removes its
         * token yet still expects showUserLogout, so a 401 there must not reach this callback.
         */
        override fun showInvalidToken() = throw AssertionError("the token is valid")
        override fun showUpdateDone() { updates.incrementAndGet() }
        override fun showUserLogout() { loggedOut = true }
        override fun showUserLogoutError(errorMessage: ErrorMessage) = throw AssertionError(errorMessage.message)
        override fun showUserLoadError() {}
        override fun systemVersion() = "15"
        override fun pushToken() = "push-4"
        override fun estimateAppFileSize() = 4096L
        /**
         * The server records this pair on the device, which the document type step checks as
         * appVersion "android-1.16.2" and appName.
         */
        override fun getAppInfo() = "1.16.2" to "com.garmevex.dictate"
    }

    /**
     * Every interactor gets the same manager, so all requests carry the token that
     * signInThroughApp stored.
     */
    private fun settingsPresenter() = SettingsPresenterImpl_Factory.newInstance(
        SettingsInteractorImpl_Factory.newInstance(manager),
        UpdateUserInteractorImpl_Factory.newInstance(runner, dispatcher, manager),
        InvalidateUserInteractorImpl_Factory.newInstance(runner, dispatcher, manager),
        DocumentTypeInteractorImpl_Factory.newInstance(runner, dispatcher, manager),
        ToggleReceiveNotificationInteractorImpl_Factory.newInstance(runner, dispatcher, manager),
        ToggleConfirmUploadInteractorImpl_Factory.newInstance(runner, dispatcher, manager))

    @Test fun groupDocumentTypeAndPriorityChangeOnTheServerAndLocally_togglesFlip() {
        signInThroughApp(41)
        val seeded = server.state.user(41)
        val screen = SettingsScreen()
        val presenter = settingsPresenter().apply { attachView(screen) }
        presenter.loadSettings(false)
        assertTrue(screen.shown)

        // Choosing group 8 is expected to move the server's default template to 81 as well, and
        // the stored user's group and document type follow both values.
        presenter.updateDefaultGroup(8)
        await("group change") { screen.updates.get() == 1 }
        assertEquals(8, seeded.settings.getInt("default_group_id"))
        assertEquals(81, seeded.settings.getInt("default_template_id"))
        storedUser()!!.let { assertEquals(8, it.group!!.id); assertEquals(81, it.documentType!!.id) }

        presenter.updateDocumentType(82)
        await("document type change") { screen.updates.get() == 2 }
        assertEquals(82, seeded.settings.getInt("default_template_id"))
        assertEquals(82, storedUser()!!.documentType!!.id)
        // The device record is read after an update, so the app info has been sent with these
        // calls.
        assertEquals("android-1.16.2", seeded.device.getString("appVersion"))
        assertEquals("com.garmevex.dictate", seeded.device.getString("appName"))

        presenter.updatePriority(3)
        await("priority change") { screen.updates.get() == 3 }
        assertEquals(3, storedUser()!!.priority)

        // One toggle must turn push off on the server and notifyPendingApproval off in the stored
        // settings; both are polled together.
        presenter.toggleReceiveNotifications()
        await("push notifications off") { !seeded.notifications.getBoolean("push") && storedUser()!!.userSettings!!.notifyPendingApproval.not() }

        // No view callback marks this change, so the await polls the stored user instead of the
        // counter.
        presenter.toggleConfirmUpload()
        await("confirm upload on") { storedUser()!!.confirmUploadEnabled }
    }

    @Test fun securityPinIsSetAndRemoved() {
        signInThroughApp(41)
        val updates = AtomicInteger()
        val presenter = RegisterSecurityPinPresenterImpl_Factory.newInstance(RegisterSecurityPinInteractorImpl_Factory.newInstance(runner, dispatcher, manager))
        presenter.attachView(object : RegisterSecurityPinPresenter.RegisterSecurityPinView {
            override fun ready() = true
            override fun onSecurityPinUpdated() { updates.incrementAndGet() }
        })
        // Setting and deleting the PIN each call onSecurityPinUpdated once, so the counter
        // reaching 1 and then 2 marks each step.
        presenter.updateSecurityPin("2468")
        await("PIN set") { updates.get() == 1 }
        assertEquals("2468", storedUser()!!.securityPin)

        presenter.deleteCurrentSecurityPin()
        await("PIN removed") { updates.get() == 2 }
        assertNull(storedUser()!!.securityPin)
    }

    @Test fun signOutClearsTheSessionEvenWhenTheServerAnswers401() {
        val token = signInThroughApp(41)
        // Removing the token from the server's table makes the logout request unauthorised, yet
        // the stored user must still be cleared.
        server.state.tokens.remove(token)
        val screen = SettingsScreen()
        settingsPresenter().apply { attachView(screen) }.logOutUser()
        await("sign-out") { screen.loggedOut }
        assertNull(storedUser())
    }
}
