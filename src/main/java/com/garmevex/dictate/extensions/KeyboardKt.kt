/*
 * Hides the soft keyboard. From an activity it uses the focused view's window; from a fragment it
 * uses the given view's window token.
 */
package com.garmevex.dictate.extensions

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun Activity.closeKeyboard() {
    val imm = this.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
    // With nothing focused there is no window token, so nothing is hidden.
    if (imm != null && this.currentFocus != null) {
        imm.hideSoftInputFromWindow(
            this.currentFocus!!.windowToken,
            0
        )
    }
}

fun Fragment.closeKeyboard(view: View?) {
    val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(
        view?.windowToken,
        0
    )
}
