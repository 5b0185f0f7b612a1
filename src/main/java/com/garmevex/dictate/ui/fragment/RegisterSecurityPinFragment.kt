/*
 * Collects a new PIN twice through two fields, each watched by a PinWatcher that fires when the
 * field holds exactly PIN_LENGTH characters. The first field then moves focus on, and the second
 * runs onPinRepeated, which checks length and equality before handing the PIN to the presenter.
 * The menu path asks the presenter to delete the PIN instead. The removing flag remembers which
 * request is pending, so onSecurityPinUpdated can deliver it under resultKey() before the screen
 * finishes. The presenter is injected in onCreate and attached in onViewReady, so it can report
 * only once the view exists.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.component.RegisterSecurityPinComponent
import com.garmevex.dictate.extensions.closeKeyboard
import com.garmevex.dictate.extensions.trackScreen
import com.garmevex.dictate.rules.presenter.RegisterSecurityPinPresenter
import javax.inject.Inject

/**
 * Sets the security PIN of the signed-in user: the PIN is typed twice and saved when both match.
 * The menu removes the current PIN. Once the presenter reports the update, the screen delivers
 * under resultKey() whether the PIN was removed (true) or set (false) and closes.
 */
class RegisterSecurityPinFragment : BaseFragment(), RegisterSecurityPinPresenter.RegisterSecurityPinView {

    companion object {
        val tag: String = RegisterSecurityPinFragment::class.java.name

        /**
         * The result key is the same class-name string as tag.
         */
        fun resultKey(): String = tag

        /**
         * Used both by PinWatcher's trigger and by the length check in onPinRepeated.
         */
        private const val PIN_LENGTH = 4
    }

    @Inject
    lateinit var presenter: RegisterSecurityPinPresenter

    // What the pending update does: true when the PIN is being removed
    private var removing = false

    private val firstPinView: EditText get() = requireView().findViewById<EditText>(ViewIds.firstPinView)!!
    private val secondPinView: EditText get() = requireView().findViewById<EditText>(ViewIds.secondPinView)!!

    override fun getLayoutId(): Int = R.layout.fragment_register_security_pin

    override fun ready(): Boolean = isAdded && view != null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the presenter is set before any later lifecycle
        // step uses it.
        RegisterSecurityPinComponent.builder().appComponent(app().appComponent).build().inject(this)
        super.onCreate(savedInstanceState)
        // Without this, the fragment would not get onCreateOptionsMenu, and the delete item would
        // not appear.
        setHasOptionsMenu(true)
    }

    override fun onViewReady() {
        trackScreen(activity, "Register Security PIN screen")
        presenter.attachView(this)
        (activity as? AppCompatActivity)?.let { host ->
            host.setSupportActionBar(requireView().findViewById<Toolbar>(ViewIds.toolbar)!!)
            host.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setDisplayShowTitleEnabled(false)
            }
        }
        firstPinView.addTextChangedListener(PinWatcher {
            secondPinView.requestFocus()
        })
        secondPinView.addTextChangedListener(PinWatcher { onPinRepeated() })
    }

    private fun onPinRepeated() {
        val pin = firstPinView.text.toString()
        // The second field can complete while the first is shorter, for example after the first
        // was edited down to 3 characters; focus then goes back to the first field.
        if (pin.length != PIN_LENGTH) {
            firstPinView.requestFocus()
            return
        }
        if (pin != secondPinView.text.toString()) {
            // Clearing fires afterTextChanged with length 0, which does not reach PIN_LENGTH, so
            // no new check runs.
            secondPinView.text.clear()
            secondPinView.error = getString(R.string.security_pin_mismatch)
            return
        }
        closeKeyboard(view)
        // Both fields are disabled so no further edit can start another update while this one is
        // pending.
        firstPinView.isEnabled = false
        secondPinView.isEnabled = false
        removing = false
        presenter.updateSecurityPin(pin)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_register_security_pin, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                navigator().finish()
                return true
            }
            ViewIds.menuDeleteSecurityPin -> {
                closeKeyboard(view)
                // Set before the call so onSecurityPinUpdated delivers true for a removal.
                removing = true
                presenter.deleteCurrentSecurityPin()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSecurityPinUpdated() {
        deliverResult(resultKey(), removing)
        navigator().finish()
    }

    /**
     * Runs [onComplete] each time the field holds a whole PIN.
     */
    private class PinWatcher(private val onComplete: () -> Unit) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            // The check fires only at exactly PIN_LENGTH: typing past it does nothing, and
            // deleting back down to it fires again.
            if (s?.length == PIN_LENGTH) {
                onComplete()
            }
        }
    }
}
