/*
 * Covers sign-in and its follow-up steps: refused and wrong passwords, password recovery, the
 * first-time EULA, contact-mail and signature steps, and a security PIN that locks the app. The
 * PIN test drives one activity controller through background and return, then destroys it and
 * launches again, checking the lock each time. Timed screen behaviour is advanced with later(),
 * which runs the main looper for a set span. row() and turn() keep the lookups valid across
 * RecyclerView recycling and activity recreation.
 */
package com.garmevex.dictate.ui

import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInScreenTest : AppStartSupport() {

    @Test fun withNoUserTheAppOpensOnSignInAndTheSeededUserReachesHome() {
        // Launching signed in ends on the home screen.
        launchSignedIn()
        assertEquals(ViewIds.homeFragment, destination())
    }

    @Test fun aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        launch()
        await("the sign-in screen") { destination() == ViewIds.authFragment }
        // An empty password is refused on the device with the local message.
        signIn("dr.lane@clinic.example", "")
        assertTrue(texts().toString(), texts().contains(string(R.string.auth_password_required)))
        signIn("dr.lane@clinic.example", "wrong")
        // The wrong password's message comes from the server, so it must differ from the local
        // required-field text.
        await("the server's answer") { texts().any { it.contains("password", ignoreCase = true) && it != string(R.string.auth_password_required) } }
        assertEquals(ViewIds.authFragment, destination())
    }

    @Test fun aUserAskedForEulaContactMailAndSignatureGoesThroughEachStepToHome() {
        val user = server.state.users.first { it.email == "dr.lane@clinic.example" }
        // Unaccepted terms and an empty contact address make the app ask for both after sign-in.
        user.settings.put("eula", false)
        user.notifications.put("contact_email", "")
        launch()
        await("the sign-in screen") { destination() == ViewIds.authFragment }
        signIn(user.email, user.password)

        await("the EULA") { destination() == ViewIds.eulaFragment && view<View>(ViewIds.buttonAccept) != null }
        click(ViewIds.buttonAccept)
        await("the contact e-mail step") { destination() == ViewIds.contactMailFragment && view<View>(ViewIds.buttonContactMailAction) != null }
        type(ViewIds.textInputEditTextContactMail, "ada.office@clinic.example")
        click(ViewIds.buttonContactMailAction)
        await("the signature step") { destination() == ViewIds.signatureFragment && view<View>(ViewIds.signaturePad) != null }
        later(600)                                    // the screen wires its buttons 500 ms after it opens
        sign(view(ViewIds.signaturePad)!!)
        click(ViewIds.buttonSignatureAction)
        later(600)                                    // the preview opens 500 ms after the tap
        click(ViewIds.approveButton)

        await("the home screen") { destination() == ViewIds.homeFragment }
        // Each answer must reach the server's record for that user.
        assertTrue(user.settings.getBoolean("eula"))
        assertEquals("ada.office@clinic.example", user.notifications.getString("contact_email"))
        assertTrue(user.signaturePng!!.isNotEmpty())
    }

    @Test fun passwordRecoveryFromTheSignInScreenSendsTheAddressAndShowsTheServersAnswer() {
        launch()
        await("the sign-in screen") { destination() == ViewIds.authFragment }
        click(ViewIds.recoveryPasswordButton)
        await("the recovery dialog") { recoveryDialog()?.view != null }
        // The dialog's field and button share their ids with the sign-in form under it.
        val card = recoveryDialog()!!.requireView()
        // The address is typed in mixed case; the server's answer below names it in lower case.
        card.findViewById<EditText>(ViewIds.emailTextInputEditText)!!.setText("Dr.Lane@clinic.example")
        assertTrue(card.findViewById<View>(ViewIds.recoveryPasswordButton)!!.performClick())

        await("the server's answer") { texts().contains("Password reset instructions were sent to dr.lane@clinic.example") }
        assertEquals(1, server.state.users.first { it.id == 41 }.recoveryRequests)
        // The dialog closes once the answer is shown.
        assertEquals(null, recoveryDialog())
    }

    /**
     * The dialog is looked up among the nav host's child fragments, and the result is null once it
     * is dismissed.
     */
    private fun recoveryDialog() = navHost().childFragmentManager.fragments.filterIsInstance<RecoveryPasswordDialog>().firstOrNull()

    @Test fun aSecurityPinSetInSettingsLocksTheAppOnReturnAndAtLaunchWhereTheFingerprintOrThePinUnlocks() {
        val app = RuntimeEnvironment.getApplication()
        // A device with fingerprint hardware and one enrolled finger, so the lock offers
        // fingerprint unlock.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val fingerprint = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprint.setIsHardwareDetected(true)
        fingerprint.setDefaultFingerprints(1)
        // Android starts the manifest's providers with the process; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.garmevex.dictate.androidx-startup")
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity = controller.get()
        await("the sign-in screen") { destination() == ViewIds.authFragment }
        signIn("dr.lane@clinic.example", "Dictate-2024!")
        await("the home screen") { destination() == ViewIds.homeFragment }
        assertFalse(activity.isFinishing)

        view<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar)!!.menu.performIdentifierAction(ViewIds.settingsFragment, 0)
        await("the settings") { destination() == ViewIds.settingsFragment && row("Security PIN") != null }
        row("Security PIN")!!.performClick()
        later(400)                                            // a row acts 300 ms after the tap
        await("the PIN screen") { destination() == ViewIds.registerSecurityPinFragment && view<View>(ViewIds.firstPinView) != null }
        type(ViewIds.firstPinView, "2468")
        // The PIN is typed twice, the second time as confirmation; a match saves it and returns to
        // the settings.
        type(ViewIds.secondPinView, "2468")
        await("the settings again") { destination() == ViewIds.settingsFragment }
        assertEquals("2468", Realm.getDefaultInstance().use { it.loadValidUser()?.securityPin })

        controller.pause().stop()
        later(1000)                                           // the app counts as in the background
        controller.restart().resume()                         // as Android brings a stopped activity back
        await("the lock") { destination() == ViewIds.authFragment && view<View>(ViewIds.biometricContainer) != null }
        assertEquals(null, view<View>(ViewIds.okButton))      // the form stays hidden while the fingerprint can be used
        val user = server.state.users.first { it.id == 41 }
        // Read under server.state's lock, which the later await also takes.
        val signIns = synchronized(server.state) { user.settings.getInt("sign_in_count") }
        fingerprint.authenticationSucceeds()                  // signs in again with the stored credentials
        await("the fingerprint's sign-in") { synchronized(server.state) { user.settings.getInt("sign_in_count") } == signIns + 1 }
        await("the home screen again") { destination() == ViewIds.homeFragment }

        controller.pause().stop().destroy()                   // the app is closed and opened again
        val launched = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity = launched.get()
        await("the lock at launch") { destination() == ViewIds.authFragment && view<View>(ViewIds.pinView) != null }
        assertTrue(texts().toString(), texts().contains(string(R.string.auth_continue_as, user.email)))
        type(ViewIds.pinView, "1357")
        // A wrong PIN clears the field and shows the wrong-PIN message.
        assertEquals("", view<EditText>(ViewIds.pinView)!!.text.toString())
        assertTrue(texts().toString(), texts().contains(string(R.string.auth_security_pin_wrong)))
        type(ViewIds.pinView, "2468")
        // The wait also covers the home screen's sync, so the rotation below starts from a settled
        // screen.
        await("the home screen and its sync") { destination() == ViewIds.homeFragment && !activity.isRefreshing() }

        turn(launched)                                        // a turn of the screen is no return: no lock
        await("home after the turn") { destination() == ViewIds.homeFragment && view<View>(ViewIds.pinView) == null }
        launched.pause().stop()
        later(1000)
        launched.restart().resume()
        await("the lock on return") { destination() == ViewIds.authFragment && view<View>(ViewIds.pinView) != null }
        turn(launched)                                        // turned on the lock, the lock still works
        await("the lock after the turn") { destination() == ViewIds.authFragment && view<View>(ViewIds.pinView) != null }
        assertTrue(texts().toString(), texts().contains(string(R.string.auth_continue_as, user.email)))
        type(ViewIds.pinView, "2468")
        await("the home screen after the PIN") { destination() == ViewIds.homeFragment }

        launch()
        await("the lock at launch") { destination() == ViewIds.authFragment && view<View>(ViewIds.pinView) != null }
        @Suppress("DEPRECATION") activity.onBackPressed()
        // Back at the launch lock finishes the activity rather than leaving the lock.
        assertTrue(activity.isFinishing)                      // Back leaves the app, it does not open home
        assertEquals(ViewIds.authFragment, destination())
    }

    /** Turns the screen: Android makes the activity again in the other orientation. */
    private fun turn(controller: ActivityController<HomeActivity>) {
        // A copy of the current configuration with the orientation flipped; any orientation other
        // than landscape becomes landscape.
        val config = Configuration(activity.resources.configuration).apply {
            orientation = if (orientation == Configuration.ORIENTATION_LANDSCAPE) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE
        }
        // The controller recreates the activity, and the new one replaces the field so later
        // lookups use it.
        activity = controller.configurationChange(config).visible().get()
        idle()
    }

    /** The settings row showing [label], scrolled into view. */
    private fun row(label: String): View? {
        // Returns null while the settings list is missing, so an await can keep polling.
        val list = currentFragment()?.view?.findViewById<RecyclerView>(ViewIds.settingsRecyclerView) ?: return null
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            // RecyclerView only creates views for rows near its position, so each position is
            // scrolled to and then measured and laid out at the list's current size before its
            // children are searched.
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
            list.layout(list.left, list.top, list.right, list.bottom)
            (0 until list.childCount).map(list::getChildAt).firstOrNull { v ->
                v.findViewById<TextView>(ViewIds.setting_title)?.text?.toString() == label
            }?.let { return it }
        }
        // No row in the adapter shows the label.
        return null
    }

    /** Runs what the main looper has due within the next [ms] milliseconds. */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A stroke across the pad, as a finger draws it. */
    private fun sign(pad: View) {
        val t = SystemClock.uptimeMillis()
        val w = pad.width.toFloat(); val h = pad.height.toFloat()
        // Five points as fractions of the pad; the first is a touch down, the last a lift and the
        // rest moves, 20 ms apart.
        val points = listOf(0.2f to 0.6f, 0.35f to 0.3f, 0.5f to 0.7f, 0.65f to 0.35f, 0.8f to 0.6f)
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, x * w, y * h, 0))
        }
        // Lets the pad handle the stroke before the caller taps its button.
        idle()
    }
}
