package com.garmevex.dictate.ui

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.rules.domain.request.SERVER_ADDRESS_PROPERTY
import com.garmevex.dictate.rules.domain.request.USER_MANUAL_ADDRESS_PROPERTY
import com.garmevex.dictate.server.AppServerStandIn
import com.garmevex.dictate.ui.activity.HomeActivity
import com.google.android.material.tabs.TabLayout
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The app as the start command runs it: the server stand-in on this machine behind the server
 * address setting, TproApplication created by Robolectric from the manifest, HomeActivity launched
 * as Android launches it. The tests then type into and tap the real screens.
 */
abstract class AppStartSupport {
    protected val server = AppServerStandIn().start()
    protected lateinit var activity: HomeActivity

    @Before fun pointAppAtServer() {
        System.setProperty(SERVER_ADDRESS_PROPERTY, server.baseUrl)
        System.setProperty(USER_MANUAL_ADDRESS_PROPERTY, "${server.baseUrl}/user-manual/")
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.deleteAll() } }
    }

    @After fun stopServer() {
        System.clearProperty(SERVER_ADDRESS_PROPERTY)
        System.clearProperty(USER_MANUAL_ADDRESS_PROPERTY)
        // A request the app still has in flight may hold the server's queue; the next test has its own server
        try { server.shutdown() } catch (e: java.io.IOException) {}
    }

    protected fun launch(): HomeActivity {
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        return activity
    }

    /** Launches the app and signs the seeded user in through the sign-in screen. */
    protected fun launchSignedIn(email: String = "dr.lane@clinic.example", password: String = "Dictate-2024!"): HomeActivity {
        launch()
        await("the sign-in screen") { destination() == ViewIds.authFragment }
        signIn(email, password)
        await("the home screen") { destination() == ViewIds.homeFragment }
        return activity
    }

    protected fun signIn(email: String, password: String) {
        type(ViewIds.emailTextInputEditText, email)
        type(ViewIds.passwordTextInputEditText, password)
        click(ViewIds.okButton)
    }

    /** Runs the main looper until the condition holds (the app's work posts its results there). */
    protected fun await(what: String, condition: () -> Boolean) {
        // A minute, for a slow machine: the app's own work runs on its threads meanwhile
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out waiting for $what; showing: ${texts()}", System.currentTimeMillis() < end)
            idle()
            Thread.sleep(10)
        }
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun navHost(): NavHostFragment =
        activity.supportFragmentManager.findFragmentById(ViewIds.navHost) as NavHostFragment

    protected fun destination(): Int? = navHost().navController.currentDestination?.id

    protected fun currentFragment(): Fragment? = navHost().childFragmentManager.primaryNavigationFragment

    protected fun <T : View> view(id: Int): T? = findIn(id, activity.window.decorView) ?: dialogViews().firstNotNullOfOrNull { findIn<T>(id, it) }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findIn(id: Int, root: View): T? = (root.findViewById<View>(id) as T?)?.takeIf { it.isShown }

    private fun dialogViews(): List<View> = ShadowDialog.getShownDialogs().filter(Dialog::isShowing).mapNotNull { it.window?.decorView } +
        currentFragment()?.childFragmentManager?.fragments.orEmpty().mapNotNull { it.view }

    protected fun type(id: Int, text: String) {
        view<EditText>(id)!!.setText(text)
        idle()
    }

    protected fun click(id: Int) {
        assertTrue("view $id is not shown", view<View>(id)!!.performClick())
        idle()
    }

    /** Every text shown, on the activity and in the dialogs above it. */
    protected fun texts(): List<String> = (listOf(activity.window.decorView) + dialogViews()).flatMap { collect(it) }

    private fun collect(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotEmpty() }) + listOfNotNull(v.error?.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { collect(v.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun string(id: Int, vararg args: Any): String = activity.getString(id, *args)

    /** The list of the tab shown, laid out so its rows exist. */
    protected fun shownList(): RecyclerView {
        // The pager resumes only the page shown
        val page = currentFragment()!!.childFragmentManager.fragments.first { it.isResumed }
        val rv = page.requireView().findViewById<RecyclerView>(ViewIds.recyclerView)!!
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    /** Taps a view of the dialog shown (the screen below has views with the same ids); performClick works on a hidden view too. */
    protected fun tapInDialog(id: Int) {
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing }
        assertTrue("view $id is not shown", dialog.window!!.decorView.findViewById<View>(id)!!.let { it.isShown && it.performClick() })
        idle()
    }

    /** A long press on a draft; its menu opens 300 ms later. */
    protected fun longPress(row: View) {
        assertTrue(row.performLongClick())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        await("the draft menu") { ShadowDialog.getShownDialogs().any { it.isShowing } }
    }

    protected fun openTab(title: String) {
        val tabs = view<TabLayout>(ViewIds.tabLayout)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text.toString().startsWith(title) }.view.performClick()
        idle()
    }

    /** Runs the main looper with its clock moving on (delayed posts, card animations) until the condition holds. */
    protected fun settle(what: String, condition: () -> Boolean) {
        // A minute, for a slow machine: the app's own work runs on its threads meanwhile
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out waiting for $what; showing: ${texts()}", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    protected fun textsOf(v: View): List<String> = when {
        v is TextView -> listOfNotNull(v.text?.toString()?.takeIf { it.isNotEmpty() })
        v is ViewGroup -> (0 until v.childCount).flatMap { textsOf(v.getChildAt(it)) }
        else -> emptyList()
    }

    protected fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }
}
