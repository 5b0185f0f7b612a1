package com.garmevex.dictate.ui.fragment

import androidx.navigation.NavDirections

public class LoadingDialogDirections {
  public companion object {
    /**
     * Delegates to TaskDetailFragmentDirections, so both return the same action.
     */
    public fun loadingDialog(): NavDirections = TaskDetailFragmentDirections.loadingDialog()
  }
}
