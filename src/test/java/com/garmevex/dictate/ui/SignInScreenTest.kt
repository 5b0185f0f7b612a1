package com.garmevex.dictate.ui

import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
