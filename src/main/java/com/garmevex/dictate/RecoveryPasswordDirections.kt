/*
 * Navigation directions exposing one argument-free action to the recovery password dialog; the
 * private constructor leaves only the companion method.
 */
package com.garmevex.dictate

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

public class RecoveryPasswordDirections private constructor() {
    public companion object {
        public fun toRecoveryPasswordDialog(): NavDirections =
            ActionOnlyNavDirections(R.id.action_recovery_password_dialog)
    }
}
