package com.garmevex.dictate.ui.fragment

import android.content.res.Resources
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.garmevex.dictate.R
import com.garmevex.dictate.rules.domain.model.ErrorMessage

/**
 * The text shown for [error], as the settings screen words it: the local network errors 600 to 602
 * get local texts (600 with its code), 429 only the server's message, any other code the server's
 * message and the code.
 */
fun errorMessageText(resources: Resources, error: ErrorMessage): String =
    when (error.code) {
        600 -> resources.getString(R.string.unknown_error, error.code)
        601 -> resources.getString(R.string.internet_error)
        602 -> resources.getString(R.string.connection_timeout)
        429 -> error.message
        else -> error.message + "\n" + String.format(resources.getString(R.string.error_code), error.code)
    }

/**
 * Shows [error]'s text in an alert titled [title], closed by its OK button.
 */
fun Fragment.showErrorAlert(title: Int, error: ErrorMessage): AlertDialog =
    AlertDialog.Builder(requireContext(), R.style.AppDialog)
        .setTitle(title)
        .setMessage(errorMessageText(resources, error))
        .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
        .show()
