/*
 * Drives the settings screen from the home screen's toolbar menu and checks each setting against
 * the server's user record, Realm, the shared preferences or the navigation destination. The row
 * and dialog helpers poll with settle until a row or option with the exact text appears, then tap
 * the view that owns the click. user() reads the server's live record, so each assertion sees the
 * current value. The dark-mode test resets the process-wide night mode before it ends.
 */
package com.garmevex.dictate.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.JobIntentService
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.service.WorkRecordingJobScheduler
import com.garmevex.dictate.service.intercom.HmacManager
import com.garmevex.dictate.ui.activity.HomeActivity
import io.intercom.android.sdk.Intercom
import io.realm.Realm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The settings screen, opened from the home screen's menu. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkRecordingJobScheduler::class])
class SettingsScreenTest : AppStartSupport() {

    // ---- helpers local to this screen ----

    private fun row(list: () -> RecyclerView?, text: String): View {
        // The list is fetched again on every poll because it may be rebuilt between polls; the row
        // is the first whose texts include an exact match.
        var found: View? = null
        settle("a row showing $text") { found = list()?.let { l -> rows(l).firstOrNull { r -> textsOf(r).any { it == text } } }; found != null }
        return found!!
    }

    private fun settingsList() = view<RecyclerView>(ViewIds.settingsRecyclerView)

    private fun settingRow(text: String) = row(::settingsList, text)

    private fun dialogRoots(): List<View> = ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** Taps the option showing [text] in the card on top. */
    private fun pickInDialog(text: String) {
        var option: View? = null
        settle("the option $text") {
            // The shown dialogs are reversed so the later entries, the cards on top, are searched
            // first.
            option = dialogRoots().reversed().firstNotNullOfOrNull { root -> all(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text } }
            option != null
        }
        // A row of a list takes the tap itself
        var target: View = option!!
        // The matching TextView is often not clickable itself; climbing to the nearest clickable
        // ancestor taps the row that owns the click.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        assertTrue(target.performClick())
        idle()
    }

    /**
     * The view and all its descendants in pre-order.
     */
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun openSettings() {
        // Triggers the menu item with the settings destination's id, as a tap on the toolbar menu
        // would.
        view<Toolbar>(ViewIds.toolbar)!!.menu.performIdentifierAction(ViewIds.settingsFragment, 0)
        // The adapter must be set too, or row lookups would find an empty list.
        settle("the settings") { destination() == ViewIds.settingsFragment && settingsList()?.adapter != null }
    }

    /**
     * Reads the live record from the server state, so each call sees the latest value.
     */
    private fun user(id: Int = 41) = server.state.user(id)

    // ---- tests ----

    @Test fun defaultPriorityGroupAndDocumentTypeAreChosenInTheirDialogs() {
        launchSignedIn()
        openSettings()

        settingRow("Priority").performClick()
        pickInDialog("Urgent")
        // The row must show exactly the title and the chosen value.
        settle("the priority shown") { rows(settingsList()!!).any { r -> textsOf(r) == listOf("Priority", "Urgent") } }

        settingRow("Document type").performClick()
        settle("the group's document types") { texts().contains("Echo report") }
        // A document type from another group must not be offered.
        assertFalse(texts().contains("Letter (2019)"))
        pickInDialog("Echo report")
        settle("the document type saved") { user().settings.optInt("default_template_id") == 72 }

        settingRow("Preferred group").performClick()
        pickInDialog("Outpatient clinic")
        settle("the group saved") { user().settings.optInt("default_group_id") == 8 }
        settle("the group shown") { rows(settingsList()!!).flatMap(::textsOf).contains("Outpatient clinic") }
    }

