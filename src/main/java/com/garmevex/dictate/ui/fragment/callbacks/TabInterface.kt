package com.garmevex.dictate.ui.fragment.callbacks

interface TabInterface {
    fun showTab(position: Int)
    fun selectTab(position: Int)
    /**
     * Each setter takes the desired state rather than flipping the current one.
     */
    fun setBottomBarVisible(isVisible: Boolean)
    fun setSwipeEnabled(isEnabled: Boolean)
}
