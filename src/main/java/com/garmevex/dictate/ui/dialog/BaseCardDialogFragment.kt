package com.garmevex.dictate.ui.dialog

import com.garmevex.dictate.ui.fragment.BaseFragment

/**
 * Represents an abstract base class for dismissible card fragments
 */
abstract class BaseCardDialogFragment : BaseFragment() {
    /**
     * Dismisses the card
     */
    abstract fun dismissCard(delay: Long = 0)
}
