package com.garmevex.dictate.ui.fragment.callback

/**
 * The home screen's tab strip, as the queue tab sees it.
 */
interface TasksTabInterface {
    fun setTabEnabled(isEnabled: Boolean)
}