    @Test fun notificationsConfirmUploadAndDarkModeToggle() {
        // Dark mode is set in the server's settings before launch so the app receives it at
        // sign-in.
        user().settings.put("androidDarkModeEnabled", true)
        launchSignedIn()
        // What the home screen sent of the app and the system
        val appInfo = listOf("appName", "appVersion", "systemVersion").map { user().device.get(it) }
        // Removing the app name from the server's record means the equality checked below shows
        // that the notification toggle sends the app and system details again.
        user().device.remove("appName")
        openSettings()
        assertEquals(true, user().notifications.optBoolean("push"))

        settingRow("Notify pending approvals").findViewById<SwitchCompat>(ViewIds.switchWidget)!!.performClick()
        settle("notifications off on the server") { !user().notifications.optBoolean("push") }
        assertEquals(appInfo, listOf("appName", "appVersion", "systemVersion").map { user().device.get(it) })

        val confirmBefore = Realm.getDefaultInstance().use { it.loadValidUser()!!.confirmUploadEnabled }
        settingRow(string(R.string.confirm_send_upload)).findViewById<SwitchCompat>(ViewIds.switchWidget)!!.performClick()
        settle("confirm upload toggled") { Realm.getDefaultInstance().use { it.loadValidUser()!!.confirmUploadEnabled } != confirmBefore }

        settingRow(string(R.string.dark_mode)).findViewById<SwitchCompat>(ViewIds.switchWidget)!!.performClick()
        idle()
        // The choice is stored locally and applied through AppCompat's default night mode.
        assertTrue(activity.getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getBoolean("forceDarkMode", false))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The activity is made again, dark, its texts light
        settle("the activity made again") { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).any { it !== activity } }
        // After the recreation exactly one resumed activity is expected, and later lookups must
        // use it.
        activity = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single() as HomeActivity
        // The toolbar's parent background must be near black and the row titles light.
        settle("the dark settings") { view<View>(ViewIds.settingsToolbar)?.let { Color.luminance(((it.parent as View).background as ColorDrawable).color) < 0.1f } == true }
        assertTrue(Color.luminance(settingRow("Priority").findViewById<TextView>(ViewIds.setting_title)!!.currentTextColor) > 0.6f)
        // The default night mode belongs to the process, so it is reset to keep later tests in
        // light mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    @Test fun aboutShowsTheVersionAndOpensTheLicences() {
        launchSignedIn()
        openSettings()
        settingRow("About").performClick()
        settle("the About screen") { destination() == ViewIds.aboutFragment }
        assertEquals(string(R.string.auth_app_version, "1.16.2"), view<TextView>(ViewIds.appVersionTextView)!!.text.toString())
        click(ViewIds.titleTextView)
        settle("the licences") { destination() == ViewIds.openSourceFragment }
        assertTrue(texts().contains(string(R.string.open_source_text)))
    }

    @Test fun theMessengerGetsTheSignedInUsersHash() {
        user().settings.put("intercomEnabled", true)
        launchSignedIn()
        // The system runs the work the sign-in enqueued
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        onHandleWork.invoke(Robolectric.buildService(HmacManager::class.java).create().get(), WorkRecordingJobScheduler.enqueued.last().second.intent)
        openSettings()
        settingRow(string(R.string.intercom_text)).performClick()
        // The messenger client keeps the hash in a private field, read here by reflection.
        val userHash = Intercom::class.java.getDeclaredField("userHash").apply { isAccessible = true }
        settle("the messenger's user hash") { userHash.get(Intercom.client()) == server.state.authJson(user(), "").getString("userHash") }
    }

    @Test fun theSignatureIsDrawnAndSaved() {
        launchSignedIn()
        openSettings()
        // Left empty, the pad closes with nothing to save
        openSignaturePad()
        click(ViewIds.buttonSignatureAction)
        settle("the settings again") { destination() == ViewIds.settingsFragment }
        // With nothing drawn the pad sends no signature to the server.
        assertEquals(null, user().signaturePng)

        val pad = openSignaturePad()
        val t = SystemClock.uptimeMillis()
        val w = pad.width.toFloat(); val h = pad.height.toFloat()
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.2f, h * 0.5f, 0))
        (1..10).forEach { pad.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 20L, MotionEvent.ACTION_MOVE, w * (0.2f + it * 0.06f), h * (0.5f + (if (it % 2 == 0) 0.2f else -0.2f)), 0)) }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, w * 0.8f, h * 0.5f, 0))
        idle()
        click(ViewIds.buttonSignatureAction)
        // The preview slides up half a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        click(ViewIds.approveButton)
        settle("the signature on the server") { user().signaturePng != null && destination() == ViewIds.settingsFragment }
    }

    private fun openSignaturePad(): View {
        settingRow("Signature").performClick()
        // A width above zero means the pad has been laid out, so touch coordinates fall inside it.
        settle("the signature pad") { destination() == ViewIds.signatureFragment && view<View>(ViewIds.signaturePad)?.width ?: 0 > 0 }
        // The screen takes touches half a second after it opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        return view(ViewIds.signaturePad)!!
    }

    @Test fun aUserManualOpensInThePdfViewerAndSignOutReturnsToSignIn() {
        launchSignedIn()
        openSettings()
        settingRow("User manuals").performClick()
        settle("the manuals") { destination() == ViewIds.userManualListFragment }
        row({ view(ViewIds.userManualRecyclerView) }, "App manual").performClick()
        settle("the PDF viewer") { destination() == ViewIds.pdfViewerFragment }
        assertNotNull(view<View>(ViewIds.pdfView))
        // Downloaded from the manuals' host (the server stand-in)
        assertArrayEquals(File("stubs/com/garmevex/dictate/server/user-manual/author-app-android-v1.1.pdf").readBytes(),
            File(activity.cacheDir, "author-app-android-v1.1.pdf").readBytes())

        activity.onBackPressedDispatcher.onBackPressed()
        settle("the manuals again") { destination() == ViewIds.userManualListFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        settle("the settings again") { destination() == ViewIds.settingsFragment }
        val tokens = server.state.tokens.size
        settingRow(string(R.string.logout)).performClick()
        settle("the sign-in screen") { destination() == ViewIds.authFragment }
        // Signing out removes exactly one token on the server.
        assertEquals(tokens - 1, server.state.tokens.size)
    }
}
