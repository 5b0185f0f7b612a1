/*
 * Shows the settings list, builds its rows from the presenter's loaded user and reacts to
 * presenter callbacks through the view interfaces it implements. onCreate injects dependencies and
 * attaches the three presenters. onViewCreated requests settings, and showSettings rebuilds the
 * list through populateSettings. Row taps take two routes: navigation rows go through
 * ItemClickListener and DelayedItemAction, switch rows through rowClickListener. The fields busy,
 * clickPending and locationOnScreen are shared with those classes, and one AlertDialog reference
 * is reused, so a new error or confirmation dialog first dismisses the old one.
 */
package com.garmevex.dictate.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.Activatable
import com.garmevex.dictate.extensions.setScreenName
import com.garmevex.dictate.extensions.getAppVersionName
import com.garmevex.dictate.extensions.compressBitmap
import com.garmevex.dictate.extensions.isDarkModeEnabled
import com.garmevex.dictate.extensions.isIntercomEnabled
import com.garmevex.dictate.common.list.adapter.SettingsAdapter
import com.garmevex.dictate.common.list.item.ActionSettingItem
import com.garmevex.dictate.common.list.item.DictationSettingItem
import com.garmevex.dictate.common.list.item.LogOutItem
import com.garmevex.dictate.common.list.item.SettingItem
import com.garmevex.dictate.common.list.item.SettingsHeaderItem
import com.garmevex.dictate.common.list.item.SwitchSettingItem
import com.garmevex.dictate.navigation.DocumentNavigator
import com.garmevex.dictate.navigation.removeSavedStateFromNavController
import com.garmevex.dictate.decoration.SeparatorDecoration
import com.garmevex.dictate.device.CacheSizeCalculator
import com.garmevex.dictate.component.SettingsComponent
import com.garmevex.dictate.component.SettingsFragmentInjector
import com.garmevex.dictate.di.module.DocumentTypeModule
import com.garmevex.dictate.di.module.SettingsModule
import com.garmevex.dictate.di.module.ToggleReceiveNotificationModule
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.domain.request.DevelopMode
import com.garmevex.dictate.rules.domain.request.checkDevelopMode
import com.garmevex.dictate.rules.presenter.ContactMailPresenter
import com.garmevex.dictate.rules.presenter.SettingsPresenter
import com.garmevex.dictate.rules.presenter.SignaturePresenter
import com.garmevex.dictate.ui.view.custom.StickyLayoutManagerWrapper
import javax.inject.Inject

