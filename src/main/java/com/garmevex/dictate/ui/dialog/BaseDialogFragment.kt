package com.garmevex.dictate.ui.dialog

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.findNavController
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.ClientProfile
import com.garmevex.dictate.extensions.onAnimatorListener

/**
 * Abstract base class for full-screen dialog fragments.
 *
 * Centralises navigation access, window styling (status bar colour, light status bar, translucency),
 * alpha animations, and lifecycle setup so that concrete subclasses focus only on layout inflation
 * and business logic.
 *
 * Status-bar handling:
 * - If one of BEACON, SPEECH_WRITE or CAPPAGH has the label `dictate`, the status bar uses
 *   `colorBackgroundSecondary` with the light status-bar flag.
 * - Otherwise it uses `colorPrimaryDark` and the light status-bar flag is cleared.
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Sets or clears the light status-bar flag.
     *
     * @param isLight `true` to set [View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR] (dark icons), `false` to clear it.
     * @param window  The [Window] whose decor view's system UI flags are modified.
     */
    private fun setLightStatusBarIcons(isLight: Boolean, window: Window) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so on older releases the
        // decor flags are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val flags = window.decorView.systemUiVisibility
            if (isLight) {
                window.decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // The bit is flipped only when it is set, because xor on a cleared bit would set
                // it instead of clearing it.
                if ((flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0) {
                    window.decorView.systemUiVisibility = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
    }

    /**
     * Applies translucent status-bar and navigation-bar window flags when enabled.
     *
     * Only sets [WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS] and
     * [WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION] when [isTranslucentEnabled]
     * returns `true` and the API level is at least 21 (Lollipop).
     */
    private fun applyTranslucentFlags() {
        // Both conditions must hold. Below API 21 nothing is applied, even when the subclass asks
        // for translucency.
        if (isTranslucentEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog?.window?.apply {
                setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                )
                setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                )
            }
        }
    }

    /**
     * Applies status-bar colour and the light status-bar flag.
     *
     * If the labels of BEACON, SPEECH_WRITE and CAPPAGH contain `dictate`, the light status-bar
     * flag is set and `colorBackgroundSecondary` is used as status-bar colour. Otherwise
     * `colorPrimaryDark` is used and the light status-bar flag is cleared.
     */
    private fun applyWindowStyling() {
        // When there is no dialog window, no colour, flag or translucency is applied at all.
        val window = dialog?.window ?: return
        val lightCodes = listOf(ClientProfile.BEACON, ClientProfile.SPEECH_WRITE, ClientProfile.CAPPAGH)
            .map { it.getLabel() }
        // The result depends only on the labels of these three profiles, not on the subclass, so
        // every dialog gets the same status-bar colour.
        val isTheme = lightCodes.contains("dictate")

        val colorId = if (isTheme) R.color.colorBackgroundSecondary else R.color.colorPrimaryDark
        val invertIcons = isTheme

        setLightStatusBarIcons(invertIcons, window)

        // statusBarColor only shows while the window draws the system bar backgrounds, so the flag
        // is added before the colour is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(requireContext(), colorId)

        // This runs after the colour is set. While FLAG_TRANSLUCENT_STATUS is set, the platform
        // does not show statusBarColor.
        applyTranslucentFlags()
    }

    /**
     * Applies the window styling and the dialog window animation
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The dialog window exists by this callback. It does not exist yet in onCreate, so styling
        // cannot move earlier.
        applyWindowStyling()
        // This replaces any window animation that came from the dialog theme.
        dialog?.window?.attributes?.windowAnimations = R.style.DefaultDialogAnimation
    }

    /**
     * Uses the full-screen dialog style
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, which happens after onCreate,
        // so this cannot move to a later callback.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    /**
     * attachToRoot is false because the DialogFragment places the returned view in the dialog
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    // Returns the layout resource id for the created view
    @LayoutRes
    abstract fun getLayoutResId(): Int

    /**
     * Determines whether translucent status and navigation bar
     * flags should be applied to the dialog window.
     *
     * @return true if translucent bars should be enabled, false otherwise
     */
    abstract fun isTranslucentEnabled(): Boolean

    abstract fun dismissCard(delay: Long = 0)

    /**
     * Slowly animate a view with an alpha animation either
     * in or out depending on the value of animateIn
     * @param target the target view
     * @param animateIn true if the view is animating inward and false if the view is animating out
     */
    fun animateViewAlpha(target: View, animateIn: Boolean) {
        // The start alpha is set explicitly, so the fade always covers the full 0 to 1 range,
        // whatever alpha the view had.
        target.alpha = if (animateIn) 0f else 1f

        ViewCompat.animate(target).apply {
            withLayer()
            alpha(if (animateIn) 1f else 0f)
            // This is 250 ms. The inner card in ConfirmationDialogFragment fades in 200 ms, so it
            // disappears before its container.
            setDuration(250)
            onAnimatorListener({ target.alpha = if (animateIn) 1f else 0f })
        }.start()
    }

    /**
     * Checks if the fragment is currently shown in landscape orientation.
     *
     * <p>Compares the orientation of the fragment's resource configuration against {@link Configuration#ORIENTATION_LANDSCAPE}</p>
     *
     * @return true if the orientation is landscape, false otherwise
     */
    fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Sets the result value for the specified key in the SavedStateHandle of the back stack entry
     * returned by the nav controller.
     *
     * @param key The unique identifier/key under which the result will be stored.
     * @param value The value to associate with the key.
     * @return null if there is no such back stack entry or saved state handle; otherwise Unit after setting the value.
     */
    fun <T> setBackStackResult(key: String, value: T): Unit? =
        findNavController().previousBackStackEntry?.savedStateHandle?.set(key, value)
}
