/*
 * Hands the chosen UserManual object to a single listener method.
 */
package com.garmevex.dictate.ui.fragment.callbacks

import com.garmevex.dictate.rules.domain.model.UserManual

interface UserManualCallback {
    fun onUserManualSelected(userManual: UserManual)
}