class SettingsFragment : BaseFragment(), SettingsPresenter.SettingsView,
    SignaturePresenter.SignatureView, ContactMailPresenter.ContactMailView, Activatable {
    // Layout inflated by BaseFragment; the views below are looked up in it.
    override fun getLayoutId(): Int = R.layout.fragment_settings

    /**
     * Each getter looks the view up on every access and throws when the fragment has no view or
     * the id is absent, so they are only usable while the view exists.
     */
    private val settingsRecyclerView: RecyclerView get() = requireView().findViewById(ViewIds.settingsRecyclerView)!!
    private val swipeRefreshLayout: SwipeRefreshLayout get() = requireView().findViewById(ViewIds.swipeRefreshLayout)!!
    private val settingsToolbar: Toolbar get() = requireView().findViewById(ViewIds.settingsToolbar)!!
    private val containerErrorView: View get() = requireView().findViewById(ViewIds.containerErrorView)!!
    private val progressBar: ProgressBar get() = requireView().findViewById(ViewIds.progressBar)!!
    private val warningView: View get() = requireView().findViewById(ViewIds.warningView)!!
    private val startViewView: View get() = requireView().findViewById(ViewIds.startViewView)!!
    
    /**
     * These lateinit fields are filled by componentHolder.inject in onCreate; reading any of them
     * earlier throws.
     */
    @Inject
    lateinit var settingsPresenter: SettingsPresenter
    
    @Inject
    lateinit var signaturePresenter: SignaturePresenter
    
    @Inject
    lateinit var contactMailPresenter: ContactMailPresenter
    
    @Inject
    lateinit var settingsRouter: DocumentNavigator
    
    /**
     * Read once in onCreate. rowClickListener and populateSettings use this copy, while
     * ItemClickListener reads the user's settings flag instead.
     */
    private var intercomAvailable = false
    private var dialog: AlertDialog? = null
    /**
     * Set by ItemClickListener when it posts a delayed action, and cleared by DelayedItemAction
     * when that action runs.
     */
    internal var clickPending = false
    /**
     * Changed only through updateBusyState; while true, ItemClickListener ignores every row tap.
     */
    internal var busy = false
    /**
     * Holds x and y of the last tapped row, written by DelayedItemAction.
     */
    internal val locationOnScreen = intArrayOf(0, 0)
    private val itemClickListener = ItemClickListener(this)
    /**
     * getAppInfo returns only the second value of this pair, with the version taken at runtime in
     * place of the first.
     */
    private val appInfo = "1.16.2" to "com.garmevex.dictate"
    /**
     * Handles the switch rows. The tag is compared with positions that move down for hidden rows:
     * offset counts a hidden PIN row, and intercomOffset adds a hidden messenger row.
     */
    private val rowClickListener = View.OnClickListener { v ->
        val tag = v.tag as? Int
        tag ?: return@OnClickListener
        val type = tag
        val user = settingsPresenter.getUser() ?: return@OnClickListener
        val settings = user.userSettings ?: return@OnClickListener
        var offset = 0
        if (user.securityPin == null && !settings.allowSecurityPin) {
            offset++
        }
        val intercomOffset = (if (!intercomAvailable) 1 else 0) + offset
        // Positions of the switch rows shift with the rows that are hidden
        val confirmUploadPosition = 15 - intercomOffset - (if (!isDarkModeEnabled()) 1 else 0)
        // Branches are matched in order. If dark mode is unavailable, confirmUploadPosition equals
        // 14 - intercomOffset, so that tag toggles confirm upload and never reaches
        // toggleDarkMode.
        when (type) {
            5 -> settingsPresenter.toggleReceiveNotifications()
            confirmUploadPosition -> toggleConfirmUpload()
            14 - intercomOffset -> toggleDarkMode()
        }
    }
    /**
     * Built on first access, which is the inject call in onCreate, so app().appComponent must be
     * available by then.
     */
    private val componentHolder: SettingsFragmentInjector by lazy {
        SettingsComponent.builder()
            .appComponent(app().appComponent)
            .documentTypeModule(DocumentTypeModule())
            .settingsModule(SettingsModule())
            .toggleReceiveNotificationModule(ToggleReceiveNotificationModule())
            .build()
    }

    /**
     * Builds four sections plus a logout row from the current user, then either refills the
     * existing adapter or creates one. Returns without touching the list when no user is loaded.
     * Item ids are indexes within their own section, not list positions.
     */
    private fun populateSettings() {
        val user = settingsPresenter.getUser()
        user ?: return
        
        // Header
        val settingsHeader = resources.getStringArray(R.array.settings_header).mapIndexed { index, s -> SettingsHeaderItem(index, s) }
        val prio = resources.getStringArray(R.array.priorities)
        // Priorities are 1-based: priority 1 shows prio[0], while -1, 0 or any value past the
        // array shows the select-priority text.
        val p = user.priority - 1
        val name = if (p in 0..prio.lastIndex) prio[p] else resources.getString(R.string.select_priority)
        // Dictation Options
        val dictationSettings = resources.getStringArray(R.array.dictation_settings).mapIndexed { index, string ->
            when (index) {
                0 -> DictationSettingItem(index, string, name, resources.getString(R.string.select_priority))
                1 -> DictationSettingItem(index, string, user.group?.name, resources.getString(R.string.select_group))
                else -> DictationSettingItem(index, string, user.documentType?.title, resources.getString(R.string.select_document_type))
            }
        }
        // Notification Settings
        val notif = resources.getStringArray(R.array.notification_settings).mapIndexed { index, string ->
            SwitchSettingItem(index, string, user.userSettings?.notifyPendingApproval ?: false)
        }
        // My account
        val array = resources.getStringArray(R.array.my_account).mapIndexed { index, string ->
            when (index) {
                // The email comes from a fresh getUser() call rather than the user read at the
                // top.
                0 -> ActionSettingItem(index, string, settingsPresenter.getUser()?.email ?: "")
                1 -> {
                    val email = user.userSettings?.contactEmailAddress
                    // A null or empty contact address shows the configure text instead.
                    val other = if (email.isNullOrEmpty()) resources.getString(R.string.configure) else user.userSettings!!.contactEmailAddress
                    ActionSettingItem(
                        index,
                        string,
                        other,
                        false
                    )
                }
                2, 3 -> ActionSettingItem(
                    index,
                    string,
                    resources.getString(R.string.configure),
                    false
                )
                // For index 4 the array text goes in the third argument and the title is empty.
                4 -> ActionSettingItem(index, "", string)
                else -> ActionSettingItem(index, string)
            }
        }.toMutableList().apply {
            // Hide "Security PIN" if disallowed
            if (user.securityPin == null && user.userSettings?.allowSecurityPin != true) {
                // Drops the item at index 3, one of the two configure rows. The click handlers
                // match this by shifting later positions down through offset.
                removeAt(3)
            }
        }
        // App Settings
        val offSet = if (isDarkModeEnabled()) 1 else 0
        val versionInfo = resources.getStringArray(R.array.app_settings).mapIndexed { index, string ->
            val pos = index + offSet
            when (index) {
                // In develop mode the version text gets the result of checkDevelopMode() appended
                // after a dash.
                0 -> if (DevelopMode.instance.enabled) ActionSettingItem(pos, string, "${getAppVersionName(requireContext())} - ${checkDevelopMode()}") else ActionSettingItem(pos, string, getAppVersionName(requireContext()))
                1 -> ActionSettingItem(pos, "", string)
                else -> ActionSettingItem(pos, string)
            }
        }.toMutableList<SettingItem>()
        if (intercomAvailable) {
            // The messenger row is appended to the My account list, not to the app settings.
            array.add(ActionSettingItem(2, "", resources.getString(R.string.intercom_text)))
        }
        var index = 0
        if (isDarkModeEnabled()) {
            // The switch state reads the same preference key that toggleDarkMode flips.
            val forceDarkMode = requireContext().getSharedPreferences("AppSettings", Context.MODE_PRIVATE).getBoolean("forceDarkMode", false)
            versionInfo.add(0, SwitchSettingItem(0, resources.getString(R.string.dark_mode), forceDarkMode))
            index = 1
        }
        // Confirm upload goes right after the dark-mode switch when that switch exists, otherwise
        // first in the section.
        versionInfo.add(index, SwitchSettingItem(0, resources.getString(R.string.confirm_send_upload), user.confirmUploadEnabled))
        // Logout
        val logOutItem = LogOutItem(0, resources.getString(R.string.logout))

        val adapter = settingsRecyclerView.adapter
        val settingsAdapter = adapter as? SettingsAdapter
        // The refresh path adds items in the same order as the creation path below, so the row
        // positions the click handlers expect are the same in both.
        if (settingsAdapter != null) {
            // Refresh list
            settingsAdapter.clearItems()
            settingsAdapter.addItem(settingsHeader[0])
            dictationSettings.forEach {
                settingsAdapter.addItem(it)
            }
            settingsAdapter.addItem(settingsHeader[1]) // Notification Settings
            notif.forEach {
                settingsAdapter.addItem(it)
            }
            settingsAdapter.addItem(settingsHeader[2]) // My account
            array.forEach {
                settingsAdapter.addItem(it)
            }
            settingsAdapter.addItem(settingsHeader[3]) // App Settings
            versionInfo.forEach {
                settingsAdapter.addItem(it)
            }
            settingsAdapter.addItem(logOutItem)
            settingsAdapter.notifyDataChanged()
        } else {
            // Create new list
            settingsRecyclerView.setHasFixedSize(true)
            // Decoration, stable ids and layout manager are set only here; repeating
            // addItemDecoration on every refresh would stack dividers.
            settingsRecyclerView.addItemDecoration(SeparatorDecoration(requireContext(), R.drawable.recycler_view_settings_divider, resources.getDimensionPixelOffset(R.dimen.settings_divider_distance)))
            val settingsAdapter = SettingsAdapter(itemClickListener, rowClickListener)
            // Must happen before the adapter is attached, since RecyclerView refuses a stable-id
            // change once the adapter has observers.
            settingsAdapter.setHasStableIds(true)
            settingsAdapter.addItem(settingsHeader[0]) // Header 1
            dictationSettings.forEach {
                settingsAdapter.addItem(it)
            }
            settingsAdapter.addItem(settingsHeader[1]) // Notification Settings
            notif.forEach {
                settingsAdapter.addItem(it)
            }
            settingsAdapter.addItem(settingsHeader[2]) // My account
            array.forEach {
                settingsAdapter.addItem(it)
            }
            settingsAdapter.addItem(settingsHeader[3]) // App Settings
            versionInfo.forEach {
                settingsAdapter.addItem(it)
            }
            settingsAdapter.addItem(logOutItem)
            settingsRecyclerView.adapter = settingsAdapter
            settingsRecyclerView.layoutManager = StickyLayoutManagerWrapper(requireContext(), settingsAdapter)

            // Disable adapter item change animation
            val itemAnimator = settingsRecyclerView.itemAnimator as SimpleItemAnimator
            // With change animations off, refreshed rows are rebound in place without the default
            // cross-fade.
            itemAnimator.supportsChangeAnimations = false
        }
    }

    private fun initIntercomFlag() {
        intercomAvailable = isIntercomEnabled()
    }

    private fun setupSwipeRefresh() {
        swipeRefreshLayout.setColorSchemeResources(R.color.progressBarPrimary, R.color.colorAccentSecondary, R.color.colorAccentQuaternary)
        // Pull-to-refresh loads with true, while the first load in onViewCreated passes false.
        swipeRefreshLayout.setOnRefreshListener { settingsPresenter.loadSettings(true) }
    }

    private fun setupToolbar() {
        val activity = requireActivity() as AppCompatActivity
        activity.setSupportActionBar(settingsToolbar)
        val actionBar = activity.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * Used as the retry after a failed logout, and sets busy first just as the logout row does.
     */
    private fun logOutUser() {
        updateBusyState(true)
        settingsPresenter.logOutUser()
    }

    private fun displayLogoutDialog() {
        taskNavigator.showAuthFragment(true, true)
    }

    /**
     * Waits one second, then shows an error dialog only if the fragment is still added. The dialog
     * clears busy, replaces any earlier dialog and cannot be cancelled, so the user must choose
     * Cancel or Try again, which runs retry.
     */
    private fun showErrorDialog(errorMessage: ErrorMessage, retry: () -> Unit) {
        try {
            Handler().postDelayed({
                if (ready()) {
                    val code = errorMessage.code
                    // Codes 600 to 602 map to local strings. stringRes is read only inside that
                    // range, so the else value is never used as a resource id.
                    val stringRes = when (code) { 600 -> R.string.unknown_error; 601 -> R.string.internet_error; 602 -> R.string.connection_timeout; else -> code }
                    // Code 600 formats its number into the unknown-error text, and 601 and 602 use
                    // plain strings. Code 429 shows the message alone. Any other code, say 500,
                    // shows the message followed by a line built from error_code with 500.
                    val message = (if (code in 600..602) {
                        if (code == 600) {
                            resources.getString(stringRes, code)
                        } else {
                            resources.getString(stringRes)
                        }
                    } else {
                        if (code == 429) {
                            errorMessage.message
                        } else {
                            errorMessage.message + "\n" + String.format(resources.getString(R.string.error_code), code)
                        }
                    })

                    updateBusyState(false)
                    dialog?.dismiss()
                    dialog = AlertDialog.Builder(requireContext(), R.style.AppDialog)
                            .setTitle(R.string.error_happen)
                            .setMessage(message)
                            .setNegativeButton(R.string.cancel) { _, _ ->
                                dialog?.dismiss()
                                dialog = null
                            }
                            .setPositiveButton(R.string.try_again) { _, _ ->
                                dialog?.dismiss()
                                dialog = null
                                // The reference is cleared before retry runs, so a retry that
                                // fails again builds a fresh dialog.
                                retry()
                            }
                            .setCancelable(false)
                            .show()
                }
            }, 1000)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    internal fun showSecurityPinScreen() {
        // Saved state under the PIN screen's tag is cleared before opening and again in the
        // callback, so the result slot is empty each time the screen opens.
        removeSavedStateFromNavController<Boolean>(RegisterSecurityPinFragment.tag)
        settingsRouter.showRegisterSecurityPin(this) { success ->
            removeSavedStateFromNavController<Boolean>(RegisterSecurityPinFragment.tag)
            // Only a successful result shows the PIN-removed message.
            if (success) {
                taskNavigator.showMessage(resources.getString(R.string.security_pin), resources.getString(R.string.your_pin_has_been_removed))
            }
        }
    }

    private fun toggleConfirmUpload() {
        settingsPresenter.toggleConfirmUpload()
    }

    private fun hideRefreshing() {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    internal fun toggleDarkMode() {
        // Does nothing when dark mode is unavailable. Otherwise it flips the stored flag and sets
        // the matching default night mode, which AppCompat applies by recreating running
        // activities.
        if (!isDarkModeEnabled()) {
            return
        }
        val prefs = requireActivity().getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val isNight = prefs.getBoolean("forceDarkMode", false)
        prefs.edit().putBoolean("forceDarkMode", !isNight).apply()
        AppCompatDelegate.setDefaultNightMode(if (!isNight) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    internal fun updateBusyState(state: Boolean) {
        // The adapter is updated only once it exists; before the list is built, only the flag
        // changes.
        busy = state
        val adapter = settingsRecyclerView.adapter
        val settingsAdapter = adapter as? SettingsAdapter
        if (settingsAdapter != null) {
            settingsAdapter.setBusy(state)
        }
    }

    private fun uploadSignature(bitmap: Bitmap) {
        // The compressed result from compressBitmap's callback is what gets sent to the presenter.
        compressBitmap(bitmap) {
            signaturePresenter.updateSignature(it)
        }
    }

    internal fun showContactMailFragment() {
        // The current address, which may be null, is passed in to prefill the dialog.
        val contactMail = settingsPresenter.getUser()?.userSettings?.contactEmailAddress
        removeSavedStateFromNavController<String>(ContactMailFragment.tag)
        settingsRouter.showContactMailDialog(contactMail, this) { newContactMail ->
            if (newContactMail.isNullOrBlank()) {
                return@showContactMailDialog
            }
            removeSavedStateFromNavController<String>(ContactMailFragment.tag)
            contactMailPresenter.updateContactMail(newContactMail)
        }
    }

    internal fun showSignatureFragment() {
        removeSavedStateFromNavController<Bitmap>(SignatureFragment.TAG)
        settingsRouter.showSignatureDialog(this) { signature ->
            removeSavedStateFromNavController<Bitmap>(SignatureFragment.TAG)
            // A null signature uploads nothing.
            signature?.let { uploadSignature(it) }
        }
    }

    // DEPENDENCY INJECTION
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the lateinit fields are set before anything
        // reads them.
        componentHolder.inject(this)
        super.onCreate(savedInstanceState)
        setScreenName(requireActivity(), "Settings screen")
        // Read only here, so a change to the messenger setting shows once the fragment is created
        // again.
        initIntercomFlag()
        settingsPresenter.attachView(this)
        signaturePresenter.attachView(this)
        contactMailPresenter.attachView(this)
        settingsRouter.setFragment(this)
    }

    override fun onDestroy() {
        // The open dialog is dismissed and dropped before the presenter is torn down.
        dialog?.dismiss()
        dialog = null
        settingsPresenter.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        return when (itemId) { android.R.id.home -> {
            // The Up button pops the back stack and closes the dialog, returning true to consume
            // the event.
            clearBackStack(SettingsFragment.tag) // pop back stack
            taskNavigator.closeDialog()
            true
        }
        else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        settingsPresenter.loadSettings(false)
        setHasOptionsMenu(true)
        setupToolbar()
        setupSwipeRefresh()
    }

    override fun estimateAppFileSize(): Long {
        return CacheSizeCalculator.getCachedSize(requireContext())
    }

    override fun systemVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    override fun pushToken(): String {
        return fetchToken()
    }

    /**
     * Presenters treat the view as ready only while the fragment is added.
     */
    override fun ready(): Boolean {
        return isAdded
    }

    override fun getAppInfo(): Pair<String, String> {
        // The version name is read at runtime and paired with the package name stored in appInfo.
        return getAppVersionName(requireContext()) to appInfo.second
    }

    override fun showLoading() {
        // Loading shows the progress bar inside the error container and hides the list, warning
        // and start views.
        containerErrorView.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE
        warningView.visibility = View.GONE
        startViewView.visibility = View.GONE
    }

    override fun showSyncError() {}

    override fun showSettings() {
        hideRefreshing()
        // Visibility is switched only on the first call. Every call stops the refresh spinner and
        // rebuilds the rows.
        if (swipeRefreshLayout.visibility != View.VISIBLE) {
            swipeRefreshLayout.visibility = View.VISIBLE
            containerErrorView.visibility = View.GONE
            progressBar.visibility = View.GONE
            warningView.visibility = View.GONE
            startViewView.visibility = View.GONE
        }
        populateSettings()
    }
    
    override fun showUserLoadError() {
        try {
            // A load error and an invalid token both wait 300 ms and open the auth screen only if
            // the fragment is still added.
            Handler().postDelayed({
                if (isAdded) displayLogoutDialog()
            }, 300)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun showInvalidToken() {
        try {
            Handler().postDelayed({
                if (isAdded) displayLogoutDialog()
            }, 300)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun showUserLogout() {
        displayLogoutDialog()
    }

    override fun showUserLogoutError(errorMessage: ErrorMessage) {
        // The retry runs the whole logout again, busy state included.
        showErrorDialog(errorMessage) { logOutUser() }
    }

    override fun onSignatureUpdateError(errorMessage: ErrorMessage) {
        showErrorDialog(errorMessage, RetrySignatureAction(signaturePresenter))
    }

    override fun onSignatureUpdateSaved() {
        showUpdateDone()
    }

    override fun showUpdateDone() {
        // Rebuilds the rows from whatever getUser() returns at this point.
        populateSettings()
    }
    
    override fun onUserContactMailUpdateError(errorMessage: ErrorMessage) {
        showErrorDialog(errorMessage, RetryContactMailAction(contactMailPresenter))
    }

    override fun onUserContactMailSaved() {
        // Rows are rebuilt first. The confirmation dialog is skipped when the fragment has no
        // context.
        showUpdateDone()
        (context)?.let {
            dialog?.dismiss()
            dialog = AlertDialog.Builder(it, R.style.AppDialog)
                    .setTitle(R.string.contactEmail_dialog_confirmation_title)
                    .setMessage(R.string.contactEmail_dialog_confirmation_message)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        dialog?.dismiss()
                        dialog = null
                    }
                    .setCancelable(false)
                    .show()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun isActivated(): Boolean {
        // Pops the back stack by this fragment's tag and closes the dialog, then reports false.
        clearBackStack(SettingsFragment.tag) // pop back stack
        taskNavigator.closeDialog()
        return false
    }
    
    companion object {
        /**
         * The class name, used as this fragment's back-stack tag.
         */
        val tag = SettingsFragment::class.java.name
    }
}
