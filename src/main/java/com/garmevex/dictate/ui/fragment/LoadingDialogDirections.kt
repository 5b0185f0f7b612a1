package com.garmevex.dictate.ui.fragment

import androidx.navigation.NavDirections
import com.garmevex.dictate.RecoveryPasswordDirections

public class LoadingDialogDirections {
  public companion object {
    /**
     * Delegates to RecoveryPasswordDirections, so both return the same action.
     */
    public fun loadingDialog(): NavDirections = RecoveryPasswordDirections.Companion.loadingDialog()
  }
}
