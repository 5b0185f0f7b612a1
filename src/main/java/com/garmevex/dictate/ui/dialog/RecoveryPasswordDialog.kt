package com.garmevex.dictate.ui.dialog

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.RecoveryPasswordComponent
import com.garmevex.dictate.extensions.closeKeyboard
import com.garmevex.dictate.extensions.onAnimatorListener
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import com.garmevex.dictate.rules.presenter.RecoveryPasswordPresenter
import com.garmevex.dictate.ui.fragment.app
import com.garmevex.dictate.ui.fragment.errorMessageText
import javax.inject.Inject

/**
 * Asks for the account's e-mail address and has the server send the password recovery mail. The
 * server's confirmation text is delivered under resultKey() to the sign-in screen, and the dialog
 * closes; a failure is shown in the card and the address can be sent again.
 */
class RecoveryPasswordDialog : BaseDialogFragment(), RecoveryPasswordPresenter.RecoveryPasswordView {

    companion object {
        private val className: String = RecoveryPasswordDialog::class.java.name

        fun resultKey(): String = className
    }

    @Inject
    lateinit var presenter: RecoveryPasswordPresenter

    // Set while a request is out, so taps on the backdrop do not close the dialog under it
    private var busy = false

    // Set once the card starts to fade out; the dialog closes only once
    private var closing = false

    override fun getLayoutResId(): Int = R.layout.dialog_recovery_password

    override fun isTranslucentEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        RecoveryPasswordComponent.builder().appComponent(app().appComponent).build().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun ready(): Boolean = isAdded && view != null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen(activity, "Recovery Password Dialog screen")
        presenter.attachView(this)

        requireView().findViewById<Button>(ViewIds.recoveryPasswordButton)!!.setOnClickListener { sendRecovery() }
        listOf<View>(
            requireView().findViewById<FrameLayout>(ViewIds.container)!!,
            requireView().findViewById<Button>(ViewIds.cancelButton)!!
        ).forEach { it.setOnClickListener { if (!busy) hideWithAnimation(null) } }

        animateViewAlpha(requireView().findViewById<FrameLayout>(ViewIds.container)!!, animateIn = true)
    }

    private fun sendRecovery() {
        val emailEditText = requireView().findViewById<EditText>(ViewIds.emailTextInputEditText)!!
        val email = emailEditText.text.toString().trim()
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.error = getString(R.string.recovery_password_invalid_email)
            return
        }
        closeKeyboard(view)
        setBusy(true)
        presenter.recoveryUser(email)
    }

    private fun setBusy(isBusy: Boolean) {
        busy = isBusy
        requireView().findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility =
            if (isBusy) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(ViewIds.recoveryPasswordButton)!!.isEnabled = !isBusy
        requireView().findViewById<Button>(ViewIds.cancelButton)!!.isEnabled = !isBusy
        if (isBusy) {
            requireView().findViewById<TextView>(ViewIds.warningTextView)!!.visibility = View.GONE
        }
    }

    /**
     * Fades the card out; a non-null [result] is delivered before the dialog closes.
     */
    private fun hideWithAnimation(result: String?) {
        if (closing) return
        closing = true
        busy = true
        var closed = false
        requireView().findViewById<View>(ViewIds.innerContainer)!!
            .animate()
            .alpha(0f)
            .setDuration(200)
            .onAnimatorListener({
                // A cancelled fade also runs this, and may run it twice.
                if (isAdded && !closed) {
                    closed = true
                    result?.let { setBackStackResult(className, it) }
                    component.closeDialog()
                }
            })
            .start()
    }

    override fun dismissCard(delay: Long) = hideWithAnimation(null)

    override fun showError(message: ErrorMessage?) {
        setBusy(false)
        requireView().findViewById<TextView>(ViewIds.warningTextView)!!.apply {
            text = message?.let { errorMessageText(resources, it) } ?: getString(R.string.error_happen)
            visibility = View.VISIBLE
        }
    }

    override fun showRecoverySent(message: String?) {
        hideWithAnimation(if (message.isNullOrBlank()) getString(R.string.recovery_password_sent) else message)
    }
}
