/*
 * Takes an e-mail address, checks it against Android's e-mail pattern and writes it into the
 * previous back stack entry's saved state before the navigator closes the screen. The fromSettings
 * argument controls three things: the activation reported through Activatable, whether the options
 * menu is requested, and whether the toolbar shows an up button. The keyboard's done action and
 * the action button both go through submit, so they validate and deliver the same way. The up
 * button closes the screen without delivering anything.
 */
package com.garmevex.dictate.ui.fragment

import android.os.Bundle
import android.util.Patterns
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.Activatable
import com.garmevex.dictate.extensions.closeKeyboard
import com.garmevex.dictate.extensions.placeCursorToEnd
import com.garmevex.dictate.extensions.trackScreen

/**
 * Asks for the contact e-mail address, during sign-in when the server requests it or from the
 * settings. The address is delivered under resultKey() once it looks like an e-mail address.
 * Arguments: "fromSettings" (Boolean) and "email" (the current address, may be absent).
 */
class ContactMailFragment : BaseFragment(), Activatable {

    companion object {
        /**
         * The key is the fully qualified class name, so the caller must observe exactly this
         * string.
         */
        val tag: String = ContactMailFragment::class.java.name

        fun resultKey(): String = tag
    }

    private val mailEditText: EditText
        get() = requireView().findViewById<EditText>(ViewIds.textInputEditTextContactMail)!!

    /**
     * getBoolean gives false for a missing key, and the elvis covers a null arguments bundle.
     */
    private fun isFromSettings() = arguments?.getBoolean("fromSettings") ?: false

    override fun isActivated() = isFromSettings()

    override fun getLayoutId(): Int = R.layout.fragment_contact_mail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The menu is only requested on the settings path, so the home-item handling below only
        // matters there.
        if (isFromSettings()) {
            setHasOptionsMenu(true)
        }
    }

    override fun onViewReady() {
        trackScreen(activity, "Contact Mail screen")
        (activity as? AppCompatActivity)?.let { host ->
            host.setSupportActionBar(requireView().findViewById<Toolbar>(ViewIds.toolbar)!!)
            host.supportActionBar?.apply {
                // Only the settings side can go back; during sign-in the address is required.
                setDisplayHomeAsUpEnabled(isFromSettings())
                setDisplayShowHomeEnabled(isFromSettings())
                setDisplayShowTitleEnabled(false)
            }
        }
        val currentMail = arguments?.getString("email")
        // The field is prefilled only when it is empty and the argument has non-blank text, and
        // the cursor is moved to the end so typing appends.
        if (!currentMail.isNullOrBlank() && mailEditText.text.isEmpty()) {
            mailEditText.setText(currentMail)
            mailEditText.placeCursorToEnd()
        }
        // Returning true consumes the done action; any other IME action returns false and gets the
        // default handling.
        mailEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
                true
            } else {
                false
            }
        }
        requireView().findViewById<Button>(ViewIds.buttonContactMailAction)!!.setOnClickListener { submit() }
    }

    private fun submit() {
        val mail = mailEditText.text.toString().trim()
        // On no match the field shows the error, nothing is delivered and the button stays enabled
        // for another try.
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            mailEditText.error = getString(R.string.contact_mail_invalid)
            return
        }
        closeKeyboard(view)
        // The button is disabled before delivering, so a second tap cannot send the address again.
        requireView().findViewById<Button>(ViewIds.buttonContactMailAction)!!.isEnabled = false
        // The result is written while this screen is still on top, so previousBackStackEntry is
        // the caller's entry.
        deliverResult(resultKey(), mail)
        navigator().finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen without delivering an address.
        if (item.itemId == android.R.id.home) {
            navigator().finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
