package com.garmevex.dictate.ui

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.ui.dialog.RecoveryPasswordDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SignInScreenTest : AppStartSupport() {

    @Test fun withNoUserTheAppOpensOnSignInAndTheSeededUserReachesHome() {
        launchSignedIn()
        assertEquals(ViewIds.homeFragment, destination())
    }

    @Test fun aWrongPasswordShowsTheServersMessageAndAnEmptyFieldIsRefused() {
        launch()
        await("the sign-in screen") { destination() == ViewIds.authFragment }
        signIn("dr.lane@clinic.example", "")
        assertTrue(texts().toString(), texts().contains(string(R.string.auth_password_required)))
        signIn("dr.lane@clinic.example", "wrong")
        await("the server's answer") { texts().any { it.contains("password", ignoreCase = true) && it != string(R.string.auth_password_required) } }
        assertEquals(ViewIds.authFragment, destination())
    }

    @Test fun aUserAskedForEulaContactMailAndSignatureGoesThroughEachStepToHome() {
        val user = server.state.users.first { it.email == "dr.lane@clinic.example" }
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
        card.findViewById<EditText>(ViewIds.emailTextInputEditText)!!.setText("Dr.Lane@clinic.example")
        assertTrue(card.findViewById<View>(ViewIds.recoveryPasswordButton)!!.performClick())

        await("the server's answer") { texts().contains("Password reset instructions were sent to dr.lane@clinic.example") }
        assertEquals(1, server.state.users.first { it.id == 41 }.recoveryRequests)
        assertEquals(null, recoveryDialog())
    }

    private fun recoveryDialog() = navHost().childFragmentManager.fragments.filterIsInstance<RecoveryPasswordDialog>().firstOrNull()

    /** Runs what the main looper has due within the next [ms] milliseconds. */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A stroke across the pad, as a finger draws it. */
    private fun sign(pad: View) {
        val t = SystemClock.uptimeMillis()
        val w = pad.width.toFloat(); val h = pad.height.toFloat()
        val points = listOf(0.2f to 0.6f, 0.35f to 0.3f, 0.5f to 0.7f, 0.65f to 0.35f, 0.8f to 0.6f)
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, action, x * w, y * h, 0))
        }
        idle()
    }
}
